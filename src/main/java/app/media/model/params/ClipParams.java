/*
 * Time range and layer that ClipSnapshot reads from a view by casting it.
 */
package app.media.model.params;

public interface ClipParams {

    void setEndTime(float endTime);

    void setStartTime(float startTime);

    int getLayer();

    float getStartTime();

    float getEndTime();

}
