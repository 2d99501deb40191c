/*
 * A started service that runs one video job at a time on its own thread and reports progress to a
 * client Messenger and to a foreground notification. Intent actions connect or disconnect the
 * client, start a job, or cancel it. runProcessing holds a wake lock, reads the intent's
 * parameters, calls the subclass's doProcess, and then settles a status: 1 at start, 2 while
 * working, 5 on success, 4 on cancel, -1 on error. After that it checks or deletes the output,
 * posts a result notification and stops the service. Cancelling shuts down the shared executor
 * that doProcess can use.
 */
package app.media.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.selector.AudioInfoLoader;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.ToastUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VideoProcessService extends Service {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private boolean fromOtherApp;
    /**
     * Volatile because cancelProcessing sets it on the thread that delivers intents, while the
     * processing thread reads it in its catch block.
     */
    private volatile boolean cancelled;
    private long lastNotifyMs;
    /**
     * Set on ACTION_CONNECT and cleared on ACTION_DISCONNECT or onDestroy. While it is null,
     * sendProgress only logs and updates the notification.
     */
    private Messenger clientMessenger;
    protected String outputPath, errorMessage, audioPath;
    protected int videoWidth, videoHeight, progress, progressSpan;
    protected long audioStartUs;
    protected boolean audioRepeat;
    protected Thread processThread;
    protected volatile ExecutorService executor;
    /**
     * Collects details from onCreate, initParams and the output check. reportError sends the whole
     * text along with any exception it reports.
     */
    protected StringBuilder logBuilder;
    /**
     * Sent as Message.what to the client and checked by the notification code.
     */
    protected int status;

    @Override
    public void onCreate() {
        super.onCreate();
        logBuilder = new StringBuilder();
        logBuilder.append("BaseService").append(":");
        boolean isWriteGranted = PermissionUtils.hasStoragePermission(this);
        logBuilder.append(" isWriteGranted:").append(isWriteGranted);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "";
        // Notification channels exist only from Android O. On older versions the builder's channel
        // id is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) channelId = createNotificationChannel(); //apply for O
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setChannelId(channelId);
        // Progress updates reuse the same notification, so only the first post should alert the
        // user.
        notificationBuilder.setOnlyAlertOnce(true);
        // 0 means idle, until ACTION_START moves the job on to 1.
        status = 0;
    }

    @Override
    public void onDestroy() {
        Logger.log("BaseService", "onDestroy().");
        // Clearing the messenger stops any later status messages to a client that may be gone.
        clientMessenger = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Logger.log("BaseService", " onStartCommand()");
        if (intent != null) {
            //intent maybe null.
            if (intent.getAction() != null) {
                String action = intent.getAction();
                Logger.log("BaseService", "  Action:" + action);
                if (action.equals("ACTION_CONNECT")) {
                    Bundle data = intent.getExtras();
                    // The client hands over its Messenger inside the intent extras, because onBind
                    // returns null and nothing can bind to this service.
                    clientMessenger = (Messenger) data.get("INTENT_MESSENGER");
                    // Sending right away lets a client that connects mid-job see the current
                    // status and percentage at once.
                    sendProgress();
                } else if (action.equals("ACTION_DISCONNECT")) {
                    clientMessenger = null;
                } else if (action.equals("ACTION_START") && (processThread == null || !processThread.isAlive())) {
                    cancelled = false;
                    // A fresh pool per start, because a finished or failed job shuts the previous
                    // one down. A start while a job runs is ignored, since the job owns the pool.
                    executor = Executors.newCachedThreadPool();
                    processThread = new Thread(() -> runProcessing(intent));
                    processThread.start();
                } else if (action.equals("ACTION_CANCEL")) {
                    cancelProcessing();
                }
            }
        }
        // After the system kills the service, it does not restart it, so an interrupted job is not
        // rerun.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on processThread. Control leaves either through the success path or one of the two
     * catch blocks, and the finally block always runs.
     */
    protected void runProcessing(final Intent intent) {
        cancelled = false;
        status = 1;
        sendProgress();
        PowerManager.WakeLock wakeLock = null;
        try {
            // The wake lock keeps the CPU running while the screen is off. It is released in the
            // finally block whatever the outcome.
            wakeLock = acquireWakeLock();
            // The output path is read first, because the progress notification's click intent
            // carries it and initParams deletes any file already there.
            outputPath = intent.getStringExtra("INTENT_OUT_PATH");
            showProgressNotification(outputPath);
            initParams(intent);
            // Status 2 makes sendProgress refresh the progress notification during doProcess.
            status = 2;
            doProcess();

            Logger.log("BaseService", "broadCast() pOutputPath:" + outputPath);
            // The finished file is broadcast before status 5 is set. The output is checked again
            // in the finally block.
            ToastUtils.broadcastFile(getApplicationContext(), outputPath);
            status = 5;
            executor.shutdownNow();
            Logger.log("BaseService", "Process done. curStatus:" + status);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Only a cancel interrupts the job.
            executor.shutdownNow();
            status = 4;
        } catch (Exception e) {
            e.printStackTrace();
            executor.shutdownNow();
            Logger.log("BaseService", "isTaskCancelled:" + cancelled);
            // A job stopped by cancelProcessing can surface as any exception from interrupted
            // work. The cancelled flag tells that apart from a real failure, so a cancel is not
            // reported as an error.
            if (cancelled) {
                status = 4;
            } else {
                status = -1;
                errorMessage = e.getMessage();
                reportError(e);
            }
        } finally {
            Logger.log("BaseService", "actionProcess finally. curStatus:" + status);
            // The subclass hook runs on every outcome, before the output check and before the
            // notifications.
            onProcessFinished();
            if (status == 5) {
                // The output is checked only after a run that ended with status 5. If the check
                // fails, the status becomes -1, so the client sees an error and the file is
                // deleted below.
                boolean valid = AudioInfoLoader.isValidVideo(VideoProcessService.this, outputPath, logBuilder);
                if (!valid) {
                    reportError(new RuntimeException("Output video not valid."));
                    status = -1;
                    errorMessage = "Error to process, please check your device space size, make sure there are enough space to save the video";
                }
            }
            // stopForeground(true) removes the ongoing notification, so it must come before the
            // result is posted under the same id 123. In the reverse order, the result
            // notification would be removed too.
            stopForeground(true);
            showResultNotification(outputPath);
            sendProgress();

            // Only a run that ends with status 5 keeps its output. A cancelled or failed run
            // deletes any partial file.
            if (status != 5) {
                Logger.log("BaseService", "Error/Cancel to process, file to be deleted.");
                if (outputPath != null) {
                    File file = new File(outputPath);
                    if (file.exists() && file.delete()) {
                        Logger.log("BaseService", "The file is deleted.");
                    }
                }
            }
            releaseWakeLock(wakeLock);
            // The service stops after each job, success or failure, so a later job needs a fresh
            // ACTION_START.
            stopSelf();
        }
    }

    /**
     * cancelled must be set before the pool is shut down. The processing thread's catch block
     * reads the flag to decide between status 4 and -1.
     */
    protected void cancelProcessing() {
        cancelled = true;
        if (executor != null) executor.shutdownNow();
    }

    protected void sendProgress() {
        if (status != 2) Logger.log("BaseService", "sendProcessStatus() curStatus:" + status + " mProgress:" + progress);
        if (clientMessenger != null) {
            // Only status, progress and errorMessage reach the client, as what, arg1 and obj.
            Message reply = Message.obtain(null, 123);
            reply.what = status;
            reply.arg1 = progress;
            reply.obj = errorMessage;
            try {
                clientMessenger.send(reply);
            } catch (RemoteException e) {
                // A RemoteException here is only printed, so a client that has gone away does not
                // interrupt the job.
                e.printStackTrace();
            }
        }

        if (status == 2) {
            long curMs = System.currentTimeMillis();
            // For example, calls at 0, 300 and 600 ms after the last update refresh the
            // notification only at 600 ms, because 600 > 500.
            if (curMs - lastNotifyMs > 500) {
                // still processing: refresh the progress notification at most every 500 ms
                notificationBuilder.setContentText("Video Processing " + progress + "%");
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(123, notificationBuilder.build());
                lastNotifyMs = curMs;
            }
        }

    }

    protected void initParams(Intent intent) throws Exception {
        Logger.log("BaseService", "initParams()");
        logBuilder.append(" pOutputPath:").append(outputPath);
        // Any file already at the output path is removed first. If that fails, the exception ends
        // the run with status -1 and this message.
        boolean fileResult = FileUtils.deleteFile(outputPath, logBuilder);
        logBuilder.append(" validFile:").append(fileResult);
        if (!fileResult) {
            throw new Exception("Output folder cannot write.");
        }
        fromOtherApp = intent.getBooleanExtra("INTENT_FROM_OTHER_APP", false);

        audioPath = intent.getStringExtra("INTENT_AUDIO_PATH");
        // The extra arrives in milliseconds and is stored in microseconds. 2500 becomes 2,500,000,
        // and because audioStartUs is a long the multiplication is done in long arithmetic.
        audioStartUs = intent.getIntExtra("INTENT_AUDIO_START", 0);
        audioStartUs = audioStartUs * 1000;
        audioRepeat = intent.getBooleanExtra("INTENT_AUDIO_REPEAT", true);
        videoWidth = intent.getIntExtra("INTENT_VIDEO_WIDTH", 512);
        videoHeight = intent.getIntExtra("INTENT_VIDEO_HEIGHT", 512);
        // Only the width is rounded down to a multiple of 4. 514 becomes 512, and the height is
        // kept as given.
        videoWidth = videoWidth / 4 * 4;
        Logger.log("BaseService", "pVideoWidth:" + videoWidth + " pVideoHeight:" + videoHeight);
        logBuilder.append(" pVideoWidth:").append(videoWidth);
        logBuilder.append(" pVideoHeight:").append(videoHeight);
    }

    protected PowerManager.WakeLock acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            if (!wakeLock.isHeld()) {
                // The lock has a 30-minute timeout, so it is released even if the finally block
                // never runs.
                wakeLock.acquire(30 * 60 * 1000L /*30 minutes*/);
            }
        }
        return wakeLock;
    }

    /**
     * Used only from Android O onward. The channel is silent and shows as private on the lock
     * screen, and re-creating a channel with the same fixed id on a later onCreate is harmless.
     */
    private String createNotificationChannel() {
        int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
        String channelId = "loloapps";
        String channelName = "Generating Video";
        NotificationChannel chan = new NotificationChannel(channelId, channelName, channelImportance);
        chan.setSound(null, null);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(chan);
        return channelId;
    }

    protected void showProgressNotification(String pOutputPath) {
        // A job started by another app gets no click intent, and it gets no result notification
        // later either.
        if (fromOtherApp) {
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setSound((Uri) null);
            notificationBuilder.setContentText("Video Processing");
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        } else {
            Intent clickIntent = new Intent(VideoProcessService.this, getServiceClass(101));
            clickIntent.putExtra("INTENT_SERVICE_CLASS", getClass());
            clickIntent.putExtra("INTENT_OUT_PATH", pOutputPath);
            clickIntent.putExtra("INTENT_FROM_NOTI", true);
            clickIntent.putExtra("INTENT_SERVICE_STATUS", 2);
            PendingIntent pendingIntent = PendingIntent.getActivity(VideoProcessService.this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSound((Uri) null);
            notificationBuilder.setContentText("Video Processing");
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        // The notification id 123 is shared by the progress, the foreground and the result
        // notifications, so each post replaces the one before.
        startForeground(123, notificationBuilder.build());
    }

    /**
     * A cancelled run (status 4) posts nothing here, so after stopForeground no notification is
     * left.
     */
    protected void showResultNotification(String pOutputPath) {
        if (fromOtherApp) return;
        if (status == 5) {
            Intent clickIntent = new Intent(VideoProcessService.this, getServiceClass(101));
            clickIntent.putExtra("INTENT_SERVICE_CLASS", getClass());
            clickIntent.putExtra("INTENT_OUT_PATH", pOutputPath);
            clickIntent.putExtra("INTENT_FROM_NOTI", true);
            clickIntent.putExtra("INTENT_SERVICE_STATUS", 5);
            PendingIntent pendingIntent = PendingIntent.getActivity(VideoProcessService.this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentText("Video Ready");
            // Zero max and progress remove the progress bar from the reused builder.
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            try {
                notificationManager.notify(123, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e);
            }
        } else if (status < 0) {
            Intent clickIntent = new Intent(VideoProcessService.this, getServiceClass(101));
            clickIntent.putExtra("INTENT_SERVICE_CLASS", getClass());
            clickIntent.putExtra("INTENT_OUT_PATH", pOutputPath);
            clickIntent.putExtra("INTENT_FROM_NOTI", true);
            clickIntent.putExtra("INTENT_SERVICE_STATUS", status);
            PendingIntent pendingIntent = PendingIntent.getActivity(VideoProcessService.this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentText("Error to Process, please contact developer.");
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            try {
                notificationManager.notify(123, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e);
            }
        }
    }

    /**
     * Appends the message to the running log, then sends the full log and the exception to
     * Crashlytics.
     */
    protected void reportError(Throwable throwable) {
        logBuilder.append(" Message:").append(throwable.getMessage());
        Crashlytics.log(logBuilder.toString());
        Crashlytics.logException(throwable);
    }

    protected void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // The 30-minute timeout may already have released the lock, so release is called only
        // while it is still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.log("BaseService", "lock's release()");
            wakeLock.release();
        } else {
            Logger.log("BaseService", "wakeLock not held");
        }
    }

    /**
     * Runs on processThread after initParams and may submit work to executor. A throw ends the run
     * as an error, or as a cancel if cancelled is set.
     */
    protected abstract void doProcess() throws Exception;

    protected abstract Class<?> getServiceClass(int value);

    /**
     * Called in the finally block of every run, whether it succeeds, fails or is cancelled.
     */
    protected abstract void onProcessFinished();
}
