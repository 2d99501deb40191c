/*
 * BlendItem variant for blur backgrounds that adds isCustom to tell custom entries apart from the
 * rest.
 */
package app.blend.item.blur;

import app.blend.item.BlendItem;

public interface BlurBackground extends BlendItem{

    boolean isCustom();
}
