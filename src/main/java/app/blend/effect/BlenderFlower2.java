/*
 * Blender whose GLSL snippet draws a petal-edged disc around ptX, ptY, with the source inside, the
 * destination outside, and a fixed-width soft edge between them.
 */
package app.blend.effect;

public class BlenderFlower2 extends BlenderBase {

    public BlenderFlower2() {
        // The default blurAmount is 0.25 here, not the base class's 0.05.
        blurAmount = 0.25f;
        blenderName="BlenderFlower2";
    }

    @Override
    public String getShaderCode() {
        // The edge radius is 0.3 plus sin(2*num*angle)/24, so blurV sets the petal count: blurV
        // 0.12 gives floor(2.4)+1 = 3 and 6 bumps; the band is always 0.06 wide, so blurV does not
        // soften it.
        return "float r= sqrt((s-ptX)*(s-ptX) + (t-ptY)*(t-ptY));\n" +
                "float angle = atan((t-ptY), (s-ptX));\n" +
                "float num=floor(blurV/0.05)+1.0;\n" +
                "float absV= r - (sin(num*2.0*angle)/24.0+0.3);\n" +
                "float delta=0.03;\n" +
                "if(absV< -delta){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(absV < delta){\n" +
                " \tfloat param= (absV+delta)/(2.0*delta);\n" +
                " \ttexel= mix(srcTexel, desTexel, param);\n" +
                "     texel= mix(vec3(1.0,1.0,1.0), texel,  alpha);\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}";
    }
}
