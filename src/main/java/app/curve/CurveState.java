package app.curve;

import app.blend.item.BlendItem;

public interface CurveState extends BlendItem {

    void setFilled(boolean filled);

    boolean isFilled();

    /**
     * In AbstractCurve this sets the edge, in pixels, of the square thumbnail.
     */
    void setSize(int size);

    /**
     * @return the order of the border. return 0 if borders don't have order
     */
    int getOrder();

    boolean isEnabled();
}
