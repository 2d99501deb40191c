/*
 * Builds a five-cell split: two full-width bands over 0–0.333 and 0.333–0.666 on the vertical
 * axis, then a band from 0.666 to 1 cut into three cells at x 0.333 and 0.666. Six horizontal and
 * eight vertical handles are created and given spans and links. They are then copied into the
 * fourteen-slot handles array and grouped into the five regions.
 */
package app.split.layout;

public class FiveRegionLayoutD extends SplitLayout{

    public FiveRegionLayoutD(){
        super(5);
        handles = new Handle[14];
        Handle h1 = new Handle(0f, true);
        Handle h2 = new Handle(0.333f, true);
        Handle h3 = new Handle(0.666f, true);
        Handle h4 = new Handle(1f, true);
        Handle h5 = new Handle(1f, true);
        Handle h6 = new Handle(1f, true);

        Handle v1 = new Handle(0f, false);
        Handle v2 = new Handle(0f, false);
        Handle v3 = new Handle(0f, false);
        Handle v4 = new Handle(0.333f, false);
        Handle v5 = new Handle(0.666f, false);
        Handle v6 = new Handle(1f, false);
        Handle v7 = new Handle(1f, false);
        Handle v8 = new Handle(1f, false);

        setNeighbors(h1, v1, v6);
        setLinks(h1, h2);

        setNeighbors(h2, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(h2, h3);
        setInverseLinks(h2, h1);

        setNeighbors(h3, LEFT_LIMIT, RIGHT_LIMIT);
        // h3 is the near edge of all three last-band cells, so it links to each of their far
        // edges, h4, h5 and h6.
        setLinks(h3, h4, h5, h6);
        setInverseLinks(h3, h2);

        setNeighbors(h4, v3, v4);
        setInverseLinks(h4, h3);

        setNeighbors(h5, v4, v5);
        setInverseLinks(h5, h3);

        setNeighbors(h6, v5, v8);
        setInverseLinks(h6, h3);

        setNeighbors(v1, h1, h2);
        setLinks(v1, v6);

        setNeighbors(v2, h2, h3);
        setLinks(v2, v7);

        setNeighbors(v3, h3, h4);
        setLinks(v3, v4);

        // v4 and v5 only split the last band, so they span from h3 to RIGHT_LIMIT.
        setNeighbors(v4, h3, RIGHT_LIMIT);
        setLinks(v4, v5);
        setInverseLinks(v4, v3);

        setNeighbors(v5, h3, RIGHT_LIMIT);
        setLinks(v5, v8);
        setInverseLinks(v5, v4);

        setNeighbors(v6, h1, h2);
        setInverseLinks(v6, v1);

        setNeighbors(v7, h2, h3);
        setInverseLinks(v7, v2);

        setNeighbors(v8, h3, h6);
        setInverseLinks(v8, v5);


        copyHandles(handles, h1, h2, h3, h4, h5, h6, v1, v2, v3, v4, v5, v6, v7, v8);
        regions[0] = new Region(v1, h1, v6, h2);
        regions[1] = new Region(v2, h2, v7, h3);
        regions[2] = new Region(v3, h3, v4, h4);
        regions[3] = new Region(v4, h3, v5, h5);
        regions[4] = new Region(v5, h3, v8, h6);
    }

}
