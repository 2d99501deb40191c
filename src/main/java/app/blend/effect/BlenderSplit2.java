/*
 * Blender whose GLSL snippet makes a hard-edged parabolic split, showing destination texels
 * wherever absV is negative.
 */
package app.blend.effect;

public class BlenderSplit2 extends BlenderBase {

    public  BlenderSplit2(){
        // With this 0.45 default, a blurV of 0.45 makes the curvature factor (0.5-0.45)*100+1 = 6;
        // smaller blurV narrows the curve.
        blurAmount = 0.45f;
        blenderName = "BlenderSplit2";
    }


    @Override
    public  String getShaderCode(){
        return "float absV= (s-ptX)*(s-ptX)*((0.5-blurV)*100.0+1.0) + (t-0.5-ptY);\n" +
                "if(absV < 0.0){texel=desTexel;}\n" +
                "else{texel=srcTexel; }\n";
    }
}
