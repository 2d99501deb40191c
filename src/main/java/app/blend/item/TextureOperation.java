/*
 * A blend item that can be hidden from the menus.
 */
package app.blend.item;

/**
 * An effect applied to the photo's texture; hidden ones are left out of the menus.
 */
public interface TextureOperation extends BlendItem {
    boolean isHidden();
}
