/*
 * Same soft-edged cosine split as BlenderCurve1, with the s and t axes swapped so the wave runs
 * along t.
 */
package app.blend.effect;

public class BlenderCurve2 extends BlenderBase{

    public BlenderCurve2(){
        blenderName="BlenderCurve2";
    }

    @Override
    public String getShaderCode(){
        // Here the boundary is where s-ptX equals -cos((t-ptY)*10)/10; below -delta it is
        // srcTexel, above delta desTexel, and absV 0 gives param 0.5 before alpha fades the band
        // toward white.
        return " float absV = cos((t-ptY)*10.0) + (s-ptX)*10.0 ;\n" +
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
