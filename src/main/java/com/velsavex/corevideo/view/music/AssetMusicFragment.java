package com.velsavex.corevideo.view.music;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavex.squarevideo.R;

import com.velsavex.corevideo.view.music.model.MusicItem;

import java.io.IOException;

public class AssetMusicFragment extends BaseMusicFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        //copyright
        TextView tv = view.findViewById(R.id.music_copyright_tv);
        tv.setVisibility(View.VISIBLE);
        // startActivity throws when no app handles the view intent, so the failure is printed
        // instead of crashing the fragment.
        tv.setOnClickListener(v1 -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://audionautix.com/"));
            try {
                startActivity(i);
            } catch (Exception e){
                e.printStackTrace();
            }
        });

        return view;
    }

    @Override
    protected void initMusicList() {
        // The base call creates musicList, which must exist before tracks are added.
        super.initMusicList();

        //load stock music
        try {
            String[] files = getActivity().getAssets().list("music");
            for (String f : files) {
                // Drops a four-character extension and turns underscores into spaces, so
                // calm_piano.mp3 becomes the title calm piano with id music/calm_piano.mp3; each
                // name is taken to be at least four characters long.
                String name = f.substring(0, f.length() - 4);
                name = name.replace("_", " ");
                MusicItem item = new MusicItem();
                item.id = "music/" + f;
                item.title = name;
                musicList.add(item);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
