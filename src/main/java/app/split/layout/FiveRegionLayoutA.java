/*
 * Builds a five-cell split: two full-height columns over x 0–0.333 and 0.333–0.666, and a right
 * column from 0.666 to 1 cut into three stacked cells at 0.333 and 0.666. The constructor creates
 * eight horizontal handles (h*) and six vertical ones (v*). It wires each handle's span limits and
 * linked handles through the SplitLayout helpers, copies all fourteen into handles, then builds
 * each Region from its left, top, right and bottom handles.
 */
package app.split.layout;

public class FiveRegionLayoutA extends SplitLayout{

    public FiveRegionLayoutA(){
        super(5);
        handles = new Handle[14];
        // Each cell owns its own frame-edge handle, so h1, h2 and h3 all start at 0 yet are
        // separate objects; the same holds for h6 to h8 at 1.
        Handle h1 = new Handle(0f, true);
        Handle h2 = new Handle(0f, true);
        Handle h3 = new Handle(0f, true);
        Handle h4 = new Handle(0.333f, true);
        Handle h5 = new Handle(0.666f, true);
        Handle h6 = new Handle(1f, true);
        Handle h7 = new Handle(1f, true);
        Handle h8 = new Handle(1f, true);


        Handle v1 = new Handle(0f, false);
        Handle v2 = new Handle(0.333f, false);
        Handle v3 = new Handle(0.666f, false);
        Handle v4 = new Handle(1f, false);
        Handle v5 = new Handle(1f, false);
        Handle v6 = new Handle(1f, false);

        setNeighbors(h1, v1, v2);
        setLinks(h1, h6);

        setNeighbors(h2, v2, v3);
        setLinks(h2, h7);

        setNeighbors(h3, v3, v4);
        setLinks(h3, h4);

        // h4 and h5 cut only the right column, so their span runs from v3 to RIGHT_LIMIT.
        setNeighbors(h4, v3, RIGHT_LIMIT);
        setLinks(h4, h5);
        setInverseLinks(h4, h3);

        setNeighbors(h5, v3, RIGHT_LIMIT);
        setLinks(h5, h8);
        setInverseLinks(h5, h4);

        setNeighbors(h6, v1, v2);
        setInverseLinks(h6, h1);

        setNeighbors(h7, v2, v3);
        setInverseLinks(h7, h2);

        setNeighbors(h8, v3, v6);
        setInverseLinks(h8, h5);


        setNeighbors(v1, h1, h6);
        setLinks(v1, v2);

        setNeighbors(v2, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(v2, v3);
        setInverseLinks(v2, v1);

        setNeighbors(v3, LEFT_LIMIT, RIGHT_LIMIT);
        // v3 borders all three right-column cells, so it links to each of their right edges, v4,
        // v5 and v6.
        setLinks(v3, v4, v5, v6);
        setInverseLinks(v3, v2);

        setNeighbors(v4, h3, h4);
        setInverseLinks(v4, v3);

        setNeighbors(v5, h4, h5);
        setInverseLinks(v5, v3);

        setNeighbors(v6, h5, h8);
        setInverseLinks(v6, v3);

        copyHandles(handles, h1, h2, h3, h4, h5, h6, h7, h8, v1, v2, v3, v4, v5, v6);
        regions[0] = new Region(v1, h1, v2, h6);
        regions[1] = new Region(v2, h2, v3, h7);
        regions[2] = new Region(v3, h3, v4, h4);
        regions[3] = new Region(v3, h4, v5, h5);
        regions[4] = new Region(v3, h5, v6, h8);
    }

}
