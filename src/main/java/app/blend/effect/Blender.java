/*
 * Marker interface that adds no members to BlendItem; the blender classes implement it.
 */
package app.blend.effect;

import app.blend.item.BlendItem;

public interface Blender extends BlendItem {

}
