/*
 * Shows the editing menu for one collage slot, called an overlay: change, swap, volume, trim and
 * repeat entries, plus add, swap and volume panels. bindOverlay reads an OverlayItem and the other
 * page views, then either writes the state into the fragment's arguments for onCreate or applies
 * it to a live fragment through applyOverlayState. updateVisibility turns the current state into
 * the list of menu entries to show, and refreshMenu applies that list. Volume and repeat changes
 * go to the registered OverlayListener; change, trim, record and pick actions, and swap moves, go
 * to the hosting BaseCollageActivity.
 */
package app.video.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.activity2.BaseCollageActivity;
import app.activity.callback.BackPressListener;
import app.overlay.item.OverlayItem;
import app.blend.source.ZoomablePageView;

import java.util.ArrayList;
import java.util.List;

public class CollagePartFragment extends Fragment implements BackPressListener {
    private Group swapGroup;
    private Group addGroup;
    private Group volumeGroup;
    private View rootView;
    private boolean attached;
    private boolean video;
    private boolean swapMode;
    /**
     * Index of the slot being edited; VolumeSliderListener reads it to tag volume changes.
     */
    int overlayIndex;
    private float volume;
    private boolean enableRepeat;
    private boolean repeat;
    private CheckBox repeatCheck;
    /**
     * Receives volume and repeat changes; set through setListener.
     */
    OverlayListener listener;
    //hide change, swap, volume, trim, repeat
    private int[] menuIds = new int[]{R.id.collage_change, R.id.collage_swap, R.id.video_volume, R.id.video_trim, R.id.video_repeat};
    /**
     * Menu ids that apply to the current slot, rebuilt by updateVisibility and shown by
     * refreshMenu when the menu is not hidden.
     */
    private List<Integer> visibleIds = new ArrayList<>();

    @Override
    public boolean onBackPressed() {
        // An unattached slot has the add panel as its base view, so Back closes that panel only
        // when the slot is attached.
        if (addGroup != null && addGroup.getVisibility() == View.VISIBLE) {
            if (attached) {
                refreshMenu(false);
                addGroup.setVisibility(View.GONE);
                return true;
            }
        } else if (volumeGroup != null && volumeGroup.getVisibility() == View.VISIBLE) {
            refreshMenu(false);
            volumeGroup.setVisibility(View.GONE);
            return true;
        } else if (swapGroup != null && swapGroup.getVisibility() == View.VISIBLE) {
            refreshMenu(false);
            swapGroup.setVisibility(View.GONE);
            swapMode = false;
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be set before creation, as bindOverlay does with save set to true;
        // the keys match the ones it writes.
        attached = args.getBoolean("BUNDLE_OVERLAY_ATTACHED");
        overlayIndex = args.getInt("BUNDLE_OVERLAY_INDEX");
        video = args.getBoolean("BUNDLE_OVERLAY_VIDEO");
        volume = args.getFloat("BUNDLE_OVERLAY_VOLUME");
        enableRepeat = args.getBoolean("BUNDLE_OVERLAY_ENABLE_REPEAT");
        repeat = args.getBoolean("BUNDLE_OVERLAY_REPEAT");
        swapMode = false;
        visibleIds.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_collage_part, container, false);
        swapGroup = view.findViewById(R.id.swap_text_ll);
        addGroup = view.findViewById(R.id.collage_add_ll);
        volumeGroup = view.findViewById(R.id.part_volume_ll);
        rootView = view;
        repeatCheck = rootView.findViewById(R.id.video_repeat);

        // The click bindings need rootView, so they run after it is assigned and before
        // updateVisibility sets the first visible state.
        bindAddClicks();
        bindSwapClick();
        bindVolumeControls();
        bindTrimClick();
        updateVisibility();

        repeatCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Reads the box's state, which is the same value as isChecked, and reports it with the
            // slot index.
            boolean lastRepeat = repeatCheck.isChecked();
            if (listener != null) {
                listener.onRepeatChanged(overlayIndex, lastRepeat);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // With the groups set to null, updateVisibility and onBackPressed skip their work until a
        // new view is made.
        swapGroup = null;
        addGroup = null;
        volumeGroup = null;
        super.onDestroyView();
    }

    public static void bindOverlay(CollagePartFragment fragment, OverlayItem overlay, List<ZoomablePageView> pageViews, boolean save) {
        boolean isAttached = overlay.isAttached();
        boolean isVideo = overlay.isVideo();
        int index = overlay.getIndex();
        float volume = overlay.getVolume();
        boolean isRepeat = overlay.isRepeat();
        // Repeat is offered only for an attached video whose duration is below the longest
        // among attached videos. With durations 1 and 3, only the overlay with 1 gets it.
        boolean enableRepeat = false;
        if (isAttached && isVideo) {
            int maxDuration = overlay.getDuration();
            for (ZoomablePageView tempView : pageViews) {
                OverlayItem tempOverlay = (OverlayItem) tempView;
                if (tempOverlay.isAttached() && tempOverlay.isVideo()) {
                    if (tempOverlay.getDuration() > maxDuration) {
                        maxDuration = tempOverlay.getDuration();
                    }
                }
            }
            if (maxDuration > overlay.getDuration()) {
                enableRepeat = true;
            }
        }
        Logger.log("FragmentCollagePart", "isRepeat:" + isRepeat);
        Logger.log("FragmentCollagePart", "overlayIndex:" + index);
        // With save, the state goes into the arguments for onCreate; without it, it is applied at
        // once to a fragment that is already shown.
        if (save) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putBoolean("BUNDLE_OVERLAY_ATTACHED", isAttached);
            args.putBoolean("BUNDLE_OVERLAY_VIDEO", isVideo);
            args.putInt("BUNDLE_OVERLAY_INDEX", index);
            args.putFloat("BUNDLE_OVERLAY_VOLUME", volume);
            args.putBoolean("BUNDLE_OVERLAY_ENABLE_REPEAT", enableRepeat);
            args.putBoolean("BUNDLE_OVERLAY_REPEAT", isRepeat);
        } else {
            fragment.applyOverlayState(isAttached, isVideo, enableRepeat, isRepeat, index, volume);
        }
    }

