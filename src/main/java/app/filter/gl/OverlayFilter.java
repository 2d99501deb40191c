/*
 * Fills its area in one of three modes chosen by param: 0 draws a solid colour, 0.5 draws the
 * source image inside a sub-rectangle with optional flips, and 1 tiles a pattern four times.
 * setColor switches to colour mode. setSources picks 0.5 or 1 from the first item after the base
 * class has handled the sources. applyUniforms binds the textures and pushes the mode, colour,
 * flips and rectangle to the shader.
 */
package app.filter.gl;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.blend.source.EditableOverlay;
import app.blend.item.BlendItem;
import app.blend.item.asset.PatternSource;

public class OverlayFilter extends EditableOverlay {
    /**
     * A rectangle in texture space that this filter owns, reused by setRect and resetRect. The
     * shader uses its right and bottom as width and height scales.
     */
    private RectF rect;
    protected float param;
    private float red, green, blue;
    public OverlayFilter() {
        super("", -1, 0, 1);
        this.zoomEnabled = false;
        this.rotationEnabled = false;
        this.panEnabled = false;
        setColor(Color.GRAY);
        param = 0f;
        rect = new RectF(0, 0, 1, 1);
    }
    public void setRect(RectF rect) {
        // The fields are copied, so later changes to the caller's RectF do not affect this filter.
        this.rect.left = rect.left;
        this.rect.top = rect.top;
        this.rect.right = rect.right;
        this.rect.bottom = rect.bottom;
    }
    protected void updateParam(BlendItem... blendItems) {
        // A null or empty list leaves param unchanged.
        if(blendItems!=null && blendItems.length>0) {
            if(blendItems[0] instanceof PatternSource) {
                param=1f;
            }else{
                param=0.5f;
            }
        }
    }
    public void setColor(int color) {
        // Each component is divided by 256, so Color.GRAY (136 per channel) gives 0.53125 and 255
        // gives about 0.996.
        this.blue = color & 0xff;
        this.green = (color >> 8) & 0xff;
        this.red = (color >> 16) & 0xff;
        this.red /= 256;
        this.green /= 256;
        this.blue /= 256;
        // Picking a colour always returns to solid-colour mode, replacing any mode set by
        // setSources.
        param = 0f;
    }
    @Override
    protected void applyUniforms() {
        if(textureId!=-1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
        }
        // Extra textures are skipped in colour mode. Otherwise each one is bound to the unit given
        // by its key and the sampler is pointed at that unit, so with several entries the last one
        // wins.
        if(extraTextures.size()>0 && param!=0f) {
            for(int i=0;i<extraTextures.size();i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + extraTextures.keyAt(i));
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, extraTextures.valueAt(i));
                GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), extraTextures.keyAt(i));
            }
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "param"), param);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(programId, "color"), red, green, blue);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipH"), flipX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipV"), flipY);
        // Sent as (left, top, right, bottom). With (0.25, 0.25, 0.5, 0.5), image mode maps s=0.5
        // to 0.25+0.5*0.5=0.5.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "rectf"), rect.left, rect.top, rect.right, rect.bottom);
    }
    public void resetRect() {
        rect.left=0;
        rect.top=0;
        rect.bottom=1;
        rect.right=1;
    }
    @Override
    protected String getFragmentShader() {
        // The mode is matched by exact float equality, so a param other than 0, 0.5 or 1 takes no
        // branch. The tiling branch applies no flips.
        return "precision mediump float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform float param;\n" +
                " uniform vec3 color;\n" +
                " uniform float flipH;\n" +
                " uniform float flipV;\n" +
                " uniform vec4 rectf;\n" +
                " void main() { \n" +
                "     if(param==0.0){ gl_FragColor = vec4(color, 1.0); }\n" +
                "     else if(param==0.5){ " +
                "         float xx=mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n" +
                "         float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n" +
                "\t        float coordX= rectf.x + xx*rectf.z;\n" +
                "\t        float coordY= rectf.y + yy*rectf.w;\n" +
                "         gl_FragColor = texture2D(inputImageTexture,vec2(coordX, coordY)); " +
                "      }\n" +
                "     else if(param==1.0){ " +
                "\t        float coordX= rectf.x + textureCoordinate.s*rectf.z;\n" +
                "\t        float coordY= rectf.y + textureCoordinate.t*rectf.w;\n" +
                "         gl_FragColor = texture2D(inputImageTexture, fract(vec2(coordX, coordY)*4.0)); " +
                "       }\n" +
                "}\n";
    }
    public void setParam(float param) {
        this.param=param;
    }
    @Override
    public void setSources(BlendItem... blendItems) {
        super.setSources(blendItems);
        updateParam(blendItems);
    }
}
