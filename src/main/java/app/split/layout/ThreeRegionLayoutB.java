/*
 * Builds three full-height columns with edges at x 0, 0.333, 0.666 and 1. Each column has its own
 * pair of horizontal frame handles, six in all, while the four vertical handles span the whole
 * height and link in a chain from v1 to v4. All ten are copied into handles, verticals first, and
 * each region takes its column's two verticals and two horizontals.
 */
package app.split.layout;

public class ThreeRegionLayoutB extends SplitLayout{


    public ThreeRegionLayoutB(){
        super(3);
        handles = new Handle[10];

        Handle h1 = new Handle(0f, true);
        Handle h2 = new Handle(0f, true);
        Handle h3 = new Handle(0f, true);
        Handle h4 = new Handle(1f, true);
        Handle h5 = new Handle(1f, true);
        Handle h6 = new Handle(1f, true);

        Handle v1 = new Handle(0f, false);
        Handle v2 = new Handle(0.333f, false);
        Handle v3 = new Handle(0.666f, false);
        Handle v4 = new Handle(1f, false);

        setNeighbors(h1, v1, v2);
        setLinks(h1, h4);

        setNeighbors(h2, v2, v3);
        setLinks(h2, h5);

        setNeighbors(h3, v3, v4);
        setLinks(h3, h6);

        setNeighbors(h4, v1, v2);
        setInverseLinks(h4, h1);

        setNeighbors(h5, v2, v3);
        setInverseLinks(h5, h2);

        setNeighbors(h6, v3, v4);
        setInverseLinks(h6, h3);


        // v1 and v4 sit on the frame, so v1 gets no inverse links and v4 no links.
        setNeighbors(v1, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(v1, v2);

        setNeighbors(v2, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(v2, v3);
        setInverseLinks(v2, v1);

        setNeighbors(v3, LEFT_LIMIT, RIGHT_LIMIT);
        setLinks(v3, v4);
        setInverseLinks(v3, v2);

        setNeighbors(v4, LEFT_LIMIT, RIGHT_LIMIT);
        setInverseLinks(v4, v3);


        copyHandles(handles, v1, v2, v3, v4, h1, h2, h3, h4, h5, h6);
        regions[0] = new Region(v1, h1, v2, h4);
        regions[1] = new Region(v2, h2, v3, h5);
        regions[2] = new Region(v3, h3, v4, h6);
    }
}
