/*
 * Lists every file in the stickers asset folder as an asset path, shows the files as a grid of
 * square thumbnails, and keeps the tapped ones in selected. Each tap toggles one path and redraws
 * the whole grid, where marked cells get a white background. The Done button passes the marked
 * paths, in the order they were marked, to the listener given to setListener. It then pops the
 * back stack whether or not anything was sent. The limit comes from the MAX_STICKER_COUNT
 * argument.
 */
package app.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.squarevideo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.photo.Logger;

/**
 * A grid of the stickers in assets/stickers: a tap marks or unmarks one, up to MAX_STICKER_COUNT;
 * Done hands on the marked paths and leaves the screen.
 */
public class StickerPickerFragment extends Fragment {

    public interface StickerListener {
        void onPaths(String[] paths);
    }

    /**
     * Should be set before the user taps Done; while it is null, Done only closes the screen.
     */
    private StickerListener listener;
    /**
     * Asset paths in tap order; cleared on every onCreateView, so a recreated view starts with
     * nothing marked.
     */
    private final List<String> selected = new ArrayList<>();

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sticker_picker, container, false);
        List<String> stickers = new ArrayList<>();
        try {
            // Prefixing the folder turns bare file names into asset paths that loadBitmap can
            // open; if listing throws, the grid stays empty.
            for (String name : requireContext().getAssets().list("stickers")) {
                stickers.add("stickers/" + name);
            }
        } catch (IOException e) {
            Logger.error("StickerPickerFragment", "list() " + e.getMessage());
        }
        // With no arguments or no such key, max is 0, so no tap can mark a sticker.
        int max = getArguments() != null ? getArguments().getInt("MAX_STICKER_COUNT", 0) : 0;
        selected.clear();
        GridView grid = view.findViewById(R.id.sticker_gv);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid offers one; every cell built here is an
                // ImageView, so the cast holds.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                int size = getResources().getDimensionPixelSize(R.dimen.strip_item_size);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setImageBitmap(ToastUtils.getInstance().loadBitmap(stickers.get(position)));
                image.setBackgroundColor(selected.contains(stickers.get(position)) ? Color.WHITE : Color.TRANSPARENT);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, item, position, id) -> {
            String path = stickers.get(position);
            // remove returns true for a marked path, which unmarks it; otherwise the path is added
            // only below the limit, so with max 3 a tap on a fourth sticker changes nothing.
            if (!selected.remove(path) && selected.size() < max) {
                selected.add(path);
            }
            adapter.notifyDataSetChanged();
        });
        view.findViewById(R.id.sticker_done).setOnClickListener(v -> {
            if (!selected.isEmpty() && listener != null) {
                listener.onPaths(selected.toArray(new String[0]));
            }
            requireFragmentManager().popBackStack();
        });
        return view;
    }
}
