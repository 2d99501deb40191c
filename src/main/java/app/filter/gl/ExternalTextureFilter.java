/*
 * Draws a texture made elsewhere by taking the caller's texture id as its own.
 */
package app.filter.gl;

import app.blend.source.EditableOverlay;

public class ExternalTextureFilter extends EditableOverlay {
    public ExternalTextureFilter(int channel, int textureId) {
        super(null, 3, channel, 1);
        this.textureId = textureId;
    }
}
