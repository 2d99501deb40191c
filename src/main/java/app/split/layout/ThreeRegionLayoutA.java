/*
 * Builds a three-cell split: the left half, x 0 to 0.5, is cut into two stacked cells at 0.5, and
 * the right half is one full-height cell. Five horizontal and four vertical handles are wired with
 * spans and links, then copied into the nine-slot handles array and grouped into regions. The
 * second left cell is regions[2], after the right cell.
 */
package app.split.layout;

public class ThreeRegionLayoutA extends SplitLayout{


    public ThreeRegionLayoutA(){
        super(3);
        handles = new Handle[9];

        Handle h1 = new Handle(0f, true);
        Handle h2 = new Handle(0f, true);
        Handle h3 = new Handle(0.5f, true);
        Handle h4 = new Handle(1f, true);
        Handle h5 = new Handle(1f, true);

        Handle v1 = new Handle(0f, false);
        Handle v2 = new Handle(0f, false);
        Handle v3 = new Handle(0.5f, false);
        Handle v4 = new Handle(1f, false);

        setNeighbors(h1, v1, v3);
        setLinks(h1, h3);

        setNeighbors(h2, v3, v4);
        setLinks(h2, h5);

        setNeighbors(h3, LEFT_LIMIT, v3);
        setLinks(h3, h4);
        setInverseLinks(h3, h1);

        setNeighbors(h4, v2, v3);
        setInverseLinks(h4, h3);

        setNeighbors(h5, v3, v4);
        setInverseLinks(h5, h2);


        setNeighbors(v1, h1, h3);
        setLinks(v1, v3);

        setNeighbors(v2, h3, h4);
        setLinks(v2, v3);


        setNeighbors(v3, LEFT_LIMIT, RIGHT_LIMIT);
        // v3 closes both left cells, so it has two inverse links.
        setInverseLinks(v3, v1, v2);
        setLinks(v3, v4);

        setNeighbors(v4, h2, h5);
        setInverseLinks(v4, v3);

        copyHandles(handles, v1, v2, v3, v4, h1, h2, h3, h4, h5);
        regions[0] = new Region(v1, h1, v3, h3);
        regions[1] = new Region(v3, h2, v4, h5);
        regions[2] = new Region(v2, h3, v3, h4);
    }


}
