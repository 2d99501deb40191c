/*
 * Builds the collage background panel: a main menu that opens a color strip, border width and
 * radius sliders, or a grid of numbered background items, with one panel shown at a time. The
 * menu, and the Back key through onBackPressed, switch between these groups by visibility. Each
 * choice goes straight to the hosting BaseCollageActivity: a color to clearBlend, slider values to
 * the border setters, a grid item to onBackgroundSelected. The color strip, the layout listener
 * that places its marker, the grid adapter and the slider listeners all read this fragment's
 * palette, color and items fields.
 */
package app.video.trim;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;
import app.activity2.BaseCollageActivity;
import app.activity.callback.BackPressListener;
import app.photo.CorePhotoApp;
import app.blend.item.BlendItem;

import com.velsavex.corephoto.support.OptionsFactory;

import java.util.List;

public class CollageBgFragment extends Fragment implements BackPressListener {
    /**
     * Last color picked from the palette; its alpha byte is zero, and ColorPickerLayoutListener
     * compares only the RGB bits when it places the marker.
     */
    int color = 0x00FFFFFF;
    /**
     * Palette bitmap, decoded on the first opening of the color panel and reused after that.
     */
    Bitmap palette;
    protected List<BlendItem> items;
    private BaseAdapter adapter;
    private Group menuGroup;
    private Group bgColorGroup;
    private Group bgBorderGroup;
    private Group bgGraphGroup;

    @Override
    public boolean onBackPressed() {
        // A hidden menu means a sub-panel is open, so Back restores the menu and consumes the
        // event; with the menu showing, or before the view exists, it returns false.
        if (menuGroup != null && bgColorGroup != null && bgBorderGroup != null && bgGraphGroup != null && menuGroup.getVisibility() == View.GONE) {
            menuGroup.setVisibility(View.VISIBLE);
            bgColorGroup.setVisibility(View.GONE);
            bgBorderGroup.setVisibility(View.GONE);
            bgGraphGroup.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_collage_bg, container, false);

        menuGroup = rootView.findViewById(R.id.menu_grp);
        bgColorGroup = rootView.findViewById(R.id.bg_color_grp);
        bgBorderGroup = rootView.findViewById(R.id.bg_border_grp);
        bgGraphGroup = rootView.findViewById(R.id.bg_graph_grp);
        // Only the main menu shows at first; each sub-panel opens from its menu entry.
        bgColorGroup.setVisibility(View.GONE);
        bgBorderGroup.setVisibility(View.GONE);
        bgGraphGroup.setVisibility(View.GONE);

        TextView change = rootView.findViewById(R.id.menu_bg_blur);
        TextView color = rootView.findViewById(R.id.menu_bg_color);
        TextView border = rootView.findViewById(R.id.menu_bg_border);
        TextView graph = rootView.findViewById(R.id.menu_bg_graph);

        color.setOnClickListener(view -> {
            menuGroup.setVisibility(View.GONE);
            bgColorGroup.setVisibility(View.VISIBLE);
            setupColorPicker(rootView);
        });

        change.setOnClickListener(view -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).pickBackgroundImage();
            }
        });

        border.setOnClickListener(view -> {
            menuGroup.setVisibility(View.GONE);
            bgBorderGroup.setVisibility(View.VISIBLE);
            setupBorderControls(rootView);
        });

        graph.setOnClickListener(view -> {
            menuGroup.setVisibility(View.GONE);
            bgGraphGroup.setVisibility(View.VISIBLE);
            setupGraphPicker(rootView);
        });

        return rootView;
    }

    private void setupBorderControls(View rootView) {
        BaseCollageActivity activity = (BaseCollageActivity) getActivity();
        if (activity != null) {
            SeekBar width = rootView.findViewById(R.id.width_operation_sb);
            // The width is scaled by 2000, the reverse of WidthSeekListener's division, so a width
            // of 0.05 sets progress 100.
            width.setProgress((int) (activity.getBorderWidth() * 100 * 20));
            width.setOnSeekBarChangeListener(new WidthSeekListener(this));

            SeekBar radius = rootView.findViewById(R.id.radius_operation_sb);
            // The radius is scaled by 1000, matching RadiusSeekListener, so a radius of 0.1 sets
            // progress 100.
            radius.setProgress((int) (activity.getBorderRadius() * 100 * 10));
            radius.setOnSeekBarChangeListener(new RadiusSeekListener(this));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupColorPicker(View rootView) {
        if (palette == null) {
            palette = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.color_palette);
        }

        View operationColorPicker = rootView.findViewById(R.id.operation_color_picker);
        View bgColorLayout = rootView.findViewById(R.id.operation_color_palette);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) operationColorPicker.getLayoutParams();

        int width = palette.getWidth();
        bgColorLayout.setOnTouchListener((view, motionEvent) -> {
            float move = motionEvent.getX();
            // Centers the marker on the touch point by moving its left margin half its width left
            // of the touch x.
            params.leftMargin = (int) move - operationColorPicker.getWidth() / 2;
            operationColorPicker.setLayoutParams(params);

            // Maps the touch x on the view to a bitmap column; with a 500 px view, a 1000 px
            // bitmap and a touch at 250, the column is 500.
            int pixelX = (int) (move / view.getWidth() * width);
            // Columns 0 and width are skipped, and touches off the strip give out-of-range
            // columns, so getPixel is only called inside the bitmap; the color is sampled from row
            // 10.
            if (pixelX > 0 && pixelX < width) {
                color = palette.getPixel(pixelX, 10);
                if (getActivity() != null) {
                    ((BaseCollageActivity) getActivity()).clearBlend(color);
                }
            }
            return true;
        });

        // Places the marker on the current color once the strip has a measured width.
        bgColorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ColorPickerLayoutListener(this, bgColorLayout, width, params, operationColorPicker));
    }

    private void setupGraphPicker(View rootView) {
        GridView graph = rootView.findViewById(R.id.ops_gv);
        // The item list and adapter are built only on the first opening of the grid; later
        // openings reuse them.
        if (adapter == null) {
            items = OptionsFactory.createNumberedItems();

            int columnSpaces = 7;
            // Eight cells share the screen width, so a 1080 px screen gives square cells of 135
            // px.
            int itemSize = CorePhotoApp.getScreenWidth(getActivity()) / (columnSpaces + 1);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            adapter = new PhotoGridAdapter(this, layoutParams);
        }

        graph.setAdapter(adapter);
        // The clicked position indexes the same items list the adapter draws.
        graph.setOnItemClickListener((adapterView, view, position, id) -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).onBackgroundSelected(items.get(position));
            }
        });
    }

    public int getColor() {
        return color;
    }

    /**
     * Called by PhotoGridAdapter for each bound cell; it does nothing here.
     */
    final void onItemBound(int position, ImageView view) {
    }
}
