/*
 * Builds a five-cell split that mirrors FiveRegionLayoutA: a left column from x 0 to 0.333 is cut
 * into three stacked cells at 0.333 and 0.666, and two full-height columns fill 0.333–0.666 and
 * 0.666–1. The constructor makes eight horizontal and six vertical handles and sets each one's
 * span and links. It then copies all fourteen into handles and forms the regions from them.
 */
package app.split.layout;

public class FiveRegionLayoutC extends SplitLayout{

    public FiveRegionLayoutC(){
        super(5);
        handles = new Handle[14];
        Handle h1 = new Handle(0f, true);
        Handle h2 = new Handle(0f, true);
        Handle h3 = new Handle(0f, true);
        Handle h4 = new Handle(0.333f, true);
        Handle h5 = new Handle(0.666f, true);
        Handle h6 = new Handle(1f, true);
        Handle h7 = new Handle(1f, true);
        Handle h8 = new Handle(1f, true);

        Handle v1 = new Handle(0f, false);
        Handle v2 = new Handle(0f, false);
        Handle v3 = new Handle(0f, false);
        Handle v4 = new Handle(0.333f, false);
        Handle v5 = new Handle(0.666f, false);
        Handle v6 = new Handle(1f, false);

        setNeighbors(h1, v1, v4);
        setLinks(h1, h4);

        setNeighbors(h2, v4, v5);
        setLinks(h2, h7);

        setNeighbors(h3, v5, v6);
        setLinks(h3, h8);

        // h4 and h5 cut only the left column, so their span stops at v4.
        setNeighbors(h4, LEFT_LIMIT, v4);
        setLinks(h4, h5);
        setInverseLinks(h4, h1);

        setNeighbors(h5, LEFT_LIMIT, v4);
        setLinks(h5, h6);
        setInverseLinks(h5, h4);

        setNeighbors(h6, v3, v4);
        setInverseLinks(h6, h5);

        setNeighbors(h7, v4, v5);
        setInverseLinks(h7, h2);

        setNeighbors(h8, v5, v6);
        setInverseLinks(h8, h3);


        setNeighbors(v1, h1, h4);
        setLinks(v1, v4);

        setNeighbors(v2, h4, h5);
        setLinks(v2, v4);

        setNeighbors(v3, h5, h6);
        setLinks(v3, v4);

        // v4 is the shared right edge of the three left cells, hence three inverse links, and also
        // the left edge of the middle column.
        setNeighbors(v4, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(v4, v5);
        setInverseLinks(v4, v1, v2, v3);

        setNeighbors(v5, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(v5, v6);
        setInverseLinks(v5, v4);

        setNeighbors(v6, h3, h8);
        setInverseLinks(v6, v5);


        copyHandles(handles, h1, h2, h3, h4, h5, h6, h7, h8, v1, v2, v3, v4, v5, v6);
        regions[0] = new Region(v1, h1, v4, h4);
        regions[1] = new Region(v2, h4, v4, h5);
        regions[2] = new Region(v3, h5, v4, h6);
        regions[3] = new Region(v4, h2, v5, h7);
        regions[4] = new Region(v5, h3, v6, h8);
    }

}
