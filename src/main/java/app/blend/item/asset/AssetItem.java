package app.blend.item.asset;

/**
 * A pattern whose texture is a bundled asset.
 */
public interface AssetItem extends PatternSource {
}
