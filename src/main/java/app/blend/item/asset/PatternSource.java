package app.blend.item.asset;

import app.blend.item.BlendItem;

/**
 * A blend item whose texture is tiled as a pattern.
 */
public interface PatternSource extends BlendItem {
}
