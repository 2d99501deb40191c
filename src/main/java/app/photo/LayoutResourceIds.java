/*
 * Holds layout and menu identifiers as constants; activity_photo_preview is the one
 * PhotoPreviewActivity passes to its menu inflater.
 */
package app.photo;

/**
 * Menu resource identifiers.
 */
public final class LayoutResourceIds {

    public static final int activity_gift = 2131558400;

    public static final int activity_home_drawer = 2131558401;

    public static final int activity_photo = 2131558403;

    public static final int activity_photo_preview = 2131558404;
}
