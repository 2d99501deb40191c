/*
 * Groups blend items that are used as shapes, adding no members to BlendItem.
 */
package app.filter.shape;

import app.blend.item.BlendItem;

public interface ShapeSource extends BlendItem {

}
