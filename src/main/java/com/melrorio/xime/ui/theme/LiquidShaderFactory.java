/*
 * Compiles the two liquid-glass AGSL programs into RuntimeShader instances and wraps two newer
 * text constructors. Both programs compute each pixel's signed distance d to a rounded rectangle
 * of size iSize, negative inside, with the radius capped at half the shorter side. They draw only
 * a band just inside the edge, sampling the bound image along the edge normal to fake refraction.
 * Each call builds a new shader; caching happens in the lazy holders that call these.
 */
package com.melrorio.xime.ui.theme;

import android.graphics.RuntimeShader;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.inputmethod.SurroundingText;
import android.view.inputmethod.TextSnapshot;

/**
 * Creates the liquid-glass runtime shaders and a few other objects from newer Android APIs.
 */
public abstract class LiquidShaderFactory {
    /** Does nothing; called before a shader is created. */
    public static void initialize() {}

    /** Creates the refraction shader. */
    public static RuntimeShader createRefractionShader() {
        // Pixels with d above 0.5 or deeper than bevel return transparent, so only a bevel-wide
        // rim draws over the unbent centre. e rises from 0 at the band's inner edge to 1 at the
        // rim, and the sample moves against the normal by strength times e cubed: with bevel 10
        // and strength 8, a pixel at d -5 has e 0.5 and shifts 1 unit, while one at the rim shifts
        // 8. Green and blue sample 1+spread and 1+2*spread times farther than red for fringing;
        // colour is capped at the smallest alpha, then faded by e and a one-pixel edge ramp.
        return new RuntimeShader(
            "\n" +
            "        uniform shader image;\n" +
            "        uniform float2 iSize;\n" +
            "        uniform float radius;\n" +
            "        uniform float bevel;\n" +
            "        uniform float strength;\n" +
            "        uniform float spread;\n" +
            "        uniform float2 imageOrigin;\n" +
            "        uniform float2 pixelsPerUnit;\n" +
            "        half4 main(float2 p) {\n" +
            "            float2 c = iSize * 0.5;\n" +
            "            float r = min(radius, min(c.x, c.y));\n" +
            "            float2 rel = p - c;\n" +
            "            float2 q = abs(rel) - c + r;\n" +
            "            float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;\n" +
            "            // The unbent centre already contains the actual backdrop, including slide crossfades.\n" +
            "            if (d > 0.5 || d <= -bevel) return half4(0.0);\n" +
            "            float2 g = (q.x > 0.0 && q.y > 0.0) ? normalize(q) : ((q.x > q.y) ? float2(1.0, 0.0) : float2(0.0, 1.0));\n" +
            "            float2 n = g * sign(rel);\n" +
            "            float e = 1.0 - clamp(-d / bevel, 0.0, 1.0);\n" +
            "            float2 uv = (p - imageOrigin) * pixelsPerUnit;\n" +
            "            float2 off = -n * (strength * e * e * e) * pixelsPerUnit;\n" +
            "            half4 red = image.eval(uv + off);\n" +
            "            half4 green = image.eval(uv + off * (1.0 + spread));\n" +
            "            half4 blue = image.eval(uv + off * (1.0 + 2.0 * spread));\n" +
            "            half coverage = min(red.a, min(green.a, blue.a));\n" +
            "            return half4(min(half3(red.r, green.g, blue.b), half3(coverage)), coverage)\n" +
            "                * half(e * clamp(0.5 - d, 0.0, 1.0));\n" +
            "        }\n" +
            "    ");
    }

