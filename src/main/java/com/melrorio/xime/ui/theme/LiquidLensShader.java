/*
 * Lazily builds one lens RuntimeShader and one empty placeholder gradient, both shared by every
 * caller through static fields. A draw binds the image state with bindImage or bindNoImage, then
 * geometry and material with bind. The shader object is shared, so its uniforms keep whatever the
 * last caller set, and each draw must rebind both before use. getShared returns null when shader
 * creation threw.
 */
package com.melrorio.xime.ui.theme;

import android.graphics.RuntimeShader;
import android.graphics.Shader;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Holds the shared liquid-glass lens shader and binds its uniforms.
 */
public abstract class LiquidLensShader {

    public static final Lazy shared$delegate = LazyKt.lazy(new LiquidShaderSupplier(0));

    public static RuntimeShader getShared() {
        return (RuntimeShader) shared$delegate.getValue();
    }

    public static final Lazy empty$delegate = LazyKt.lazy(new LiquidShaderSupplier(4));

    /**
     * Puts the empty gradient in the image slot so no earlier caller's image stays bound; hasImage
     * 0 makes the shader skip its refraction branch and draw only highlight and shade.
     */
    public static void bindNoImage(RuntimeShader shader) {
        shader.setInputShader("image", (Shader) empty$delegate.getValue());
        shader.setFloatUniform("hasImage", 0.0f);
        shader.setFloatUniform("imageOrigin", 0.0f, 0.0f);
        shader.setFloatUniform("pixelsPerUnit", 1.0f, 1.0f);
    }

    public static void bindImage(
            RuntimeShader shader,
            Shader image,
            float originX,
            float originY,
            float pixelsPerUnitX,
            float pixelsPerUnitY) {
        shader.setInputShader("image", image);
        shader.setFloatUniform("hasImage", 1.0f);
        shader.setFloatUniform("imageOrigin", originX, originY);
        shader.setFloatUniform("pixelsPerUnit", pixelsPerUnitX, pixelsPerUnitY);
    }

    public static void bind(
            RuntimeShader shader,
            LiquidLens resolved,
            float lensWidth,
            float lensHeight,
            float radius,
            float unit,
            float shade,
            float intensity) {
        shader.setFloatUniform("iSize", lensWidth, lensHeight);
        shader.setFloatUniform("radius", radius);
        // Widths named in dp are multiplied by unit, e.g. bevelDp 12 at unit 2.5 gives 30.
        shader.setFloatUniform("bevel", resolved.bevelDp * unit);
        shader.setFloatUniform("bend", resolved.bendDp * unit);
        shader.setFloatUniform("spread", resolved.spread);
        shader.setFloatUniform("visibility", resolved.visibility);
        shader.setFloatUniform("saturation", resolved.saturation);
        // Specular and back light scale with intensity but are capped at 1, so specular 0.6 at
        // intensity 2 gives 1.0; glow is not capped here, since the shader clamps the summed
        // highlight.
        float specular = resolved.specular * intensity;
        if (specular > 1.0f) specular = 1.0f;
        shader.setFloatUniform("specular", specular);
        float backLight = resolved.backLight * intensity;
        if (backLight > 1.0f) backLight = 1.0f;
        shader.setFloatUniform("backLight", backLight);
        shader.setFloatUniform("specularWidth", resolved.specularWidthDp * unit);
        shader.setFloatUniform("glow", resolved.glow * intensity);
        shader.setFloatUniform("shade", shade);
    }
}
