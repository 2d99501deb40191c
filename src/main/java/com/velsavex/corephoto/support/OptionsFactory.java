/*
 * Builds the option lists the editors show. Colour effects are Effect objects whose shader code
 * edits texel, with swatch thumbnails drawn once on demand. Blur backgrounds, asset textures and
 * shape masks come from numbered or listed assets, and the aspect ratios are fixed.
 * adjustResolution then fits the GL view inside its container at a chosen ratio.
 */
package com.velsavex.corephoto.support;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import app.blend.item.BlendItem;
import app.blend.item.ImageOverlay;
import app.blend.item.TextureOperation;
import app.blend.item.asset.AssetBlendItem;
import app.blend.item.blur.BlurBackgroundItem;
import app.filter.shape.ShapeImage;
import editor.gl.BaseGLSV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The items the editors offer: effects, textures, aspect ratios and shapes.
 */
public class OptionsFactory {
    private static final String TEXTURES = "textures/patterns";
    /**
     * Blur backgrounds take indices 0 to BLUR_BACKGROUNDS - 1.
     */
    private static final int BLUR_BACKGROUNDS = 4;

    /**
     * An effect: shader code that changes the photo's colour (texel). Hidden ones are never a
     * random pick.
     */
    private static class Effect implements TextureOperation {
        private final String name;
        private final String shaderCode;
        /**
         * An ARGB colour that fills the thumbnail.
         */
        private final int swatch;
        private final boolean hidden;
        private Bitmap thumbnail;

        Effect(String name, String shaderCode, int swatch, boolean hidden) {
            this.name = name;
            this.shaderCode = shaderCode;
            this.swatch = swatch;
            this.hidden = hidden;
        }

        @Override
        public boolean isHidden() {
            return hidden;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public Bitmap getThumbnail() {
            // The bitmap is made on the first call and reused after that, so each Effect owns one
            // 48 x 48 thumbnail; RGB_565 drops the swatch's alpha.
            if (thumbnail == null) {
                thumbnail = Bitmap.createBitmap(48, 48, Bitmap.Config.RGB_565);
                thumbnail.eraseColor(swatch);
            }
            return thumbnail;
        }

        @Override
        public String getThumbnailPath() {
            return null;
        }

        @Override
        public String[] getTexturePaths() {
            // An effect needs no texture files, only its shader code.
            return new String[0];
        }

        @Override
        public int getSortOrder() {
            return 0;
        }

        @Override
        public String getShaderCode() {
            return shaderCode;
        }
    }

    /**
     * The effects, the unchanged photo first; withHidden adds the hidden ones, withBlur those that
     * blur, which a weak renderer can't draw in time.
     */
    public static List<BlendItem> createEffects(boolean withHidden, boolean withBlur) {
        // Original has no shader code. Grey uses the Rec. 601 luma weights and Sepia a fixed
        // colour matrix; Warm and Cool scale red and blue against each other, clamped back to
        // 0..1.
        List<BlendItem> effects = new ArrayList<>(Arrays.asList(
                new Effect("Original", null, 0xFFE0E0E0, false),
                new Effect("Grey", "texel = vec3(dot(texel, vec3(0.299, 0.587, 0.114)));", 0xFF808080, false),
                new Effect("Sepia", "texel = vec3(dot(texel, vec3(0.393, 0.769, 0.189)), dot(texel, vec3(0.349, 0.686, 0.168)), dot(texel, vec3(0.272, 0.534, 0.131)));", 0xFFA0785A, false),
                new Effect("Warm", "texel = clamp(texel * vec3(1.1, 1.0, 0.85), 0.0, 1.0);", 0xFFFFB74D, false),
                new Effect("Cool", "texel = clamp(texel * vec3(0.85, 1.0, 1.15), 0.0, 1.0);", 0xFF64B5F6, false)));
        if (withBlur) {
            // Soft blends texel 60% of the way toward desTexel.
            effects.add(new Effect("Soft", "texel = mix(texel, desTexel, 0.6);", 0xFFF8BBD0, false));
        }
        if (withHidden) {
            // Negative inverts each channel and is the only hidden effect.
            effects.add(new Effect("Negative", "texel = vec3(1.0) - texel;", 0xFF212121, true));
        }
        return effects;
    }

    /**
     * The built-in blur backgrounds, numbered as their textures/blurbg assets.
     */
    public static List<BlendItem> createNumberedItems() {
        List<BlendItem> items = new ArrayList<>();
        for (int i = 0; i < BLUR_BACKGROUNDS; i++) {
            items.add(new BlurBackgroundItem(i));
        }
        return items;
    }

    /**
     * The pattern textures, one an asset under textures/patterns.
     */
    public static List<BlendItem> createTextures(AssetManager assets) {
        List<BlendItem> textures = new ArrayList<>();
        try {
            // Each asset name under the folder becomes one item with its full asset path. An
            // IOException is only printed, and the items added so far are returned.
            for (String name : assets.list(TEXTURES)) {
                textures.add(new AssetBlendItem(TEXTURES + "/" + name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textures;
    }

    /**
     * The aspect ratios (width / height) the picture may take, square first.
     */
    public static List<BlendItem> createAspectRatios() {
        // Each ratio is width over height, so 9:16 is 0.5625 and 16:9 is about 1.78.
        return new ArrayList<>(Arrays.asList(new ImageOverlay("1:1", 1f), new ImageOverlay("4:5", 0.8f),
                new ImageOverlay("3:4", 0.75f), new ImageOverlay("9:16", 9f / 16), new ImageOverlay("4:3", 4f / 3),
                new ImageOverlay("16:9", 16f / 9)));
    }

    /**
     * count shape masks under thumbs/shapes/dir, numbered from start.
     */
    public static List<BlendItem> createSeries(String dir, int count, int start, boolean invert) {
        List<BlendItem> shapes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The mask takes unit 2, past the photo's and the pattern's.
            shapes.add(new ShapeImage(dir, start + i, 2, invert));
        }
        return shapes;
    }

    /**
     * Sizes view to the largest rectangle of width / height whRatio that the container holds.
     */
    public static void adjustResolution(ViewGroup container, float whRatio, BaseGLSV view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = container.getWidth();
        int height = container.getHeight();
        // Nothing happens until the container has a size and the view has layout params, e.g.
        // before the first layout pass.
        if (params == null || width == 0 || height == 0) {
            return;
        }
        // A container wider than the ratio keeps its height and is narrowed; otherwise it keeps
        // its width. E.g. 1080 x 1920 gives 1080 x 1080 at 1:1 and 1080 x 607 at 16:9.
        if (width > height * whRatio) {
            width = (int) (height * whRatio);
        } else {
            height = (int) (width / whRatio);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
