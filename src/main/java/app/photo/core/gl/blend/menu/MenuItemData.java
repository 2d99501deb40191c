/*
 * Lets a blend item in a menu carry the id its controller switches on.
 */
package app.photo.core.gl.blend.menu;

import app.blend.item.BlendItem;

/**
 * An entry of an editor menu; the id tells the menu controller what it does.
 */
public interface MenuItemData extends BlendItem {
    int getId();
}
