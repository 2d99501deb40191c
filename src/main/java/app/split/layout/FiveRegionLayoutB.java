/*
 * Builds a five-cell split: the band from 0 to 0.333 on the vertical axis is cut into three cells
 * at x 0.333 and 0.666, and the bands 0.333–0.666 and 0.666–1 each span the full width. Six
 * horizontal handles (h*) and eight vertical ones (v*) are created and given span limits and
 * linked handles. They are then copied into the fourteen-slot handles array and grouped into
 * regions as left, top, right, bottom.
 */
package app.split.layout;

public class FiveRegionLayoutB extends SplitLayout{

    public FiveRegionLayoutB(){
        super(5);
        handles = new Handle[14];
        Handle h1 = new Handle(0f, true);
        Handle h2 = new Handle(0f, true);
        Handle h3 = new Handle(0f, true);
        Handle h4 = new Handle(0.333f, true);
        Handle h5 = new Handle(0.666f, true);
        Handle h6 = new Handle(1f, true);

        Handle v1 = new Handle(0f, false);
        Handle v2 = new Handle(0f, false);
        Handle v3 = new Handle(0f, false);
        Handle v4 = new Handle(0.333f, false);
        Handle v5 = new Handle(0.666f, false);
        Handle v6 = new Handle(1f, false);
        Handle v7 = new Handle(1f, false);
        Handle v8 = new Handle(1f, false);

        setNeighbors(h1, v1, v4);
        setLinks(h1, h4);

        setNeighbors(h2, v4, v5);
        setLinks(h2, h4);

        setNeighbors(h3, v5, v6);
        setLinks(h3, h4);

        // h4 closes all three first-band cells and spans the full width, so it lists h1, h2 and h3
        // as inverse links.
        setNeighbors(h4, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(h4, h5);
        setInverseLinks(h4, h1, h2, h3);

        setNeighbors(h5, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(h5, h6);
        setInverseLinks(h5, h4);

        setNeighbors(h6, v3, v8);
        setInverseLinks(h6, h5);


        setNeighbors(v1, h1, h4);
        setLinks(v1, v4);

        setNeighbors(v2, h4, h5);
        setLinks(v2, v7);

        setNeighbors(v3, h5, h6);
        setLinks(v3, v8);

        // v4 and v5 divide only the first band, so their span ends at h4 rather than at the frame.
        setNeighbors(v4, LEFT_LIMIT, h4);
        setLinks(v4, v5);
        setInverseLinks(v4, v1);

        setNeighbors(v5, LEFT_LIMIT, h4);
        setLinks(v5, v6);
        setInverseLinks(v5, v4);

        setNeighbors(v6, h3, h4);
        setInverseLinks(v6, v5);

        setNeighbors(v7, h4, h5);
        setInverseLinks(v7, v2);

        setNeighbors(v8, h5, h6);
        setInverseLinks(v8, v3);


        copyHandles(handles, h1, h2, h3, h4, h5, h6, v1, v2, v3, v4, v5, v6, v7, v8);
        regions[0] = new Region(v1, h1, v4, h4);
        regions[1] = new Region(v4, h2, v5, h4);
        regions[2] = new Region(v5, h3, v6, h4);
        regions[3] = new Region(v2, h4, v7, h5);
        regions[4] = new Region(v3, h5, v8, h6);
    }

}
