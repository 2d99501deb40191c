package app.selector;

import app.blend.item.BlendItem;
import app.curve.impl.BorderStyle;
import app.activity2.BaseCollageActivity;
import app.video.trim.AssetPickerFragment;
import app.video.overlay2.OverlayEditView;

public class VideoTemplateActivity extends BaseCollageActivity {

    @Override
    protected int getCurrentProgress() {
        // Combines the page count and the current index; for example, 3 pages at index 2 gives
        // 302.
        return pages.length * 100 + pageIndex;
    }

    @Override
    public void onItemChanged2(int position2, BlendItem blendMode) {
        BorderStyle style = (BorderStyle) blendMode;
        // pageIndex is updated before super, so the superclass sees the new page.
        pageIndex = position2;
        ((OverlayEditView) overlayView).applyBorderStyle(style,
                false);
        super.onItemChanged2(position2, blendMode);
    }

    @Override
    public void onError() {
        // Reapplies the selected asset's style, passing true instead of the false used on a normal
        // change.
        BorderStyle style = (BorderStyle) assetFragment.getSelectedAsset();
        ((OverlayEditView) overlayView).applyBorderStyle(style,
                true);
        super.onError();
    }

    @Override
    protected void initEditors() {
        super.initEditors();
        // Created after super.initEditors, with the selection placed at pageIndex out of
        // pages.length.
        assetFragment = new AssetPickerFragment();
        assetFragment.selectAsset(false, pages.length, pageIndex);
        assetFragment.setSelectionListener(this::onItemChanged2);
    }

    @Override
    protected void addVideoView() {
        // overlayView must exist before super.addVideoView runs.
        overlayView = new OverlayEditView(this, this, config);
        super.addVideoView();
    }
}
