/*
 * Adapts the collage editor to video templates. The layout index combines the input count with the
 * chosen template. An asset picker offers templates for that input count, and picking one applies
 * its border style to the overlay editor before the superclass reacts.
 */
package app.selector;

import app.blend.item.BlendItem;
import app.curve.impl.BorderStyle;
import app.activity2.BaseCollageActivity;
import app.video.trim.AssetPickerFragment;
import app.video.overlay2.OverlayEditView;

public class VideoTemplateActivity extends BaseCollageActivity {

    @Override
    protected int getLayoutIndex() {
        // For 3 inputs and template 4 this yields 304. Indices from different input counts collide
        // only if templateIndex reaches 100.
        return inputPaths.length * 100 + templateIndex;
    }

    @Override
    public void onItemChanged(int position, BlendItem blendMode) {
        // The item must be a BorderStyle, or this cast throws ClassCastException.
        BorderStyle style = (BorderStyle) blendMode;
        // templateIndex is updated before super, so the superclass sees the new page.
        templateIndex = position;
        ((OverlayEditView) overlayEditor).setCollage(style,
                false);
        super.onItemChanged(position, blendMode);
    }

    @Override
    public void onError() {
        // Reapplies the picker's current selection with the flag set to true before the superclass
        // handles the error.
        BorderStyle style = (BorderStyle) assetPickerFragment.getSelectedAsset();
        ((OverlayEditView) overlayEditor).setCollage(style,
                true);
        super.onError();
    }

    @Override
    protected void initEditors() {
        super.initEditors();
        // Created after super.initEditors, with the selection placed at templateIndex out of
        // inputPaths.length.
        assetPickerFragment = new AssetPickerFragment();
        assetPickerFragment.selectAsset(false, inputPaths.length, templateIndex);
        assetPickerFragment.setSelectionListener(this::onItemChanged);
    }

    @Override
    protected void addVideoView() {
        // overlayEditor must exist before super.addVideoView runs.
        overlayEditor = new OverlayEditView(this, this, logBuilder);
        super.addVideoView();
    }
}
