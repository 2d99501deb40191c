/*
 * Blender for a square split, measuring distance as the larger absolute offset, that emits a
 * centred coordMode snippet with a blurred outer frame or a soft-edged square of destination
 * texels at ptX, ptY.
 */
package app.blend.effect;

public class BlenderRR2 extends BlenderBase {

    public BlenderRR2() {
        blenderName="BlenderRR2";
    }

    @Override
    public String getShaderCode() {
        // Beyond 0.35 from the centre the pixel is replaced by blurPixel(); inside 0.25,
        // coordinates are doubled about the centre, so a point 0.2 out samples 0.4 out; between,
        // param falls from 1 at 0.25 to 0 at 0.35, e.g. 0.3 gives 0.5, and withEffect adds
        // effect() to the inner texels.
        if(coordMode)  return
                "float absV= max(abs(textureCoordinate.s-0.5),abs(textureCoordinate.t-0.5));\n" +
                " if(absV>0.35){texel = texture2D(inputImageTexture, vec2(coordX,coordY)).rgb; texel=blurPixel();}\n" +
                " else if(absV<0.25){texel = texture2D(inputImageTexture, vec2((coordX-0.5)*2.0+0.5,(coordY-0.5)*2.0+0.5)).rgb; "+
                (withEffect?"texel=effect(texel);":"")+" }\n" +
                " else{"+
                "       float param= 1.0 - (absV-0.25)/0.1; "+
                "       vec3 srcTexel = texture2D(inputImageTexture, vec2(coordX,coordY)).rgb;"+
                "       vec3 desTexel=  texture2D(inputImageTexture, vec2((coordX-0.5)*2.0+0.5,(coordY-0.5)*2.0+0.5)).rgb;"+
                (withEffect? "desTexel=effect(desTexel);":"")+
                "       texel= mix(srcTexel,desTexel,param); "+
                " }\n";

        // For blurV 0.05 the square is solid destination below absV 0.3, where alpha fades it
        // toward white, and ends at 0.35; absV 0.325 gives param 0.5 in the unfaded band.
        return "float absV= max(abs(textureCoordinate.s-ptX),abs(textureCoordinate.t-ptY));\n" +
                "if(absV>0.3+blurV){texel=srcTexel;}\n" +
                "else if(absV<0.25+blurV){       texel=desTexel;     texel= mix(vec3(1.0,1.0,1.0), texel,  alpha);\n }\n" +
                "else{    float param= 1.0 - (absV-0.25-blurV)/0.05;     texel= mix(srcTexel,desTexel,param); }\n";
    }

}
