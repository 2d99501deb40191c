/*
 * A text input fragment that sets operationType to 2 once the inherited creation has run.
 */
package app.overlay.trim;

import android.os.Bundle;


public class OverlayTrimActivity extends TextInputFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        operationType = 2;
    }
}
