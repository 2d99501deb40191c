/*
 * Unchanged MediaRouterActivity; HomeActivity opens it for codes 1001 and 1002.
 */
package com.velsavex.squarevideo;

import com.velsavex.videolib.MediaRouterActivity;

public class SquareMediaActivity extends MediaRouterActivity {
}
