/*
 * Specializes the base video editor around an overlay renderer. It installs a VideoOverlayRenderer
 * as the preview and builds the layout, background, adjust and filter panels, whose callbacks
 * change that renderer. The editor buttons switch between those panels. Starting generation packs
 * the background setting, the layout index and a snapshot of every overlay into an intent for the
 * generator screen.
 */
package app.selector;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.blend.source.ZoomablePageView;
import app.activity2.VideoEditor;
import app.square.adjust.AdjustFragment;
import app.square.adjust.BlurFragment;
import app.square.adjust.DefaultOpsFragment;
import app.square.adjust.OperationFragment;
import app.media.model.params.ClipSnapshot;
import app.video.overlay2.VideoOverlayRenderer;

import java.util.ArrayList;
import java.util.List;

import com.velsavex.squarevideo.R;
public class VideoEditorActivity extends VideoEditor {

    /**
     * Created in initEditors. bindSurfaceTexture and startGeneration both read its mode and
     * current value.
     */
    private BlurFragment backgroundTool;
    private Fragment adjustTool;
    private Fragment layoutTool;

    @Override
    protected void initViews() {
        super.initViews();
    }

    public int getScaleMode() {
        return ((VideoOverlayRenderer) previewView).getDrawMode();
    }

    public int getVideoCount() {
        // Returns 0 until addVideoView has created the preview; after that, returns the renderer's
        // layout count.
        return previewView==null?0:((VideoOverlayRenderer) previewView).getLayoutCount();
    }

    @Override
    public void onBtnClick(View view) {
        int id = view.getId();

        // A panel button swaps in its panel only when that panel is not already current, so
        // pressing it twice does not show it again. The base handler runs afterwards in every
        // case.
        if (id == R.id.btn_editor_bg) {
            if (currentFragment!=backgroundTool) {
                currentFragment = backgroundTool;
                showEditorFragment();
            }
        } else if(id==R.id.btn_editor_adjust){
            if (currentFragment!=adjustTool) {
                currentFragment = adjustTool;
                showEditorFragment();
            }
        } else if(id==R.id.btn_editor_layout){
            if (currentFragment!=layoutTool) {
                currentFragment = layoutTool;
                showEditorFragment();
            }
        }
        super.onBtnClick(view);
    }

    @Override
    protected void initEditors(){
        super.initEditors();

        // Each panel's listener writes straight into the overlay renderer: layout choices set the
        // layout mode, and filter choices apply to one overlay by position.
        layoutTool =new DefaultOpsFragment();
        ((DefaultOpsFragment)layoutTool).setSelectionListener((position,mode)->{
            ((VideoOverlayRenderer)previewView).setLayout(mode);
        });

        backgroundTool=new BlurFragment();
        backgroundTool.setListener((mode,value)->{
            applyBackground(mode,value);
        });

        adjustTool=new AdjustFragment();
        ((AdjustFragment)adjustTool).setListener(new EditorPanelListener(this));

        filterFragment= new OperationFragment();
        ((OperationFragment)filterFragment).setSelectionListener((position,name,value)->{
            ((VideoOverlayRenderer)previewView).applyFilterToOverlay(position,name,value);
        });
        // The editor opens on the default panel, which initEditors has just made.
        currentFragment = defaultFragment;
        showEditorFragment();
    }

    @Override
    protected void addVideoView(){
        // Assigned first, so previewView is already set when the base addVideoView runs.
        previewView = new VideoOverlayRenderer(this, this, logBuilder);
        super.addVideoView();
    }

    private void applyBackground(int mode,int value){
        ((VideoOverlayRenderer)previewView).setDrawParam(mode,value);

        // Each background change is followed by a render request so that the preview is redrawn
        // with it.
        requestRender();
    }

    @Override
    public void bindSurfaceTexture(SurfaceTexture texture) {
        super.bindSurfaceTexture(texture);

        // Applies the panel's current background to the renderer each time a surface is bound, so
        // a new surface starts with the same background.
        applyBackground(backgroundTool.getMode(),backgroundTool.getCurrentValue());
    }

    @Override
    public void startGeneration(Intent intent) {
        // classes of the generator screen and of its service
        Class generatorClass = getActivityClass(101);
        // Request codes 101 and 102 select the generator screen class and the service class; the
        // service class travels in the intent.
        Class serviceClass = getActivityClass(102);
        Intent generatorIntent = new Intent(this, generatorClass);
        generatorIntent.putExtra("INTENT_SERVICE_CLASS", serviceClass);

        int type=backgroundTool.getMode();
        int value=backgroundTool.getCurrentValue();
        generatorIntent.putExtra("INTENT_VIDEO_BG_TYPE", type);
        generatorIntent.putExtra("INTENT_VIDEO_BG_COLOR", value);

        // The same panel value goes out as both the background color and the blur level.
        generatorIntent.putExtra("INTENT_BLUR_LEVEL", value);

        generatorIntent.putExtra("INTENT_LAYOUT_INDEX",
                ((DefaultOpsFragment) layoutTool).getSelectedIndex() );

        // Copies each overlay into a parcelable ClipSnapshot so its state can travel in the intent
        // as a list.
        List<ZoomablePageView> list = ((VideoOverlayRenderer) previewView).getVideoOverlays();
        List<ClipSnapshot> snapShotList = new ArrayList<>();
        for (ZoomablePageView overlay : list) {
            snapShotList.add(new ClipSnapshot(overlay));
        }
        generatorIntent.putParcelableArrayListExtra("INTENT_VIDEO_OVERLAYS", new ArrayList<>(snapShotList));

        super.startGeneration(generatorIntent);
    }

}
