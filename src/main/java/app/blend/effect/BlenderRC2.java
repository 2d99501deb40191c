/*
 * Blender for a circular split that emits one of two GLSL snippets: coordMode centres a ring
 * layout on the texture with a blurred outside, while the default mode places a soft-edged disc of
 * destination texels at ptX, ptY.
 */
package app.blend.effect;

public class BlenderRC2 extends BlenderBase {

    public BlenderRC2() {
        blenderName="BlenderRC2";
    }

    @Override
    public String getShaderCode() {
        // Outside radius 0.35 the sample is replaced by blurPixel(); inside 0.25, coordinates are
        // scaled by 1.43 about the centre, so a point 0.25 out samples about 0.36 out; between,
        // param falls from 1 to 0, e.g. radius 0.3 gives 0.5, and withEffect adds effect() to the
        // inner texels.
        if(coordMode) return
        " float radius=length(textureCoordinate-0.5);\n" +
                " if(radius>0.35){texel = texture2D(inputImageTexture, vec2(coordX,coordY)).rgb; texel=blurPixel();}\n" +
                "else if(radius<0.25){texel = texture2D(inputImageTexture, vec2((coordX-0.5)*1.43+0.5, (coordY-0.5)*1.43+0.5)).rgb; "+
                (withEffect? "texel=effect(texel);":"")+" }\n" +
                "else {"+
                "       vec3 srcTexel=texture2D(inputImageTexture, vec2(coordX,coordY)).rgb; "+
                "       vec3 desTexel=texture2D(inputImageTexture, vec2((coordX-0.5)*1.43+0.5, (coordY-0.5)*1.43+0.5)).rgb;"+
                (withEffect? "desTexel=effect(desTexel);":"")+
                "       float param= 1.0 - (radius-0.25)/0.1; "+
                "       texel= mix(srcTexel,desTexel,param); "+
                "}\n";

        // The disc grows with blurV: for blurV 0.05, radius under 0.3 is desTexel, over 0.35 is
        // srcTexel, and radius 0.325 gives param 0.5; only that 0.05-wide band is faded toward
        // white by alpha.
        return " float radius=length(textureCoordinate-vec2(ptX,ptY));\n" +
                " if(radius>0.3+blurV){texel = srcTexel; }\n" +
                "else if(radius<0.25+blurV){       texel = desTexel;  }\n" +
                "else {       float param= 1.0 - (radius-0.25-blurV)/0.05;        texel= mix(srcTexel,desTexel,param);      texel= mix(vec3(1.0,1.0,1.0), texel,  alpha);\n" +
                "}\n";
    }

}
