/*
 * Classifies a GL renderer name by looking for known software-renderer names inside it.
 */
package com.velsavex.corephoto.support;

/**
 * Tells which GL renderers can draw the heavier effects.
 */
public class RendererSupport {
    private static final String[] SOFTWARE_RENDERERS = {"SwiftShader", "llvmpipe", "softpipe"};

    /**
     * False for a software renderer; an unknown one (empty name) is taken as able.
     */
    public static boolean supportsRenderer(String renderer) {
        for (String name : SOFTWARE_RENDERERS) {
            // The test is a case-sensitive substring match, so any name with llvmpipe anywhere in
            // it is refused. The renderer must not be null.
            if (renderer.contains(name)) {
                return false;
            }
        }
        return true;
    }
}
