/*
 * Tells the collage recorder base which class a code maps to: 101 gives VideoGenerator, and any
 * other code gives null.
 */
package com.velsavex.videolib.media.result;

import com.velsavex.videolib.VideoGenerator;

import app.collage.recorder.CollageVideoRecorder;

/**
 * Renders a video collage in the background, despite its name a service; its notification opens
 * the generator screen.
 */
public class MediaResultActivity extends CollageVideoRecorder {

    @Override
    protected Class<?> getServiceClass(int value) {
        return value == 101 ? VideoGenerator.class : null;
    }
}
