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

import javax.microedition.khronos.opengles.GL10;

/**
 * Every element of overlays is cast to VideoItem (and to OverlayItem in swapOverlays), so overlays must
 * hold only VideoItem instances or these methods throw ClassCastException.
 */
public class OverlayEditView extends CollageGLSV implements OverlayEditor {

    protected List<TextOverlay> textOverlays = new ArrayList<>();
    protected List<StickerOverlay> stickerOverlays = new ArrayList<>();

    public OverlayEditView(Context context, BlendListener listener, StringBuilder logMsg) {
        super(context, listener, logMsg);
    }

    /**
     * A new surface, as after the editor comes back from a picker: the editor puts the background
     * on (onLoadStart), then lays the cells out at the new size (onError).
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        blendListener.onLoadStart();
        blendListener.onError();
    }

    @Override
    public void setEnableOverlayRotate(boolean enable) {
    }

    @Override
    public void setSelectedMedia(String path, boolean video) {
        // An out-of-range or negative selectedIndex makes this a no-op.
        if(selectedIndex >= 0 && selectedIndex < overlays.size()) {
            VideoItem videoItem = (VideoItem) overlays.get(selectedIndex);
            videoItem.setVideo(video);
            if(video) {
                videoItem.setVideoPath(path);
            } else {
                videoItem.setLabel(path);
            }
            // The item is deselected and hidden before glView is told to update it.
            videoItem.setLocked(false);
            videoItem.setTextureLoaded(false);
            updateItem(videoItem);
        }
    }

    @Override
    public void setImagePaths(String... paths) {
        // A null array is ignored; a non-null array adds one item per path.
        if(paths != null && paths.length > 0) {
            int i = 0;
            for(String path : paths) {
                // The last argument is the position in paths, not in overlays, so it starts again
                // at 0 on every call.
                VideoItem videoItem = new VideoItem(getContext(), path, 0, i++);
                if(!TextUtils.isEmpty(path)) {
                    videoItem.setVideoPath(path);
                    videoItem.setVideo(true);
                }
                overlays.add(videoItem);
            }
            // This selects the first element of overlays, which is this call's first path only when
            // overlays was empty beforehand.
            selectedOverlay = (EditableOverlay) overlays.get(0);
        }
    }

    @Override
    public List<TrackClip> getItems() {
        // The result has one TrackClip per item, in overlays order.
        List<TrackClip> photoTracks = new ArrayList(overlays.size());

        for(int i = 0; i < overlays.size(); ++i) {
            VideoItem videoItem = (VideoItem) overlays.get(i);
            // Bounds are looked up by list position, so item i must correspond to layout region i.
            RectF canvasRect = collageRenderer.getNormalizedBounds(i);
            TrackClip photoTrack = new TrackClip(canvasRect, canvasRect, collageRenderer.isEnabled());
            photoTrack.setIndex(videoItem.getIndex());
            Logger.log("CmGLSV", "centerX:" + videoItem.getPanX() + " centerY:" + videoItem.getPanY() + " widthRatio:" + videoItem.getScaleX() + " heightRatio:" + videoItem.getScaleY() + " scaleX:" + videoItem.getZoom() + " surfaceView width:" + this.getWidth() + " surfaceView height:" + this.getHeight() + " Image Width:" + videoItem.getContentWidth() + " Image Height:" + videoItem.getContentHeight());
            RectF imageRectF = videoItem.getCropRect();
            Logger.log("CmGLSV", "imageRectF:" + imageRectF);
            photoTrack.setCropRect(imageRectF);
            photoTrack.setVideo(videoItem.isVideo());
            // Videos take their path from getVideoPath and images from getImagePath.
            if(videoItem.isVideo()) {
                photoTrack.setPath(videoItem.getVideoPath());
            } else {
                photoTrack.setPath(videoItem.getImagePath());
            }

            Logger.log("CmGLSV", "videoStartMs:" + videoItem.getStartTime() + " videoEndMs:" + videoItem.getEndTime());
            photoTrack.setStartMs(videoItem.getStartTime());
            photoTrack.setEndMs(videoItem.getEndTime());
            photoTrack.setVolume(videoItem.getVolume());
            photoTrack.setRepeat(videoItem.isRepeat());
            photoTracks.add(photoTrack);
        }

        return photoTracks;
    }

    @Override
    public String[] getAudioPaths() {
        List<String> audioFiles = new ArrayList();

        // Null entries are skipped, and only videos that have audio add a path; with none, the
        // result is a zero-length array.
        for(ZoomablePageView item : overlays) {
            if(item != null) {
                VideoItem videoItem = (VideoItem)item;
                if(videoItem.isVideo() && videoItem.hasAudio()) {
                    audioFiles.add(videoItem.getVideoPath());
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

        for(ZoomablePageView item : this.overlays) {
            VideoItem img = (VideoItem)item;
            if(!img.isAttached()) {
                ++numOfEmpty;
            }
        }

        return numOfEmpty;
    }

    @Override
    public List<StickerOverlay> getStickerOverlays() {
        return AudioInfoLoader.filterStickers(this.pages);
    }

    @Override
    public List<TextOverlay> getTextOverlays() {
        return AudioInfoLoader.filterTexts(this.pages);
    }

    @Override
    public int getCurrentIndex() {
        int currentIndex = 0;

        for(ZoomablePageView overlay : this.overlays) {
            VideoItem item = (VideoItem)overlay;
            if(item.isVideo()) {
                ++currentIndex;
            }
        }

        return currentIndex;
    }

    @Override
    public void fillEmptySlots(List<MediaItem> mediaList) {
        // Each media item goes to the first item whose isAttached is false at that moment; when no item
        // is unset, the media item is dropped. Type 1 is stored as a video and anything else as a
        // label.
        for(MediaItem mediaItem : mediaList) {
            for(ZoomablePageView overlay : overlays) {
                VideoItem item = (VideoItem) overlay;
                if(!item.isAttached()) {
                    if(mediaItem.mediaType == 1) {
                        item.setVideo(true);
                        item.setVideoPath(mediaItem.path);
                    } else {
                        item.setVideo(false);
                        item.setLabel(mediaItem.path);
                    }
                    item.setLocked(false);
                    item.setTextureLoaded(false);
                    break;
                }
            }
        }
    }

    @Override
    public void swapOverlays(int src, int dest) {
        super.swapOverlays(src, dest);
        // After the swap, each item's index is set to its position in overlays.
        for(int i=0; i<overlays.size(); i++) {
            OverlayItem overlayItem = (OverlayItem) overlays.get(i);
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
