/*
 * Builds frosted-glass Modifier chains for Compose: each public extension picks a fill, border,
 * haze style, tint and intensity, then passes them to one shared builder. That builder reads the
 * haze state from the composition and either blurs what lies behind through haze or paints a flat
 * fill. It then adds the shader highlight and a 0.6 dp border, all clipped to the shape. The
 * highlight comes from an AGSL shader that shades a band along a rounded-rectangle edge from its
 * signed distance field, and it is drawn only on API 33 and above.
 */
package com.jalranor.powtv_mobile.ui.theme

import android.graphics.RuntimeShader
import android.os.Build
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.hazeEffect

/**
 * 磨砂玻璃材质基元：[glassPanel] / [glassButton] / [glassCircle] / [glassButtonRed]。
 *
 * 模糊源由 [LocalHazeState] 提供；为空时改用半透明纯色填充。
 * API < 33 没有 RuntimeShader，[liquidGlassOverlay] 不绘制高光，只剩填充 + 边框。
 */

/** 强调红。 */
internal val PowAccentRed = Color(0xFFE50914)

/**
 * AGSL 液体玻璃 shader。
 *
 * 按圆角矩形 SDF 求边缘距离和法线，在边缘一圈叠加高光与阴影，
 * 顶部再加一层渐变光泽；输出为预乘 alpha 颜色。
 */
private const val LIQUID_GLASS_AGSL = """
uniform float2 size;
uniform float radius;
uniform float intensity;
layout(color) uniform half4 tint;

float sdRoundRect(float2 p, float2 b, float r) {
    float2 q = abs(p) - b + r;
    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;
}

half4 main(float2 coord) {
    float2 b = size * 0.5;
    float2 p = coord - b;
    float d = sdRoundRect(p, b, radius);
    float edge = -d;

    float2 g = normalize(float2(
        sdRoundRect(p + float2(1.0, 0.0), b, radius) - sdRoundRect(p - float2(1.0, 0.0), b, radius),
        sdRoundRect(p + float2(0.0, 1.0), b, radius) - sdRoundRect(p - float2(0.0, 1.0), b, radius)
    ) + float2(0.0, 1e-4));

    float2 lightDir = normalize(float2(-0.35, -1.0));

    float rim   = smoothstep(7.0, 0.0, edge);
    float topHi = pow(max(dot(g, lightDir), 0.0), 2.0) * rim;
    float botSh = max(dot(g, -lightDir), 0.0) * rim;
    float sheen = smoothstep(0.0, 0.6, 1.0 - coord.y / size.y) * 0.12;

    float3 col = float3(tint.rgb);
    float a = float(tint.a);

    col += topHi * 0.9;
    a   += topHi * 0.5;
    col += sheen;
    col -= botSh * 0.22;
    a   += botSh * 0.18;
    col += float3(rim * 0.03, 0.0, rim * 0.05);

    col = clamp(col, 0.0, 1.0);
    a   = clamp(a * intensity, 0.0, 1.0);
    return half4(half3(col * a), half(a));
}
"""

/** 当前页面的 haze 状态；未提供时为 null。 */
val LocalHazeState: ProvidableCompositionLocal<HazeState?> = compositionLocalOf { null }

/**
 * 统一 wrapper：有 hazeState 时用 haze 做背景模糊，否则用 [fill] 纯色填充；
 * 随后叠加 [liquidGlassOverlay] 和细边框。
 */
@Composable
private fun Modifier.glassMaterial(
    shape: Shape,
    fill: Color,
    border: Color,
    style: HazeStyle,
    tint: Color,
    intensity: Float,
): Modifier = run {
    // Reading the local here ties the result to whichever HazeState the nearest provider supplies;
    // when none is provided, the flat fill branch below is taken.
    val hazeState = LocalHazeState.current
    // 先按 shape 裁剪，让模糊和填充都不超出形状。
    val base = clip(shape)
        .let { if (hazeState != null) it.hazeEffect(hazeState, style) else it.background(fill, shape) }
    // The overlay comes after the clip and after the blur or fill in the chain, so its highlight
    // is clipped to the shape and painted over that backdrop; the border is added last.
    base.liquidGlassOverlay(shape = shape, tint = tint, intensity = intensity)
        .border(BorderStroke(0.6.dp, border), shape)
}

