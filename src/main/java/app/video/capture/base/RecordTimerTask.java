package app.video.capture.base;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {
    final CameraBaseHelper helper;

    RecordTimerTask(CameraBaseHelper baseHelper) {
        this.helper = baseHelper;
    }

    @Override
    public void run() {
        // One tick is 100 ms, matching the schedule period. It is incremented on the Timer thread.
        this.helper.elapsedMillis += 100L;
        this.helper.activity.runOnUiThread(() -> {
            // 12300 ms shows as "12.3 s"; the part after the dot is tenths.
            this.helper.timerText.setText(String.format("%02d.%d s", this.helper.elapsedMillis / 1000L, this.helper.elapsedMillis % 1000L / 100L));
        });
    }
}
