/*
 * Blender whose GLSL snippet splits the image along the two diagonals through ptX, ptY, keeping
 * the source where the horizontal offset is larger.
 */
package app.blend.effect;

public class BlenderSplit1 extends BlenderBase {

    public  BlenderSplit1(){
        blenderName = "BlenderSplit1";
    }

    @Override
    public  String getShaderCode(){
        // absV is the squared horizontal offset minus the squared vertical one, so the band is
        // ±blurV/10; for blurV 0.1, absV 0 gives param 0.5 and an even mix, and blurV 0 would make
        // param divide by zero.
        return  "float absV= (s-ptX)*(s-ptX) - (t-ptY)*(t-ptY);\n" +
                "if(absV> blurV/10.0){texel=srcTexel;}\n" +
                "else if(absV< -blurV/10.0){texel=desTexel; }\n" +
                "else{    float param= (absV+blurV/10.0)/(blurV/5.0);      texel= mix(srcTexel,desTexel,1.0-param);    //texel=vec3(1.0,1.0,1.0);\n" +
                "}\n";
    }

}
