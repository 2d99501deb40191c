/*
 * Application class that takes all its behaviour from VideoApp.
 */
package com.velsavex.videolib;

import app.selector.VideoApp;

public class CoreVideoApp extends VideoApp {
}
