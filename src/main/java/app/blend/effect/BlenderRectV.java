/*
 * Vertical counterpart of BlenderRectH: coordMode blurs columns far from the horizontal centre,
 * and the default mode shows destination texels in a band around ptX with soft 0.06-wide edges.
 */
package app.blend.effect;

public class BlenderRectV extends BlenderBase {

    public  BlenderRectV(){
        blenderName = "BlenderRectV";
    }

    @Override
    public  String getShaderCode(){

        // Columns more than 0.3 from s = 0.5 are replaced by blurPixel(), while the middle columns
        // keep the sampled texel, passed through effect() only when withEffect is set.
        if(coordMode) return
                "float absV= abs(textureCoordinate.s-0.5);\n" +
                        "texel = texture2D(inputImageTexture,vec2(coordX,coordY)).rgb;\n"+
                        "if(absV > 0.3){texel=blurPixel();}\n"+
                        "else{"+(withEffect? "texel=effect(texel);":"")+" }\n";

        // The band's half-width is 0.1 plus blurV/2; for ptX 0.5 and blurV 0.1 the cut-offs are
        // 0.32, 0.38, 0.62 and 0.68, so s 0.65 gives param 0.5 and an even mix on the right edge;
        // the chain relies on v1 < v2 < v3 < v4.
        return "float v1= ptX-0.1-blurV/2.0-0.03;\n" +
                "float v2=ptX-0.1-blurV/2.0+0.03;\n" +
                "float v3=ptX+0.1+blurV/2.0-0.03;\n" +
                "float v4=ptX+0.1+blurV/2.0+0.03;\n" +
                "if(s<v1){texel=srcTexel;}\n" +
                "else if(s<v2){   float param= (s-v1)/0.06;\n" +
                "   texel=mix(srcTexel, desTexel, param);\n" +
                "}\n" +
                "else if(s<v3){texel=desTexel; }\n" +
                "else if(s<v4){   float param= (s-v3)/0.06;\n" +
                "   texel=mix(srcTexel, desTexel, 1.0-param);\n" +
                "}\n" +
                "else{texel=srcTexel;}\n";
    }

}
