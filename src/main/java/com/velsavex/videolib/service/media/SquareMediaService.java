/*
 * Tells the overlay video renderer base which class a code maps to: 101 gives VideoGenerator, and
 * any other code gives null.
 */
package com.velsavex.videolib.service.media;

import com.velsavex.videolib.VideoGenerator;

import app.video.overlay.OverlayVideoRenderer;

/**
 * Renders a square video in the background; its notification opens the generator screen.
 */
public class SquareMediaService extends OverlayVideoRenderer {

    @Override
    protected Class<?> getServiceClass(int value) {
        return value == 101 ? VideoGenerator.class : null;
    }
}
