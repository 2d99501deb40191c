/*
 * Holds one music track's url, title, cover url, id and artist as public serializable fields, with
 * equality decided by id alone.
 */
package com.velsavex.corevideo.view.music.model;

import java.io.Serializable;

public class MusicItem implements Serializable {
    public String url;
    public String title;
    public String coverUrl;
    public String id;
    public String artist;

    // Items are equal when their ids match
    @Override
    public boolean equals(Object obj) {
        if(obj!=null && id!=null){
            MusicItem other = (MusicItem)obj;
            return id.equals(other.id);
        }
        // An item whose id is null is never equal to anything, not even itself.
        return false;
    }
}