    private void updateVisibility() {
        if (swapGroup != null && addGroup != null && volumeGroup != null) {
            // While the volume panel is open on an attached video, only the slider position is
            // refreshed and the panels stay as they are.
            boolean visible = volumeGroup.getVisibility() == View.VISIBLE;
            if (visible && video && attached) {
                SeekBar volumeBar = rootView.findViewById(R.id.volume_sb);
                volumeBar.setProgress((int) (volume * 100));
            } else if (swapMode) {
                swapGroup.setVisibility(View.VISIBLE);
                addGroup.setVisibility(View.GONE);
                volumeGroup.setVisibility(View.GONE);
                refreshMenu(true);
            } else {
                addGroup.setVisibility(View.GONE);
                volumeGroup.setVisibility(View.GONE);
                swapGroup.setVisibility(View.GONE);

                // The menu list is rebuilt from scratch: change and swap for an attached slot,
                // then volume and trim for a video, then repeat when it is enabled.
                visibleIds.clear();

                if (attached) {
                    visibleIds.add(R.id.collage_change);
                    visibleIds.add(R.id.collage_swap);
                    if (video) {
                        visibleIds.add(R.id.video_volume);
                        visibleIds.add(R.id.video_trim);

                        if (enableRepeat) {
                            visibleIds.add(R.id.video_repeat);
                            // Once the change listener from onCreateView is registered, a state
                            // change from this call also reports through onRepeatChanged.
                            repeatCheck.setChecked(repeat);
                        }
                    }
                    refreshMenu(false);
                } else {
                    // An unattached slot shows no menu entries, only the add panel.
                    refreshMenu(false);
                    addGroup.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindSwapClick(){
        TextView swap = rootView.findViewById(R.id.collage_swap);
        swap.setOnClickListener(view -> {
            // Entering swap mode shows the swap panel; the next applyOverlayState treats the newly
            // bound slot as the swap target.
            swapMode = true;
            updateVisibility();
        });
    }

    private void bindTrimClick() {
        TextView trim = rootView.findViewById(R.id.video_trim);
        trim.setOnClickListener(view -> ((BaseCollageActivity) getActivity()).trimVideo(overlayIndex));
    }

    private void bindVolumeControls() {
        TextView volume = rootView.findViewById(R.id.video_volume);
        volume.setOnClickListener(view -> {
            // Opening the volume panel hides every menu entry; Back shows them again.
            refreshMenu(true);
            volumeGroup.setVisibility(View.VISIBLE);
        });

        SeekBar volumeBar = rootView.findViewById(R.id.volume_sb);
        volumeBar.setProgress((int) (this.volume * 100));
        volumeBar.setOnSeekBarChangeListener(new VolumeSliderListener(this));
    }

    private void bindAddClicks(){
        TextView change = rootView.findViewById(R.id.collage_change);
        change.setOnClickListener(view -> {
            refreshMenu(true);
            addGroup.setVisibility(View.VISIBLE);
        });

        TextView video = rootView.findViewById(R.id.video_add);
        video.setOnClickListener(view -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).pickSingleMedia();
            }
        });

        // The record entry may be absent from the layout, so it is only bound when found.
        if (rootView.findViewById(R.id.record_add) != null) {
            TextView record = rootView.findViewById(R.id.record_add);
            record.setOnClickListener(view -> {
                if (getActivity() != null) {
                    ((BaseCollageActivity) getActivity()).recordVideo(overlayIndex);
                }
            });
        }

        TextView photo = rootView.findViewById(R.id.photo_add);
        photo.setOnClickListener(view -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).pickVideoPart();
            }
        });
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    public interface OverlayListener {
        void onVolumeChanged(int index, float volume);

        void onRepeatChanged(int index, boolean isRepeat);
    }

    /**
     * In swap mode the incoming overlay is the target: the activity moves the current slot to the
     * new index, and only the index changes. Swapping from slot 2 onto slot 0 calls moveOverlay(2,
     * 0) and leaves index 0. Otherwise every field is replaced by the new overlay's state.
     */
    private void applyOverlayState(boolean attached, boolean video, boolean enableRepeat, boolean isRepeat, int overlayIndex, float volume) {
        if (swapMode) {
            ((BaseCollageActivity) getActivity()).moveOverlay(this.overlayIndex, overlayIndex);
            this.overlayIndex = overlayIndex;
            swapMode = false;
        } else {
            this.attached = attached;
            this.video = video;
            this.overlayIndex = overlayIndex;
            this.volume = volume;
            this.enableRepeat = enableRepeat;
            this.repeat = isRepeat;
        }
        updateVisibility();
    }

    /**
     * All five menu entries are hidden first; with hide false, only those in visibleIds are shown
     * again, so an entry dropped from the list never stays visible.
     */
    private void refreshMenu(boolean hide) {
        for (int id : menuIds) {
            rootView.findViewById(id).setVisibility(View.GONE);
        }

        if (!hide) {
            for (int id : visibleIds) {
                rootView.findViewById(id).setVisibility(View.VISIBLE);
            }
        }
    }
}
