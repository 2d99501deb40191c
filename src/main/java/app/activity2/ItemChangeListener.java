/*
 * Forwards trim changes from the trim fragment to the editor activity, applying each new start or
 * end time to whichever clip is currently selected.
 */
package app.activity2;

import app.activity.fragment.TrimFragment;

class ItemChangeListener implements TrimFragment.TrimListener {
    final VideoEditor activity;
    ItemChangeListener(VideoEditor activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTimeChanged(int startTime) {
        activity.setVideoStart(activity.selectedIndex,startTime);

    }

    @Override
    public void onEndTimeChanged(int endTime) {
        activity.setVideoEnd(activity.selectedIndex,endTime);
    }
}