    /** Creates the lens shader. */
    public static RuntimeShader createLensShader() {
        // Band width b is bevel capped at 0.8 of the half size; pixels past both b and six
        // specular widths return early. With an image, displacement follows a circle,
        // bend*(1-sqrt(1-e*e)): e 0.6 gives 0.2*bend, and the rim gives full bend. Five taps along
        // the offset feed red, green and blue with weights summing to 1 each. Saturation scales
        // distance from Rec. 709 luma, and visibility times a smoothstep of e fades it in. The
        // highlight favours up-left normals, decays as exp(-inner/specularWidth), about 0.37 one
        // width in, and blends toward white; shade darkens the opposite side.
        return new RuntimeShader(
            "\n" +
            "        uniform shader image;\n" +
            "        uniform float hasImage;\n" +
            "        uniform float2 iSize;\n" +
            "        uniform float radius;\n" +
            "        uniform float bevel;\n" +
            "        uniform float bend;\n" +
            "        uniform float spread;\n" +
            "        uniform float visibility;\n" +
            "        uniform float saturation;\n" +
            "        uniform float specular;\n" +
            "        uniform float backLight;\n" +
            "        uniform float specularWidth;\n" +
            "        uniform float glow;\n" +
            "        uniform float shade;\n" +
            "        uniform float2 imageOrigin;\n" +
            "        uniform float2 pixelsPerUnit;\n" +
            "        half4 main(float2 p) {\n" +
            "            float2 c = iSize * 0.5;\n" +
            "            float r = min(radius, min(c.x, c.y));\n" +
            "            float2 rel = p - c;\n" +
            "            float2 q = abs(rel) - c + r;\n" +
            "            float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;\n" +
            "            if (d > 0.5) return half4(0.0);\n" +
            "            float inner = max(-d, 0.0);\n" +
            "            float b = min(bevel, min(c.x, c.y) * 0.8);\n" +
            "            // Inside the band and past the highlight's falloff nothing is drawn: the cap fill shows as is.\n" +
            "            if (inner >= b && inner >= specularWidth * 6.0) return half4(0.0);\n" +
            "            float2 g = (q.x > 0.0 && q.y > 0.0) ? normalize(q) : ((q.x > q.y) ? float2(1.0, 0.0) : float2(0.0, 1.0));\n" +
            "            float2 n = g * sign(rel);\n" +
            "            float cov = clamp(0.5 - d, 0.0, 1.0);\n" +
            "            float e = 1.0 - clamp(inner / b, 0.0, 1.0);\n" +
            "            float3 color = float3(0.0);\n" +
            "            float alpha = 0.0;\n" +
            "            if (hasImage > 0.5 && inner < b) {\n" +
            "                // Circular lens profile: flat inside, steepest at the rim. Sample outward, so what lies\n" +
            "                // just outside the key bends into its rim. Red bends least, blue most.\n" +
            "                float disp = bend * (1.0 - sqrt(max(1.0 - e * e, 0.0)));\n" +
            "                float2 uv = (p - imageOrigin) * pixelsPerUnit;\n" +
            "                float2 off = n * disp * pixelsPerUnit;\n" +
            "                float4 t0 = float4(image.eval(uv + off * (1.0 - spread)));\n" +
            "                float4 t1 = float4(image.eval(uv + off * (1.0 - 0.5 * spread)));\n" +
            "                float4 t2 = float4(image.eval(uv + off));\n" +
            "                float4 t3 = float4(image.eval(uv + off * (1.0 + 0.5 * spread)));\n" +
            "                float4 t4 = float4(image.eval(uv + off * (1.0 + spread)));\n" +
            "                float3 rgb = float3(\n" +
            "                    0.40 * t0.r + 0.35 * t1.r + 0.25 * t2.r,\n" +
            "                    0.25 * t1.g + 0.50 * t2.g + 0.25 * t3.g,\n" +
            "                    0.25 * t2.b + 0.35 * t3.b + 0.40 * t4.b);\n" +
            "                float cover = min(min(t0.a, t1.a), min(min(t2.a, t3.a), t4.a));\n" +
            "                float lum = dot(rgb, float3(0.2126, 0.7152, 0.0722));\n" +
            "                rgb = clamp(lum + (rgb - lum) * saturation, 0.0, 1.0);\n" +
            "                rgb = min(rgb, float3(cover));\n" +
            "                float s = visibility * e * e * (3.0 - 2.0 * e);\n" +
            "                color = rgb * s;\n" +
            "                alpha = cover * s;\n" +
            "            }\n" +
            "            // Highlight along the rim, light from the top left; a weaker return on the bottom right.\n" +
            "            float dl = dot(n, float2(-0.70710678, -0.70710678));\n" +
            "            float edge = exp(-inner / specularWidth);\n" +
            "            float sp = (specular * pow(max(dl, 0.0), 1.5) + backLight * pow(max(-dl, 0.0), 1.5)) * edge;\n" +
            "            if (inner < b) sp += glow * max(dl, 0.0) * e * e * e;\n" +
            "            sp = clamp(sp, 0.0, 1.0);\n" +
            "            color = color * (1.0 - sp) + float3(sp);\n" +
            "            alpha = alpha * (1.0 - sp) + sp;\n" +
            "            if (shade > 0.0) {\n" +
            "                float sh = shade * pow(max(-dl, 0.0), 1.5) * exp(-max(inner - specularWidth, 0.0) / (specularWidth * 1.5));\n" +
            "                color = color * (1.0 - sh);\n" +
            "                alpha = alpha * (1.0 - sh) + sh;\n" +
            "            }\n" +
            "            return half4(half3(color), half(alpha)) * half(cov);\n" +
            "        }\n" +
            "    ");
    }

    /**
     * Passes its arguments unchanged to the TextSnapshot constructor, which exists only from API
     * 33.
     */
    public static TextSnapshot createTextSnapshot(
            SurroundingText surroundingText,
            int startReportedCharIndex,
            int selectionStart,
            int selectionEnd) {
        return new TextSnapshot(surroundingText, startReportedCharIndex, selectionStart, selectionEnd);
    }

    public static BoringLayout createBoringLayout(
            CharSequence text,
            TextPaint paint,
            int outerWidth,
            Layout.Alignment align,
            BoringLayout.Metrics metrics,
            boolean includePad,
            TextUtils.TruncateAt ellipsize,
            int ellipsizedWidth) {
        // Fixes line spacing at multiplier 1 with no extra; the final true turns on fallback line
        // spacing in this constructor form, which exists only from API 33.
        return new BoringLayout(text, paint, outerWidth, align, 1f, 0f, metrics, includePad, ellipsize, ellipsizedWidth, true);
    }
}
