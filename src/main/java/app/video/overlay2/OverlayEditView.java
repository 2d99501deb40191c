package app.video.overlay2;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import app.blend.callback.BlendListener;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import app.camera.view.OverlayEditor;
import app.curve.BorderedCurve;
import app.media.model.TrackClip;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;
import app.overlay.item.OverlayItem;
import app.overlay.item.VideoItem;
import app.photo.Logger;
import app.selector.AudioInfoLoader;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import editor.gl.CollageGLSV;

import java.util.ArrayList;
import java.util.List;

/**
 * Every element of items is cast to VideoItem (and to OverlayItem in setCanvasSize), so items must
 * hold only VideoItem instances or these methods throw ClassCastException.
 */
public class OverlayEditView extends CollageGLSV implements OverlayEditor {

    protected List<TextOverlay> textOverlays = new ArrayList<>();
    protected List<StickerOverlay> stickerOverlays = new ArrayList<>();

    public OverlayEditView(Context context, BlendListener listener, StringBuilder logMsg) {
        super(context, listener, logMsg);
    }

    @Override
    public void setEnableOverlayRotate(boolean enable) {
    }

    @Override
    public void addTextLayer(String mText, boolean word) {
        // An out-of-range or negative selectedIndex makes this a no-op.
        if(selectedIndex >= 0 && selectedIndex < items.size()) {
            VideoItem videoItem = (VideoItem) items.get(selectedIndex);
            videoItem.setTextMode(word);
            if(word) {
                videoItem.setText(mText);
            } else {
                videoItem.setLabel(mText);
            }
            // The item is deselected and hidden before glView is told to update it.
            videoItem.setSelected(false);
            videoItem.setVisible(false);
            glView.updateItem(videoItem);
        }
    }

    @Override
    public void setImagePaths(String... strings) {
        // A null array is ignored; a non-null array adds one item per path.
        if(strings != null) {
            int i = 0;
            for(String path : strings) {
                // The last argument is the position in strings, not in items, so it starts again
                // at 0 on every call.
                VideoItem videoItem = new VideoItem(getContext(), path, 0, i++);
                if(!TextUtils.isEmpty(path)) {
                    videoItem.setText(path);
                    videoItem.setTextMode(true);
                }
                items.add(videoItem);
            }
            // This selects the first element of items, which is this call's first path only when
            // items was empty beforehand.
            selectedOverlay = (EditableOverlay) items.get(0);
        }
    }

    @Override
    public List<TrackClip> getItems() {
        // The result has one TrackClip per item, in items order.
        List<TrackClip> photoTracks = new ArrayList(items.size());

        for(int i = 0; i < items.size(); ++i) {
            VideoItem videoItem = (VideoItem) items.get(i);
            int rotation = videoItem.getRotation();
            // Bounds are looked up by list position, so item i must correspond to layout region i.
            RectF canvasRect = collageRenderer.getNormalizedBounds(i);
            TrackClip photoTrack = new TrackClip(canvasRect, canvasRect, collageRenderer.isEnabled());
            photoTrack.setRotation(rotation);
            Logger.log("CmGLSV", "centerX:" + videoItem.getPanX() + " centerY:" + videoItem.getPanY() + " widthRatio:" + videoItem.getScaleX() + " heightRatio:" + videoItem.getScaleY() + " scaleX:" + videoItem.getZoom() + " surfaceView width:" + this.getWidth() + " surfaceView height:" + this.getHeight() + " Image Width:" + videoItem.getContentWidth() + " Image Height:" + videoItem.getContentHeight());
            RectF imageRectF = videoItem.getCropRect();
            Logger.log("CmGLSV", "imageRectF:" + imageRectF);
            photoTrack.setCropRect(imageRectF);
            photoTrack.setReversed(videoItem.isVideo());
            // Videos are labelled with getPath and images with getImagePath.
            if(videoItem.isVideo()) {
                photoTrack.setLabel(videoItem.getPath());
            } else {
                photoTrack.setLabel(videoItem.getImagePath());
            }

            Logger.log("CmGLSV", "videoStartMs:" + videoItem.getStartMs() + " videoEndMs:" + videoItem.getEndMs());
            photoTrack.setStartMs(videoItem.getStartMs());
            photoTrack.setEndMs(videoItem.getEndMs());
            photoTrack.setSpeed(videoItem.getVolume());
            photoTrack.setStabilized(videoItem.isStabilized());
            photoTracks.add(photoTrack);
        }

        return photoTracks;
    }

    @Override
    public String[] getAudioPaths() {
        List<String> audioFiles = new ArrayList();

        // Null entries are skipped, and only videos that have audio add a path; with none, the
        // result is a zero-length array.
        for(ZoomablePageView item : items) {
            if(item != null) {
                VideoItem videoItem = (VideoItem)item;
                if(videoItem.isVideo() && videoItem.hasAudio()) {
                    audioFiles.add(videoItem.getPath());
                }
            }
        }
        return audioFiles.toArray(new String[audioFiles.size()]);
    }

    @Override
    public BorderedCurve getLayout() {
        return this.collageRenderer;
    }

    @Override
    public int getNumOfEmpty() {
        int numOfEmpty = 0;

        for(ZoomablePageView item : this.items) {
            VideoItem img = (VideoItem)item;
            if(!img.isSet()) {
                ++numOfEmpty;
            }
        }

        return numOfEmpty;
    }

    @Override
    public List<StickerOverlay> getStickerOverlays() {
        return AudioInfoLoader.getStickers(this.overlays);
    }

    @Override
    public List<TextOverlay> getTextOverlays() {
        return AudioInfoLoader.getTexts(this.overlays);
    }

    @Override
    public int getCurrentIndex() {
        int currentIndex = 0;

        for(ZoomablePageView overlay : this.items) {
            VideoItem item = (VideoItem)overlay;
            if(item.isVideo()) {
                ++currentIndex;
            }
        }

        return currentIndex;
    }

    @Override
    public void addTexts(List<MediaItem> mediaList) {
        // Each media item goes to the first item whose isSet is false at that moment; when no item
        // is unset, the media item is dropped. Type 1 is stored as text and anything else as a
        // label.
        for(MediaItem mediaItem : mediaList) {
            for(ZoomablePageView overlay : items) {
                VideoItem item = (VideoItem) overlay;
                if(!item.isSet()) {
                    if(mediaItem.type == 1) {
                        item.setTextMode(true);
                        item.setText(mediaItem.path);
                    } else {
                        item.setTextMode(false);
                        item.setLabel(mediaItem.path);
                    }
                    item.setSelected(false);
                    item.setVisible(false);
                    break;
                }
            }
        }
    }

    @Override
    public void setCanvasSize(int width, int height) {
        super.setCanvasSize(width, height);
        // After the resize, each item's index is set to its position in items.
        for(int i=0; i<items.size(); i++) {
            OverlayItem overlayItem = (OverlayItem) items.get(i);
            overlayItem.setIndex(i);
        }
    }

    @Override
    public void addText(String text) {
        // A null text is ignored, but an empty string still adds an overlay.
        if(text != null) {
            TextOverlay textOverlay = new TextOverlay(text, "");
            addOverlay(textOverlay, true);
        }
    }

    @Override
    public void addStickers(String[] paths) {
        if(paths != null) {
            for(int i=0; i<paths.length; i++) {
                StickerOverlay stickerOverlay = new StickerOverlay(paths[i], 0);
                // Only the last path passes true, so a batch of n stickers passes true once and
                // false n-1 times.
                addOverlay(stickerOverlay, (i == paths.length - 1));
            }
        }
    }
}
