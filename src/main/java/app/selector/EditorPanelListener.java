/*
 * Forwards AdjustFragment callbacks to the editor's preview view, passing the position to one
 * index setter each: flipVertical to setFrameIndex, flipHorizontal to setRatioIndex, rotate to
 * setEffectIndex and toggleSize to setFilterIndex.
 */
package app.selector;

import app.square.adjust.AdjustFragment;

class EditorPanelListener implements AdjustFragment.AdjustListener {

    final VideoEditorActivity editor;

    EditorPanelListener(VideoEditorActivity activity){
        editor=activity;
    }

    @Override
    public void flipVertical(int position) {
        editor.previewView.setFrameIndex(position);
    }

    @Override
    public void flipHorizontal(int position) {
        editor.previewView.setRatioIndex(position);
    }

    @Override
    public void rotate(int position) {
        editor.previewView.setEffectIndex(position);
    }

    @Override
    public void toggleSize(int position) {
        editor.previewView.setFilterIndex(position);
    }
}
