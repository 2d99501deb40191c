/*
 * Holds resource ids as int constants. MusicSelectorActivity passes activity_music_selector to the
 * menu inflater to build its action bar menu.
 */
package app.selector;

/**
 * Menu resource ids.
 */
public final class ActivityIds {
    public static final int activity_gift = 2131558400;
    public static final int activity_home_drawer = 2131558401;
    public static final int activity_music_selector = 2131558402;
    public static final int activity_photo = 2131558403;
    public static final int activity_photo_preview = 2131558404;
    public static final int activity_video_generator = 2131558405;
    public static final int activity_video_player = 2131558406;

}
