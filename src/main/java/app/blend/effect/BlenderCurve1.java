/*
 * Blender whose GLSL snippet splits the image along a cosine-shaped curve through ptX, ptY, with a
 * soft band whose width grows with blurV.
 */
package app.blend.effect;

public class BlenderCurve1 extends BlenderBase{

    public BlenderCurve1(){
        blenderName="BlenderCurve1";
    }

    @Override
    public String getShaderCode(){
        // The boundary is where t-ptY equals -cos((s-ptX)*10)/10; below -delta the pixel is
        // srcTexel, above delta desTexel, and between, e.g. absV 0 gives param 0.5, then alpha 1
        // keeps the mix while lower alpha fades it toward white.
        return " float absV = cos((s-ptX)*10.0) + (t-ptY)*10.0 ;\n" +
                "float delta=blurV*2.0;\n" +
                "if(absV< -delta){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(absV < delta){\n" +
                " \tfloat param= (absV+delta)/(2.0*delta);\n" +
                " \ttexel= mix(srcTexel, desTexel, param);\n" +
                "     texel= mix(vec3(1.0,1.0,1.0), texel,  alpha);\n"+
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}";
    }
}
