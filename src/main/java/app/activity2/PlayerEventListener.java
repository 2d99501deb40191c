package app.activity2;

import c.b.b.a.I;
import c.b.b.a.f_2;
import c.b.b.a.h.K;
import c.b.b.a.j.i;
import c.b.b.a.x;
import app.photo.Logger;

class PlayerEventListener implements c.b.b.a.y.a_2 {
    final VideoEditor activity;
    PlayerEventListener(VideoEditor activity) {
        this.activity = activity;
    }


    @Override
    public void a(I timeline, Object manifest, int reason) {
        // selectedIndex is taken from videoPlayer and used to index clips, so it must stay within
        // that array.
        activity.selectedIndex = activity.videoPlayer.e();
        Logger.log("BaseMediaActivity", "onTimelineChanged() curVideoIndex:" + activity.selectedIndex);
        activity.updateVideoTime2(activity.clips[activity.selectedIndex].startMs, activity.clips[activity.selectedIndex].endMs);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // State 4 resets the editor's play state.
        switch (playbackState) {
            case 4:
                activity.resetPlayState();
                break;
        }
        switch (playbackState) {
            case 3:
                // playerReady makes this setup run only the first time state 3 arrives; later
                // state 3 events do not seek clip 0 again.
                if(!activity.playerReady) {
                    activity.playerReady = true;
                    activity.videoPlayer.a(0, activity.clips[0].positionMs);
                    activity.updateTimeText();
                }
                break;
        }
    }

    @Override
    public void a() {

    }

    @Override
    public void a(K trackGroups, i trackSelections) {

    }

    @Override
    public void a(x playbackParameters) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(f_2 error) {
        Logger.log("BaseMediaActivity", "onPlayerError()");
    }

    @Override
    public void b(int repeatMode) {

    }
}
