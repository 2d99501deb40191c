/*
 * Fills the shared music list from the device's MediaStore audio entries flagged as music, one
 * item per row.
 */
package com.velsavex.corevideo.view.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.selector.storage.AppStorage;

import com.velsavex.corevideo.view.music.model.MusicItem;

public class MediaStoreMusicFragment extends BaseMusicFragment {

    @Override
    protected void initMusicList() {
        super.initMusicList();

        // query the media store
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver musicResolver = getActivity().getContentResolver();
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        // A null cursor leaves the list empty.
        Cursor cur = musicResolver.query(musicUri, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cur != null){
            while (cur.moveToNext()){

                MusicItem item = new MusicItem();
                // Columns are read by projection position: _ID goes to url, TITLE to title, the
                // DATA file path to id, ARTIST to coverUrl, and the duration, formatted by
                // AppStorage, to artist.
                item.url = cur.getString(0);
                item.title = cur.getString(1);
                item.id = cur.getString(2);
                item.coverUrl = cur.getString(3);
                item.artist = AppStorage.formatDuration(cur.getLong(4)); //duration

                musicList.add(item);
            }

            // Closing releases the cursor once every row has been copied.
            cur.close();
        }
    }
}
