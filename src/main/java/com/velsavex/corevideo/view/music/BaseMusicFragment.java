/*
 * Base list of music tracks whose selection drives preview playback in the host
 * MusicSelectorActivity. onCreate calls the initMusicList hook, which subclasses extend to fill
 * musicList, and onCreateView then wraps that list in a MusicListAdapter with this fragment as
 * click listener. Tapping a row toggles it as the selected preview, and tapping its use control
 * passes the item to the activity. The host must be a MusicSelectorActivity or the clicks fail on
 * the cast.
 */
package com.velsavex.corevideo.view.music;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.selector.MusicSelectorActivity;

import com.velsavex.corevideo.view.music.model.MusicItem;
import com.velsavex.corevideo.view.music.ui.MusicListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseMusicFragment extends Fragment implements View.OnClickListener {

    protected List<MusicItem> musicList;
    private MusicListAdapter adapter;

    /**
     * Subclasses call this first so the list exists before they add items.
     */
    protected void initMusicList(){
        musicList = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {

        // Rows and use controls carry their MusicItem as tag, and a view without one is ignored.
        if (view == null || view.getTag() == null){
            return;
        }

        int viewId = view.getId();
        MusicItem item = (MusicItem) view.getTag();

        if (viewId == R.id.item_music_ll){

            MusicItem selectedItem = adapter.getSelectedItem();
            // Tapping the row that is already selected clears the selection and stops playback;
            // any other row becomes selected and starts its preview.
            if (selectedItem != null && selectedItem.equals(item)){
                adapter.setSelectedItem(null);
                //talk with activity to stop playback
                ((MusicSelectorActivity)getActivity()).stopPlayback();
            } else {
                adapter.setSelectedItem(item);
                //talk with the activity to start the playback in background
                ((MusicSelectorActivity)getActivity()).playPreview(item);
            }

            // Redraws every row so the old and the new selection highlight both update.
            adapter.notifyDataSetChanged();

        } else if (viewId == R.id.item_music_use) {
            //hand the chosen track to the activity
            ((MusicSelectorActivity)getActivity()).onTrackSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the adapter built there sees the filled list.
        initMusicList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_music_list, null);
        RecyclerView recyclerView = view.findViewById(R.id.music_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.adapter = new MusicListAdapter(this, musicList);
        recyclerView.setAdapter(adapter);

        //font
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NoticiaText-Regular.ttf");
        adapter.setTypeface(font);

        return view;
    }

    @Override
    public void onDestroy() {
        Logger.log("BaseMusicFragment","onDestroy()");
        musicList = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
