/*
 * Shows the progress and result of a video that a separate service generates, then lets the user
 * play, inspect and share the output. The launching intent names the service class and the output
 * path. onCreate sends the service a connect intent carrying a Messenger, and the service's
 * replies come back through ServiceHandler into handleServiceMessage. That method switches on a
 * status code to update the progress wheel, show the finished file, restart, or report an error.
 * Every intent to the service goes through callService, so once isServiceDone is set nothing more
 * reaches the service.
 */
package app.selector;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.ads.InterstitialAdManager;
import app.ads.RectAdManager;
import app.activity.BusyLayerListener;
import app.media.model.MediaInfo;
import app.selector.storage.AppStorage;
import app.selector.AudioInfoLoader;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.support.ShareUtils;
import com.velsavex.corephoto.support.ShareIntentUtils;
import com.velsavex.corephoto.view.MessageDialog;
import com.velsavex.corevideo.view.ProgressWheel;
import com.velsavex.corevideo.view.progress.BaseProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;

public class VideoGeneratorActivity extends AppCompatActivity implements
        BusyLayerListener {

    /**
     * Set by showInitializing and updateProgress, and cleared on done, on error and in the
     * remove-audio case. It decides whether leaving first asks for confirmation.
     */
    private boolean isGenerating;
    /**
     * Once this is set, callService sends nothing more to the service, including connect, cancel
     * and disconnect.
     */
    private boolean isServiceDone;
    /**
     * True while the inline player is shown. onBackPressed then stops playback instead of leaving,
     * and the prepared listener starts the video only while this is still set.
     */
    private boolean isPlaying;
    private ImageButton playButton;
    private View playerLayout;
    private VideoView videoView;
    /**
     * Reset to zero on each stop of the inline player.
     */
    BaseProgressView playProgressBar;
    private RectAdManager adManager;
    private String outputPath;
    /**
     * True between onResume and onPause. onTaskDone clears the notification only then.
     */
    private boolean isVisible;
    private Class<?> serviceClass;
    /**
     * Time of the last playback stop in milliseconds; a play tap within 500 ms of it is ignored.
     */
    private long lastPlayClickTime;
    /**
     * Created for each playback only when the duration gives a positive period, and cancelled and
     * cleared on stop and in onStop.
     */
    Timer progressTimer;
    /**
     * Highest percent shown so far. It starts at 0 and is never lowered in this class, so only
     * increasing percentages reach the wheel.
     */
    private int lastProgress;
    ProgressWheel progressWheel;
    private Button feedbackButton;
    private Button runBgButton;
    private StringBuilder logBuilder;
    /**
     * Wraps a ServiceHandler and is attached to the connect, cancel and disconnect intents, so the
     * service can post status messages back to this activity.
     */
    private Messenger serviceMessenger;
    private ImageView thumbView;

    /**
     * Handles status -2. It stops further service calls, hides the progress and play controls,
     * shows the feedback button and asks the user to confirm. The dialog's message goes to a
     * BackPressHandler for this activity.
     */
    private void showRemoveAudioDialog() {
        isServiceDone = true;
        playButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        runBgButton.setVisibility(View.GONE);
        feedbackButton.setVisibility(View.VISIBLE);
        isGenerating = false;
        Message msg = Message.obtain(new BackPressHandler(this));
        new MessageDialog(this, R.string.title_warning,
                R.string.str_remove_audio_restart,
                android.R.string.cancel, android.R.string.ok, msg
        ).show();
    }

    /**
     * Handles status 5. The thumbnail is built inside try, so a failure there still lets the info
     * line, menu refresh and ad check run.
     */
    private void onTaskDone() {
        isServiceDone = true;
        Logger.log("VideoGenerator", "onTaskDone() isVisible:" + isVisible + " pOutputPath:" + outputPath);
        if (isVisible) {
            cancelNotification();
        }
        playButton.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        runBgButton.setVisibility(View.GONE);
        try {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(outputPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            thumbView.setVisibility(View.VISIBLE);
            thumbView.setImageBitmap(thumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the loaded width or height is 0, the size line, feedback-button change, rating prompt
        // and menu refresh are all skipped; only isGenerating is cleared and the ad check runs.
        // Example: a 1080x1080 result shows its formatted duration, then 1080x1080, then the
        // formatted file size.
        MediaInfo media = AudioInfoLoader.loadMediaInfo(this, outputPath, logBuilder);
        TextView info1Tv = findViewById(R.id.photo_info1_tv);
        int width = (int) media.width;
        int height = (int) media.height;
        if (width != 0 && height != 0) {
            info1Tv.setText(AppStorage
                    .formatDuration(media.durationMs)
                    + "  "
                    + width
                    + "x"
                    + height
                    + "   "
                    + FileUtils
                    .formatFileSize(new File(outputPath).length()));
            feedbackButton.setVisibility(View.GONE);

            if ( !PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false)) {
                ShareUtils.showRatingOrShare(this, findViewById(R.id.video_preview_vs));
            }
            // isServiceDone is already true here, so the rebuilt menu shows home and info.
            invalidateOptionsMenu();
        }
        isGenerating = false;
        showInterstitialAd();
    }

    /**
     * Status 0 resends the launching intent to the service as a fresh start.
     */
    private void restartGeneration() {
        sendStartIntent();
    }

    /**
     * Status 1: the wheel spins with the initializing text until the first percent or message
     * arrives.
     */
    private void showInitializing() {
        progressWheel.startSpinning();
        progressWheel.setText(getString(R.string.initializing));
        progressWheel.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        runBgButton.setVisibility(View.VISIBLE);
        isGenerating = true;
    }

    /**
     * Does nothing when outputPath is null. Otherwise it cancels the notification, shows the
     * player layout and loads the output; playback itself starts only in the prepared listener.
     */
    private void playVideo() {
        Logger.log("VideoGenerator", "playVideo()");
        if (outputPath != null) {
            cancelNotification();
            playerLayout.setVisibility(View.VISIBLE);
            isPlaying = true;
            videoView.setVideoPath(outputPath);
            videoView.setOnCompletionListener(mediaPlayer -> {
            });
            videoView.setOnPreparedListener(mp -> {
                // A stop before preparation finishes clears isPlaying, so the video is not started
                // behind a hidden player.
                if (!isPlaying) {
                    return;
                }
                Logger.log("VideoGenerator", "onPrepared()");
                videoView.start();
                int duration = videoView.getDuration();
                // This schedules about 100 ticks across the video: a 12000 ms clip gives a 120 ms
                // delay and period. A clip under 100 ms gives 0, which Timer rejects as a period,
                // so no timer is made and the case is logged instead.
                int amountToUpdate = duration / 100;
                Logger.log("VideoGenerator", "amountToUpdate:" + amountToUpdate + "mp width:" + mp.getVideoWidth());
                if (amountToUpdate > 0) {
                    progressTimer = new Timer();
                    progressTimer.schedule(
                            new ProgressTimerTask(VideoGeneratorActivity.this, amountToUpdate,
                                    duration), amountToUpdate, amountToUpdate);
                } else {
                    Crashlytics.log("VideoGenerator amountToUpdate <= 0");
                }
            });
        }
    }

    /**
     * Shows an interstitial only when the shared manager exists and reports a loaded ad; otherwise
     * nothing happens.
     */
    private void showInterstitialAd() {
        if (InterstitialAdManager.peekInstance() != null
                && InterstitialAdManager.peekInstance().isAdLoaded()) {
            InterstitialAdManager.peekInstance().showAd();
        }
    }

    /**
     * Reuses this activity's own launching intent, with all its extras, retargeted to the service
     * class with ACTION_START.
     */
    private void sendStartIntent() {
        if (serviceClass != null) {
            Intent intent = getIntent();
            intent.setClass(this, serviceClass);
            intent.setAction("ACTION_START");
            callService(intent);
        }
    }

    /**
     * Cancels the timer so no further ticks are scheduled, then records the stop time for the 500
     * ms play guard.
     */
    private void stopVideoPlayback() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        videoView.stopPlayback();
        playerLayout.setVisibility(View.GONE);
        playProgressBar.setProgress(0);
        lastPlayClickTime = System.currentTimeMillis();
        isPlaying = false;
    }

    /**
     * Shared by layout buttons through onBtnClick and by toolbar items through
     * onOptionsItemSelected. Any id not matched earlier goes to ShareIntentUtils.shareByMenuId
     * with the output file.
     */
    private void handleButtonClick(int id) {
        if (id == R.id.video_play_ib) {
            // Guards against restarting right after a stop: the stop sets lastPlayClickTime, so
            // taps within 500 ms of it fall through.
            if (!isPlaying && System.currentTimeMillis() - lastPlayClickTime > 500) {
                playVideo();
            }

        } else if (id == R.id.run_bg_btn) {
            try {
                // Opens the home screen without finishing this activity or sending anything to the
                // service.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }


        } else if (id == R.id.menu_home) {
            abortToHome();

        } else if (id == android.R.id.home) {
            // The toolbar up arrow leads to the same confirmation as back does when nothing is
            // playing.
            confirmExit();
        } else if (id == R.id.btn_save) {
            Toast toast = Toast.makeText(this,
                    getString(R.string.str_saved_to, outputPath),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (id == R.id.btn_info) {
            AppStorage.showInfo(this, new File(outputPath),
                    logBuilder);
        } else if (id == R.id.menu_share) {
            ShareIntentUtils.shareFile(this,
                    new File(outputPath), "video/*");
        } else {
            ShareIntentUtils.shareByMenuId(this, id, new File(
                    outputPath), "video/*");
        }
    }

    /**
     * While generating, this asks first and sends the answer to a DoneHandler. Otherwise it
     * finishes at once with RESULT_OK and INTENT_DONE_TO_FINISH set to true in the result.
     */
    private void abortToHome() {
        Logger.log("VideoGenerator", "abortToHome()");
        if (isGenerating) {
            Message msg = Message.obtain(new DoneHandler(this));
            new MessageDialog(this, R.string.title_warning,
                    R.string.str_quit_without_saving,
                    android.R.string.cancel, android.R.string.ok, msg
            ).show();
        } else {
            Intent data = new Intent();
            data.putExtra("INTENT_DONE_TO_FINISH", true);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Calls super.onBackPressed rather than this class's override, so exiting does not loop back
     * through the isPlaying check. While generating, the answer goes to a ConfirmExitHandler
     * instead.
     */
    @SuppressLint("HandlerLeak")
    private void confirmExit() {
        if (isGenerating) {
            Message msg = Message.obtain(new ConfirmExitHandler(this));
            new MessageDialog(this, R.string.title_warning,
                    R.string.str_quit_without_saving,
                    android.R.string.cancel, android.R.string.ok, msg
            ).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cancels notification id 123 of this app, when the notification service is available.
     */
    private void cancelNotification() {
        NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notiMgr != null) {
            notiMgr.cancel(123);
        }
    }

    /**
     * Package-visible, unlike the other senders. Like them, it does nothing if serviceClass is
     * null or the service is done.
     */
    final void sendCancelIntent() {
        if (serviceClass != null) {
            Intent intent = new Intent(this, serviceClass);
            intent.putExtra("INTENT_MESSENGER", serviceMessenger);
            intent.setAction("ACTION_CANCEL");
            callService(intent);
        }
    }

    /**
     * Sent from onCreate. The attached messenger lets the service post status messages to
     * ServiceHandler.
     */
    private void sendConnectIntent() {
        if (serviceClass != null) {
            Intent intent = new Intent(this, serviceClass);
            intent.putExtra("INTENT_MESSENGER", serviceMessenger);
            intent.setAction("ACTION_CONNECT");
            callService(intent);
        }
    }

    private void sendDisconnectIntent() {
        if (serviceClass != null) {
            Intent intent = new Intent(this, serviceClass);
            intent.putExtra("INTENT_MESSENGER", serviceMessenger);
            intent.setAction("ACTION_DISCONNECT");
            callService(intent);
        }
    }

    private void initAdView() {
        adManager = new RectAdManager(this, findViewById(R.id.adv_ll), false);
    }

    /**
     * Back first closes the inline player. Only when nothing is playing does it go through the
     * exit confirmation.
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void onBackPressed() {
        if (isPlaying) {
            stopVideoPlayback();
        } else {
            confirmExit();
        }
    }

    public void onBtnClick(View view) {
        handleButtonClick(view.getId());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_generator);
        logBuilder = new StringBuilder("VideoGenerator");
        Logger.log("VideoGenerator", "onCreate() taskId:" + getTaskId() + " " + this);
        // Created before sendConnectIntent, which attaches it to the connect intent.
        serviceMessenger = new Messenger(new ServiceHandler(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressWheel = findViewById(R.id.generating_pb);
        playButton = findViewById(R.id.video_play_ib);
        thumbView = findViewById(R.id.video_thumb_iv);
        videoView = findViewById(R.id.video_play_vv);
        playProgressBar = findViewById(R.id.play_pb);
        playerLayout = findViewById(R.id.video_player_ll);
        feedbackButton = findViewById(R.id.feedback_btn);
        progressWheel.getViewTreeObserver().addOnGlobalLayoutListener(
                new SquareLayoutListener(this));
        // Forwards every touch as a click and returns false, so the touch is not consumed. Any
        // touch on the video stops playback.
        videoView.setOnTouchListener((v, event) -> {
            videoView.callOnClick();
            return false;
        });
        videoView.setOnClickListener(v -> stopVideoPlayback());
        playerLayout.setOnClickListener(v -> stopVideoPlayback());


        runBgButton = findViewById(R.id.run_bg_btn);
        Intent intent = getIntent();
        serviceClass = (Class<?>) intent.getSerializableExtra("INTENT_SERVICE_CLASS");
        outputPath = intent.getStringExtra("INTENT_OUT_PATH");
        Logger.log("VideoGenerator", "serviceClass:" + serviceClass + " pOutputPath:" + outputPath);
        Crashlytics.log("serviceClass:" + serviceClass);
        // Without a service class there is nothing to connect to. The activity logs the launching
        // intent and finishes before any service call or ad setup.
        if (serviceClass == null) {
            Crashlytics.log(intent.toString());
            Crashlytics.logException(new RuntimeException("serviceClass is null"));
            finish();
            return;
        }
        ((TextView) findViewById(R.id.photo_path_tv)).setText(outputPath);
        // Runs before the connect intent: a notification launch with a final status sets
        // isServiceDone, and callService then drops the connect. Example: status 5 shows the
        // result and blocks the connect. Status 2 arrives with percent 0, which updateProgress
        // ignores because 0 <= lastProgress 0, so the connect still goes out.
        checkNotiIntent(intent);
        sendConnectIntent();
        initAdView();
        // For premium users the ad container is hidden after the ad manager has been created.
        if(PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false)) {
            if(findViewById(R.id.adv_ll) != null)
                findViewById(R.id.adv_ll).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(ActivityIds.activity_video_generator,
                menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.log("VideoGenerator", "onDestroy()");
        // Suppressed by callService if the service has already finished.
        sendDisconnectIntent();
        if (findViewById(R.id.adv_ll) != null) {
            ((ViewGroup) findViewById(R.id.adv_ll)).removeAllViews();
        }
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Crashlytics.log("onNewIntent()");
        Logger.log("VideoGenerator", "onNewIntent()");
        checkNotiIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the up arrow, is handled by handleButtonClick and reported as
        // consumed.
        int id = item.getItemId();
        handleButtonClick(id);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        Logger.log("VideoGenerator", "onPause()");
    }

    /**
     * Home, info and share stay hidden until the service is done. After that, home and info are
     * shown and share depends on a stored preference value. Each lookup is null-checked in case
     * the inflated menu lacks the item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isServiceDone) {
            if (menu.findItem(R.id.menu_home) != null) {
                menu.findItem(R.id.menu_home).setVisible(true);
            }
            if (menu.findItem(R.id.btn_info) != null) {
                menu.findItem(R.id.btn_info).setVisible(true);
            }
            if (menu.findItem(R.id.menu_share) != null) {
                if (PreferenceStore.peekInstance().getInt("", 0) == 0) {
                    menu.findItem(R.id.menu_share).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_share)
                            .setVisible(false);
                }
            }
        } else {
            if (menu.findItem(R.id.menu_home) != null) {
                menu.findItem(R.id.menu_home).setVisible(false);
            }
            if (menu.findItem(R.id.btn_info) != null) {
                menu.findItem(R.id.btn_info).setVisible(false);

            }
            if (menu.findItem(R.id.menu_share) != null) {
                menu.findItem(R.id.menu_share)
                        .setVisible(false);
            }
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.log("VideoGenerator", "onRestoreInstanceState()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBusyLayer();
        isVisible = true;
        Logger.log("VideoGenerator", "onResume()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log("VideoGenerator", "onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("VideoGenerator", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the progress timer is stopped here; the video view and isPlaying are left as they
        // are.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        Logger.log("VideoGenerator", "onStop()");
    }

    /**
     * The single gate for service intents. Nothing is sent once isServiceDone is set, and a
     * failing startService is logged rather than thrown.
     */
    private void callService(Intent intent) {
        Logger.log("VideoGenerator", "callService() isServiceDone:" + isServiceDone);
        if (!isServiceDone) {
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Reads INTENT_FROM_NOTI and INTENT_SERVICE_STATUS; the status defaults to 100, which
     * handleServiceMessage ignores. For a notification launch the status is replayed with percent
     * 0 and no message. Any status other than 2 then marks the service done, so a launch with no
     * status extra also stops further service calls.
     */
    private void checkNotiIntent(Intent intent) {
        boolean isFromNoti = intent.getBooleanExtra(
                "INTENT_FROM_NOTI", false);
        int notiStatus = intent.getIntExtra(
                "INTENT_SERVICE_STATUS",
                100);
        Logger.log("VideoGenerator", "checkNotiIntent() isFromNoti:" + isFromNoti
                + " notiStatus:" + notiStatus);
        if (isFromNoti) {
            handleServiceMessage(notiStatus, 0, null);
            if (notiStatus != 2) {
                isServiceDone = true;
            }
        }
    }

    // Status codes sent by the generating service.
    public void handleServiceMessage(int status, int percent, Object message) {
        // 1 starts the spinner, 2 updates progress, 5 shows the result, -1 shows an error, 0
        // restarts and -2 asks about removing audio; any other code is ignored.
        switch (status) {
            case 1:
                showInitializing();
                break;
            case 5:
                onTaskDone();
                break;
            case 2:
                updateProgress(percent, message);
                break;
            case -1:
                showError(message);
                break;
            case 0:
                restartGeneration();
                break;
            case -2:
                showRemoveAudioDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Static with a weak reference, so the messenger the service may hold does not keep a finished
     * activity alive; messages that arrive after collection are dropped. what carries the status,
     * arg1 the percent and obj the optional message.
     */
    private static class ServiceHandler extends Handler {
        WeakReference<VideoGeneratorActivity> activityRef;

        ServiceHandler(VideoGeneratorActivity activity) {
            activityRef = new WeakReference<>(
                    activity);

        }

        @Override
        public void handleMessage(Message msg) {
            VideoGeneratorActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleServiceMessage(msg.what, msg.arg1, msg.obj);
            }
        }
    }

    @Override
    public void hideBusyLayer() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.GONE);
        }
    }

    @Override
    public void showBusyLayer() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-null message switches the wheel to spinning text and returns before any percent
     * handling.
     */
    private void updateProgress(Integer percent, Object message) {
        if (message != null) {
            if (!progressWheel.isSpinning()) {
                progressWheel.startSpinning();
            }
            progressWheel.setText(message.toString());
            return;
        }

        if(percent <= lastProgress) {
            // ignore progress that does not move forward
            return;
        }

        if(progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
        lastProgress = percent;

        progressWheel.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        runBgButton.setVisibility(View.VISIBLE);

        // Maps percent to wheel degrees: 25 gives 90 and 100 gives 360.
        progressWheel.setProgress((int)(percent * 1.0f / 100 * 360));
        progressWheel.setText(percent + "%");
        isGenerating = true;
    }

    /**
     * Status -1. A String in message replaces the default error text.
     */
    private void showError(Object message) {
        // Status -1 reaches the same end state as the remove-audio case, but its dialog only
        // offers OK and carries no message.
        isServiceDone = true;
        playButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        runBgButton.setVisibility(View.GONE);
        feedbackButton.setVisibility(View.VISIBLE);
        isGenerating = false;
        String msg = getString(R.string.str_error_process);
        if (message instanceof String) {
            msg = (String) message;
        }
        new MessageDialog(this, getString(R.string.title_warning), msg,
                getString(android.R.string.ok)
        ).show();
    }

}
