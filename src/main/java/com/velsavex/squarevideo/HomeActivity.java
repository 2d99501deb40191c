/*
 * Home screen that sends a chosen video to SquareMediaActivity with an output path for the result.
 * openPath (code 1002) writes into AppStorage's output directory. openEditorFor (code 1001) writes
 * beside the input file, marks the launch as coming from another app, and closes this screen.
 * getActivityClass handles both codes and leaves every other code to MainRouterActivity's table.
 */
package com.velsavex.squarevideo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.selector.storage.AppStorage;

import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.videolib.MainRouterActivity;

import java.io.File;

public class HomeActivity extends MainRouterActivity {

    @Override
    protected void openPath(String filePath) {
        if (filePath != null) {
            // The output name is ToastUtils.newFileName() plus ".mp4", placed in the shared output
            // directory.
            File file = new File(AppStorage.getInstance().getOutputDir(), ToastUtils.newFileName() + ".mp4");
            Class editorClass = getActivityClass(1002);
            Intent intent = new Intent(this, editorClass);
            intent.putExtra("INTENT_VIDEO_PATH", filePath);
            intent.putExtra("INTENT_OUT_PATH", file.getAbsolutePath());
            startActivity(intent);
        }
    }

    @Override
    protected void openEditorFor(String filePath) {
        // A null, empty or nonexistent path is ignored and this screen stays open.
        if(!TextUtils.isEmpty(filePath)) {
            File videoFile = new File(filePath);
            if (videoFile.exists()) {
                File file = new File(videoFile.getParentFile(), ToastUtils.newFileName() + ".mp4");
                Class editorClass = getActivityClass(1001);
                Intent intent = new Intent(this, editorClass);
                intent.putExtra("INTENT_VIDEO_PATH", filePath);
                intent.putExtra("INTENT_OUT_PATH", file.getAbsolutePath());
                intent.putExtra("INTENT_FROM_OTHER_APP", true);
                startActivity(intent);
                // finish removes this screen from the back stack after the editor starts.
                finish();
            }
        }
    }


    @Override
    protected Class<?> getActivityClass(int type) {
        Class activity = null;
        switch (type) {
            case 1001:
            case 1002:
                activity = SquareMediaActivity.class;
                break;
            default:
                return super.getActivityClass(type);
        }
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // launchAction is assigned before super.onCreate, so it is already set while the
        // superclass's onCreate runs.
        launchAction = "com.velsavex.squarevideo.action.SEND";
        super.onCreate(savedInstanceState);
    }
}
