package app.media.model.params;

/**
 * ClipSnapshot casts its source view to this, so views must implement it.
 */
public interface ClipParams {

    void setSharpness(float offsetX);

    void setTint(float offsetY);

    int getLayer();

    float getTint();

    float getSharpness();

}
