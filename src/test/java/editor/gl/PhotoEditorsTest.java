/*
 * Runs the single-photo editors through EditorHost. Each case opens an editor on a blank JPEG and
 * works its buttons, strip and value bar. It then checks the view's state, the intents the editor
 * starts and its quit dialog, plus, for cell editors, the result returned to the caller. Toolbar
 * actions go through press() because of the click guard.
 */
package editor.gl;

import static editor.gl.EditorHost.click;
import static editor.gl.EditorHost.open;
import static editor.gl.EditorHost.photo;
import static editor.gl.EditorHost.press;
import static editor.gl.EditorHost.settle;
import static editor.gl.EditorHost.strip;
import static editor.gl.EditorHost.tapItem;
import static editor.gl.EditorHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;
import com.velsavex.videolib.CoverEditorActivity;
import com.velsavex.videolib.EditorAndCameraSettingsActivity;
import com.velsavex.videolib.FiltersEditorActivity;
import com.velsavex.videolib.ShapeEditorActivity;
import com.velsavex.videolib.SquareEditorActivity;
import com.velsavex.videolib.TiltEditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.activity.EditorActivity;
import app.filter.shape.ShapeRenderer;
import app.selector.storage.AppStorage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoEditorsTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static void value(Activity activity, int progress) throws Exception {
        // The bar must already be shown by the item just tapped; a progress of 60 is read back as
        // a split of 0.6, and 30 as 0.3.
        SeekBar bar = activity.findViewById(R.id.strip_value_sb);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(progress);
        settle(activity);
    }

    @Test
    public void squareEditorBlursItsBackgroundCascadesThePhotoAndSavesToThePreview() throws Exception {
        SquareEditorActivity activity = open(SquareEditorActivity.class,
                new Intent().putExtra("INTENT_PATHS", new String[]{photo(folder.getRoot(), "a.jpg")}));
        SquareGLSV view = (SquareGLSV) view(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.busy_pb).getVisibility());

        click(activity, R.id.btn_cascade);
        // One cascade click gives a count of 2.
        assertEquals(2, view.getCascadeCount());
        // the menu: blur, then its value bar sets the blur
        click(activity, R.id.btn_menu);
        tapItem(activity, 0);
        value(activity, 60);
        assertEquals(0.6f, view.getSplitV(), 0.001f);

        press(activity, R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorAndCameraSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(101, settings.getIntExtra("INTENT_SETTINGS_MODE", 0));
        assertEquals(1, settings.getIntExtra("INTENT_SETTINGS_TYPE", 0));

        press(activity, R.id.action_save);
        // Saving writes into the app storage's output directory and opens the preview with that
        // path; the file must not be empty.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velsavex.videolib.PhotoPreviewActivity", preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("INTENT_OUT_PATH"));
        assertEquals(AppStorage.getInstance().getOutputDir(), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void shapeEditorPutsThePickedShapeAndBackgroundOnThePhoto() throws Exception {
        ShapeEditorActivity activity = open(ShapeEditorActivity.class,
                new Intent().putExtra("INTENT_PATHS", new String[]{photo(folder.getRoot(), "a.jpg")}));
        ShapeGLSV view = (ShapeGLSV) view(activity);
        // hearts, the fourth
        click(activity, R.id.btn_shape);
        tapItem(activity, 1);
        tapItem(activity, 3);
        assertEquals("thumbs/shapes/hearts/4.jpg", view.shapeOperation.getTexturePaths()[0]);

        // the background: blur only, then its strength
        click(activity, R.id.btn_menu);
        // Position 1, blur only, sets the renderer's split to 0.5 before position 0's bar sets the
        // strength.
        tapItem(activity, 1);
        assertEquals(0.5f, ((ShapeRenderer) view.primaryOverlay).getSplit(), 0f);
        tapItem(activity, 0);
        value(activity, 30);
        assertEquals(0.3f, view.getSplitV(), 0.001f);
    }

    @Test
    public void backWithUnsavedChangesAsksBeforeQuitting() throws Exception {
        CoverEditorActivity activity = open(CoverEditorActivity.class,
                new Intent().putExtra("INTENT_PATHS", new String[]{photo(folder.getRoot(), "a.jpg")}));
        assertTrue(view(activity) instanceof BasicEditorGLSV);
        // Back shows the dialog and leaves the activity running until the positive button is
        // clicked.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * A collage cell's editors: an effect changes the photo, and the save goes back to the cell.
     */
    @Test
    public void cellEditorsApplyTheEffectAndReturnTheEditedPicture() throws Exception {
        // Both cell editors get the same extras and output path, so the second pass writes .0.jpg
        // over the first.
        for (Class<? extends EditorActivity> editor : new Class[]{FiltersEditorActivity.class, TiltEditorActivity.class}) {
            String out = new File(folder.getRoot(), ".0.jpg").getPath();
            // With INTENT_OUT_PATH and INTENT_DONE_TO_FINISH set, saving is expected to finish
            // with RESULT_OK and that path, as the checks below verify.
            EditorActivity activity = open(editor, new Intent()
                    .putExtra("INTENT_PATHS", new String[]{photo(folder.getRoot(), "a.jpg")})
                    .putExtra("INTENT_OUT_PATH", out).putExtra("INTENT_DONE_TO_FINISH", true)
                    .putExtra("INTENT_PBO_RENDER", false));
            click(activity, R.id.btn_effect);
            assertEquals(View.VISIBLE, strip(activity).getVisibility());
            tapItem(activity, 1);
            assertEquals(View.GONE, activity.findViewById(R.id.busy_pb).getVisibility());

            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Dismissing the dialog keeps the editor open for the save.
            dialog.dismiss();

            press(activity, R.id.action_save);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(out, shadowOf(activity).getResultIntent().getStringExtra("INTENT_OUT_PATH"));
            assertTrue(new File(out).length() > 0);
        }
    }
}
