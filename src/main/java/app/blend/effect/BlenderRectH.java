/*
 * Blender for a horizontal band: coordMode blurs rows far from the vertical centre, while the
 * default mode shows destination texels in a band around ptY with soft 0.06-wide edges.
 */
package app.blend.effect;

public class BlenderRectH extends BlenderBase {

    public  BlenderRectH(){
        blenderName = "BlenderRectH";
    }

    @Override
    public  String getShaderCode(){
        // Rows more than 0.3 from t = 0.5 get blurPixel(), and the middle rows keep the sampled
        // texel, passed through effect() only when withEffect is set.
        if(coordMode) return
            "float absV= abs(textureCoordinate.t-0.5);\n" +
            "texel = texture2D(inputImageTexture,vec2(coordX,coordY)).rgb;\n"+
            "if(absV > 0.3){texel=blurPixel();}\n"+
            "else{"+(withEffect? "texel=effect(texel);":"")+" }\n";

        // The band's half-width is 0.1 plus blurV/2; for ptY 0.5 and blurV 0, v1..v4 are 0.37,
        // 0.43, 0.57 and 0.63, so t 0.40 gives param 0.5 on the lower edge; the four cut-offs must
        // stay ascending for the if chain to hold.
        return  "float v1= ptY-0.1-blurV/2.0-0.03;\n" +
                "float v2=ptY-0.1-blurV/2.0+0.03;\n" +
                "float v3=ptY+0.1+blurV/2.0-0.03;\n" +
                "float v4=ptY+0.1+blurV/2.0+0.03;\n" +
                "if(t<v1){texel=srcTexel;}\n" +
                "else if(t<v2){   float param= (t-v1)/0.06;\n" +
                "   texel=mix(srcTexel, desTexel, param);\n" +
                "}\n" +
                "else if(t<v3){texel=desTexel; }\n" +
                "else if(t<v4){   float param= (t-v3)/0.06;\n" +
                "   texel=mix(srcTexel, desTexel, 1.0-param);\n" +
                "}\n" +
                "else{texel=srcTexel;}\n";
    }

}
