/*
 * StoragePermissionActivity with no overrides; MainRouterActivity opens it for code 302.
 */
package com.velsavex.videolib;

import app.selector.StoragePermissionActivity;

public class SplashScreen extends StoragePermissionActivity {
}
