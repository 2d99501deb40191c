package app.media.model.params;

/**
 * ClipSnapshot casts its source view to this, so views must implement it.
 */
public interface ClipParams {

    void setOffsetX(float offsetX);

    void setOffsetY(float offsetY);

    int getLayer();

    float getTint();

    float getSharpness();

}
