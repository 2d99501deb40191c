/*
 * Groups the MediaItem objects of one bucket in an open, growable list and orders albums by their
 * item count.
 */
package com.velsavex.corephoto.view.photoselector.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore bucket and its items. Albums sort with the fullest first, then by name.
 */
public class PhotoAlbum implements Comparable<PhotoAlbum> {
    public int bucketId;
    public String name;
    public List<MediaItem> photos = new ArrayList<>();

    public void addPhoto(MediaItem item) {
        photos.add(item);
    }

    public int getCount() {
        return photos.size();
    }

    public MediaItem getItem(int position) {
        return photos.get(position);
    }

    @Override
    public int compareTo(PhotoAlbum other) {
        if (other.getCount() != getCount()) {
            // Sorts by count, largest first: an album of 30 items comes before one of 12. Ties
            // fall through to the name.
            return other.getCount() - getCount();
        }
        // String.valueOf compares a null name as "null" instead of throwing.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }
}
