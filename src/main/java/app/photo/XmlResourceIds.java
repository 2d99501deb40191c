/*
 * Holds identifiers for XML resources as compile-time constants: standalone badge settings,
 * network security and provider path settings, and the app and camera editor settings screens.
 */
package app.photo;

/**
 * XML resource identifiers.
 */
public final class XmlResourceIds {

    /**
     * The numbers do not follow field order; the bottom-end and bottom-start gravities sit below
     * the top-start value.
     */
    public static final int standalone_badge = 2131886086;

    public static final int standalone_badge_gravity_top_start = 2131886089;

    public static final int standalone_badge_gravity_bottom_start = 2131886088;

    /** Badge gravity: bottom-end corner. */
    public static final int standalone_badge_gravity_bottom_end = 2131886087;

    /** Badge position offset configuration. */
    public static final int standalone_badge_offset = 2131886090;

    /**
     * The last four identifiers fill the low end of the range, below the badge group.
     */
    public static final int network_security_config = 2131886084;

    public static final int provider_paths = 2131886085;
    public static final int app_settings = 2131886080;
    public static final int editor_camera_settings = 2131886081;
}