/**
 * 通用玻璃面板，默认形状为 [PowGlass.shapeLarge]。
 */
@Composable
fun Modifier.glassPanel(shape: Shape = PowGlass.shapeLarge): Modifier =
    glassMaterial(
        shape = shape,
        fill = PowGlass.fillSubtle,
        border = PowGlass.border,
        style = PowGlass.ultraStyle(),
        tint = Color.White.copy(alpha = 0.04f),
        intensity = 0.8f,
    )

/**
 * 玻璃按钮：常规填充 + 细白边 + 高光叠层。
 */
@Composable
fun Modifier.glassButton(shape: Shape = PowGlass.shape): Modifier =
    glassMaterial(
        shape = shape,
        fill = PowGlass.fillRegular,
        border = PowGlass.border,
        style = PowGlass.thinStyle(),
        tint = Color.White.copy(alpha = 0.06f),
        intensity = 1.0f,
    )

/** 圆形 [glassButton] 的快捷形式。 */
@Composable
fun Modifier.glassCircle(): Modifier =
    glassMaterial(
        shape = PowGlass.shapeCircle,
        fill = PowGlass.fillRegular,
        border = PowGlass.border,
        style = PowGlass.thinStyle(),
        tint = Color.White.copy(alpha = 0.06f),
        intensity = 1.0f,
    )

/**
 * 偏红填充的玻璃按钮。
 */
@Composable
fun Modifier.glassButtonRed(shape: Shape = PowGlass.shape): Modifier =
    glassMaterial(
        shape = shape,
        fill = PowAccentRed.copy(alpha = 0.55f),
        border = Color.White.copy(alpha = 0.25f),
        style = PowGlass.redStyle(),
        tint = PowAccentRed.copy(alpha = 0.18f),
        intensity = 1.0f,
    )

/**
 * 在 API 33+ 上用 [LIQUID_GLASS_AGSL] 在内容后方绘制玻璃高光；低版本原样返回。
 * 圆角半径取自 [RoundedCornerShape] 的左上角，其他形状按 0 处理。
 */
fun Modifier.liquidGlassOverlay(
    shape: Shape,
    tint: Color = Color.White.copy(alpha = 0.06f),
    intensity: Float = 1.0f,
): Modifier {
    // RuntimeShader needs API 33, so older devices get the receiver unchanged and keep only the
    // fill and the border.
    if (Build.VERSION.SDK_INT < 33) {
        return this
    }
    // drawWithCache reruns this block only when the size or any state it reads changes, so the
    // shader is built and its uniforms are set once per size rather than on every frame.
    return drawWithCache {
        val shader = RuntimeShader(LIQUID_GLASS_AGSL)
        // Only the top-start corner is read. CircleShape is a RoundedCornerShape with percentage
        // corners, so a 48 by 48 circle resolves to 24 px and the SDF becomes a circle; any other
        // shape gets square corners.
        val radius = if (shape is RoundedCornerShape) shape.topStart.toPx(size, this) else 0f
        // The shader centers its coordinates on half of this size, so the value must match the
        // area that drawRect fills.
        shader.setFloatUniform("size", size.width, size.height)
        shader.setFloatUniform("radius", radius)
        // Intensity multiplies the final alpha: away from the rim, the panel's 0.04 tint alpha
        // becomes 0.04 × 0.8 = 0.032.
        shader.setFloatUniform("intensity", intensity)
        shader.setColorUniform("tint", tint.toArgb())
        val brush = ShaderBrush(shader)
        // Drawing behind keeps the highlight under the modified element's own content.
        onDrawBehind { drawRect(brush) }
    }
}
