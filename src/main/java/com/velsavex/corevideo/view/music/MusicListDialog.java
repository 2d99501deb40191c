/*
 * Lists audio paths passed in the dialog's arguments, previews a tapped one with its own
 * MediaPlayer and hands the chosen path to the host BaseAudioActivity. onCreate creates the player
 * and rebuilds the list from the MusicListDialog string array. onCreateDialog puts that adapter in
 * a RecyclerView, onClick toggles a preview or picks a track, and onDestroyView stops and releases
 * the player.
 */
package com.velsavex.corevideo.view.music;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.squarevideo.R;
import app.activity2.BaseAudioActivity;

import com.velsavex.corevideo.view.music.model.MusicItem;
import com.velsavex.corevideo.view.music.ui.MusicListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicListDialog extends DialogFragment implements View.OnClickListener {

    private List<MusicItem> musicList;
    private MusicListAdapter adapter;
    private MediaPlayer mediaPlayer;

    private void playPreview(MusicItem item) {
        if (item == null){
            return;
        }

        try {
            // Stopping and resetting returns the player to its idle state, the only state in which
            // a new data source may be set.
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            String musicPath = item.id;
            // Ids starting with music/ name bundled assets, which are read through a file
            // descriptor plus start offset and length because assets sit inside the package file;
            // any other id is treated as a file path.
            if (musicPath.startsWith("music/")) { //represent a file in asset

                AssetFileDescriptor afd = getActivity().getAssets().openFd(musicPath);
                long start = afd.getStartOffset();
                long length = afd.getLength();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), start, length);
                afd.close();

            } else { //plain file path
                mediaPlayer.setDataSource(musicPath);
            }

            // prepare blocks until the source is ready; an IOException from any step is printed
            // and leaves nothing playing.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onClick(View view) {

        if (view == null || view.getTag() == null){
            return;
        }

        int viewId = view.getId();
        MusicItem item = (MusicItem) view.getTag();

        if (viewId == R.id.item_music_ll){

            MusicItem selectedItem = adapter.getSelectedItem();
            // Reselecting the row that is playing stops it, while any other row starts its own
            // preview.
            if (selectedItem != null && selectedItem.equals(item)){
                adapter.setSelectedItem(null);
                //stop the local preview
                stopPreview();

            } else {
                adapter.setSelectedItem(item);

                //start the local preview
                playPreview(item);
            }

            adapter.notifyDataSetChanged();

        } else if (viewId == R.id.item_music_use) {
            //hand the chosen track to the activity and close the dialog
            ((BaseAudioActivity) getActivity()).onMusicAdd(item.id);
            // Closing the dialog after the pick tears down its view, which stops and releases the
            // player.
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaPlayer = new MediaPlayer();

        //build music list
        if (adapter == null){
            // The adapter and the list are built once per instance; later onCreate calls only
            // clear and refill them.
            musicList = new ArrayList<>();
            adapter = new MusicListAdapter(this, musicList);
            //font
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NoticiaText-Regular.ttf");
            adapter.setTypeface(font);
        }

        musicList.clear();
        adapter.setSelectedItem(null);

        //load data
        String[] items = getArguments().getStringArray("MusicListDialog");
        // getArguments must be non-null, and a null array yields an empty list. Titles are
        // numbered from one, so paths {a, b} become Audio #1 and Audio #2 with the raw paths as
        // ids.
        if (items != null){
            for (int i = 0; i < items.length; i++) {
                MusicItem item = new MusicItem();
                item.title = "Audio #" + (i+1);
                item.id = items[i];
                musicList.add(item);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_music_list, null);
        RecyclerView recyclerView = view.findViewById(R.id.music_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The empty listener still lets the cancel button close the dialog, because AlertDialog
        // buttons dismiss by default.
        builder.setView(view)
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {});

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Releasing here frees the native player, and the field is nulled so a second pass skips
        // it.
        if(mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroyView();
    }
}
