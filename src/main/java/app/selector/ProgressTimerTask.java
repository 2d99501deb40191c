/*
 * Advances the generator's progress bar by one step per timer tick, setting the value on the UI
 * thread. While progress × scale is below the limit it keeps stepping; once it reaches the limit,
 * it cancels the activity's shared progressTimer and clears it. For example, with scale 100 and
 * limit 5000 it stops at 50.
 */
package app.selector;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final VideoGeneratorActivity activity;
    final int scale;
    final int limit;

    ProgressTimerTask(VideoGeneratorActivity activity,int scale,int limit) {
        this.activity=activity;
        this.scale=scale;
        this.limit=limit;
    }

    @Override
    public void run() {
        int progress = activity.playProgressBar.getProgress();
        if (progress * scale < limit) {
            activity.runOnUiThread(() -> activity.playProgressBar.setProgress(progress + 1));
        } else {
            if(activity.progressTimer!=null){
                activity.progressTimer.cancel();
                activity.progressTimer = null;
            }
        }
    }
}
