/*
 * Blender whose GLSL snippet places a diamond of destination texels at ptX, ptY, measuring
 * distance as the sum of the absolute offsets.
 */
package app.blend.effect;

public class BlenderRP2 extends BlenderBase {

    public BlenderRP2() {
        blenderName="BlenderRP2";
        blurAmount=0.1f;
    }

    @Override
    public String getShaderCode() {
        // For blurV 0.1 the diamond is solid below absV 0.35 and ends at 0.4; absV 0.375 gives
        // param 0.5, and here alpha fades the solid interior toward white while the band itself is
        // left unfaded.
        return "float absV= abs(textureCoordinate.s-ptX) + abs(textureCoordinate.t-ptY);\n" +
                "if(absV>0.3+blurV){texel=srcTexel;}\n" +
                "else if(absV<0.25+blurV){      texel=desTexel;     texel= mix(vec3(1.0,1.0,1.0), texel,  alpha);\n }\n" +
                "else{    float param= 1.0 - (absV-0.25-blurV)/0.05;     texel= mix(srcTexel,desTexel,param); }\n";
    }

}
