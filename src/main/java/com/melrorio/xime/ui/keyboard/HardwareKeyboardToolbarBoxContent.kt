/*
 * Lays out the toolbar for a hardware keyboard inside a BoxWithConstraints, as that box's content
 * lambda. The code picks a layout mode from the box width and orientation and sizes the dock from
 * that mode. It then chooses an animated position, which is moved away from the editor anchor
 * where needed and replaced by the drag offset while one is set. It emits the dock Box and, while
 * dragging, up to two snap previews. Remembered states keep the expanded flags, the measured size,
 * the drag corner offset and the drag offset across recompositions. The pointer handler, offset
 * lambda and body lambda read these states.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.camera.camera2.adapter.`ZoomValue$$ExternalSyntheticOutline0`
import androidx.compose.animation.core.AnimateAsStateKt
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import coil.util._Bitmaps
import coil.util.`_Utils$$ExternalSyntheticBUOutline0`
import com.melrorio.xime.rime.`RimeConfigHelper$$ExternalSyntheticLambda10`
import com.melrorio.xime.service.HardwareCursorAnchor
import com.melrorio.xime.settings.SettingsPreferences
import kotlin.collections.CollectionsKt
import kotlin.collections.`MapsKt__MapsKt`
import kotlin.math.MathKt
import kotlin.uuid.UuidKt
import org.opencv.core.`Mat$$ExternalSyntheticOutline2`

/**
 * Holds every input of the toolbar as a constructor property, so that invoke can serve as a
 * three-argument composable content lambda. The MutableState properties are shared with the
 * caller. dockedState goes to the overlap effect, and offsetState supplies the host offset that
 * moves anchors into local coordinates. typingState and dragXState go to the semantics and pointer
 * code. dragYState gates lowerLimit1, and offsetState2 is only passed on to the body lambda.
 */
class HardwareKeyboardToolbarContent(
    val position: HardwareToolbarPosition,
    val allowVertical: Boolean,
    val extraAction: (() -> Unit)?,
    val hasPrimary: Boolean,
    val hasSecondary: Boolean,
    val secondaryAction: ((Composer, Int) -> Unit)?,
    val hasTertiary: Boolean,
    val tertiaryEnabled: Boolean,
    val accentColor: Long,
    val isCompact: Boolean,
    val anchor: HardwareCursorAnchor?,
    val anchor1: HardwareCursorAnchor?,
    val hasAnchorHost: Boolean,
    val dockedState: MutableState<Boolean>,
    val wideFlag: Boolean,
    val visibleFlag: Boolean,
    val typingState: MutableState<Boolean>,
    val dragXState: MutableState<Float>,
    val dragYState: MutableState<Boolean>,
    val offsetState: MutableState<Offset>,
    val surfaceColor: Long,
    val surface: FrostedTextSurface,
    val offsetState2: MutableState<HardwareToolbarOffset?>,
    val colorAction: (HardwareToolbarPosition, HardwareToolbarOffset) -> Unit,
    val tint: Long,
    val tint1: Long,
    val onDragStart: () -> Unit,
    val onDragEnd: () -> Unit,
    val dockFlag: Boolean,
    val onDragCancel: () -> Unit,
    val actions: KeyboardInputActions,
    val label: String?,
    val onLongPress: () -> Unit,
    val enabledFlag: Boolean,
    val label1: String?,
    val label2: String?,
    val highlight: Long,
    val highlight1: Long,
    val onDismiss: () -> Unit,
) : Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // p1 supplies both the raw pixel constraints used for preview placement and the max width
        // and height in dp used for layout thresholds.
        val scope = p1 as BoxWithConstraintsScopeImpl
        val composer = p2 as Composer
        // p3 is the change bitmask for the scope argument. It is updated in place before the skip
        // decision.
        var p3Var = p3 as Int
        val constraints = scope.constraints
        // When bits 1 and 2 are both clear, the caller did not report whether the scope changed.
        // The scope is then compared with the last composition: 4 records a change and 2 records
        // no change.
        if ((p3Var and 6) == 0) {
            p3Var = p3Var or if ((composer as GapComposer).changed(scope)) 4 else 2
        }
        // A masked value of exactly 18 (the 2 and 16 bits set, bit 0 clear) reports no change.
        // shouldExecute may then skip the body and reuse the previous output through
        // skipToGroupEnd at the end.
        val shouldRun = (p3Var and 0x13) != 18
        val gapComposer = composer as GapComposer
        val shouldExecute = gapComposer.shouldExecute(p3Var and 1, shouldRun)
        if (shouldExecute) {
            // Captured once and used both to cap the dock height modifier and as an argument of
            // the body lambda.
            val maxHeight = scope.getMaxHeight_D9Ej5fM()
            val density = gapComposer.consume(CompositionLocalsKt.LocalDensity) as Density
            // Usable width. Boxes at least 104 dp wide lose 16 dp, so 400 dp gives 384 dp, while
            // 100 dp stays 100 dp.
            val min =
                if (Dp.compareTo_0680j_4(scope.getMaxWidth_D9Ej5fM(), 104.0f) >= 0) {
                    scope.getMaxWidth_D9Ej5fM() - 16.0f
                } else {
                    scope.getMaxWidth_D9Ej5fM()
                }
            val orientationWidth = scope.getMaxWidth_D9Ej5fM()
            val orientationHeight = scope.getMaxHeight_D9Ej5fM()
            // Despite its name, lineHeight holds the vertical-orientation flag from
            // hardwareToolbarIsVertical. It forces dockLayout 1 and a 56 dp wide rail.
            val lineHeight = InfoPanelKt.hardwareToolbarIsVertical(
                orientationWidth,
                orientationHeight,
                position,
                allowVertical,
            )
            // 1 = single column or wide row, 2 = medium row, 3 = narrow row
            val dockLayout = if (lineHeight) 1 else if (min >= 232.0f) 1 else if (min >= 184.0f) 2 else 3
            // Worked values for dockLayout: min 250 gives 1, min 200 gives 2, and min 150 gives 3.
            // is864Dp can be true only in layout 3 below 96 dp, for example min 90.
            val is864Dp = dockLayout == 3 && Dp.compareTo_0680j_4(min, 96.0f) < 0
            // is116Dp is false for every layout-3 case. It is also false for a vertical toolbar
            // whose min is under 88 dp, because lineHeight puts that toolbar in layout 1 whatever
            // its width.
            val is116Dp = dockLayout != 3 && Dp.compareTo_0680j_4(min, 88.0f) >= 0

            // The gap is 4 dp when is116Dp holds, or in layout 3 with min at least 104 dp.
            // Otherwise it is 0. For example, layout 3 gives 0 at min 100 and 4 at min 150.
            val gap: Float = if (!is116Dp && (dockLayout != 3 || Dp.compareTo_0680j_4(min, 104.0f) < 0)) {
                0.0f
            } else {
                4.0f
            }

            // Per-cell size: the result of m on min and 48 dp, floored at 0 dp so later sums never
            // go negative.
            val coerceAtLeast = (`MapsKt__MapsKt`.coerceAtLeast(
                `Mat$$ExternalSyntheticOutline2`.m(min, Dp(48.0f)),
                Dp(0.0f),
            ) as Dp).value
            // Main dock length per layout ordinal. Ordinal 0 is the rail or wide-row length: 272
            // dp with an extraAction, 232 dp without. Ordinal 1 is a fixed 184 dp. Ordinal 2 is
            // one cell when is864Dp holds, else two cells plus two gaps, so a 40 dp cell and a 4
            // dp gap give 88 dp.
            val animatedDockDimension = when (`ZoomValue$$ExternalSyntheticOutline0`.ordinal(dockLayout)) {
                0 -> {
                    if (extraAction != null) {
                        272.0f
                    } else {
                        232.0f
                    }
                }
                1 -> {
                    184.0f
                }
                2 -> {
                    if (is864Dp) {
                        coerceAtLeast
                    } else {
                        coerceAtLeast * 2.0f + gap * 2.0f
                    }
                }
                else -> {
                    // Any other ordinal calls m$1 and returns null from invoke before anything is
                    // emitted.
                    `_Utils$$ExternalSyntheticBUOutline0`.`m$1`()
                    return null
                }
            }
            // leftGroup is only forwarded to the body lambda.
            val leftGroup = hasPrimary || hasSecondary
            // Each rememberedValue call reads the next slot in composition order. These remember
            // blocks must therefore keep their order and stay unconditional, or values would be
            // read from the wrong slots on recomposition. The expanded flag starts as false.
            var expandedValue: Any? = gapComposer.rememberedValue()
            val empty = `Composer$Companion`.Empty
            if (expandedValue === empty) {
                expandedValue = Updater.`mutableStateOf$default`(java.lang.Boolean.FALSE)
                gapComposer.updateRememberedValue(expandedValue)
            }
            val expanded = expandedValue as MutableState<Boolean>
            // An expand control is possible only with a secondary group. It also needs either a
            // secondaryAction, or a tertiary item while expanded is already true.
            val canShowExpand = hasSecondary && (secondaryAction != null || hasTertiary && expanded.value)
            val overlayWidth = scope.getMaxWidth_D9Ej5fM()
            val overlayHeight = scope.getMaxHeight_D9Ej5fM()
            // Overlays require a box at least 336 dp wide, a horizontal toolbar, and something to
            // put in them.
            val drawToolbarOverlays = overlayWidth >= 336.0f &&
                !InfoPanelKt.hardwareToolbarIsVertical(overlayWidth, overlayHeight, position, allowVertical) &&
                (hasPrimary || canShowExpand)
            // The SideEffect lambda is rebuilt with the new flag and the expanded state whenever
            // drawToolbarOverlays flips. SideEffect runs it after each composition that is
            // applied.
            val overlaysChanged = gapComposer.changed(drawToolbarOverlays)
            var sideEffect: Any? = gapComposer.rememberedValue()
            if (overlaysChanged || sideEffect === empty) {
                sideEffect = `CandidateBarKt$$ExternalSyntheticLambda127`(drawToolbarOverlays, expanded, 2)
                gapComposer.updateRememberedValue(sideEffect)
            }
            Updater.SideEffect(sideEffect as Function0<*>, gapComposer)
            // Row height for overlays, taken from the candidate item height at the text size
            // stored in SettingsPreferences (read through the current Context), plus 8 dp.
            val wideExpand = CandidateBarKt.candidateItemHeight_o2QH7mI(
                _Bitmaps.getSp(
                    SettingsPreferences.getCandidateTextSize(
                        gapComposer.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context,
                    ),
                ),
                gapComposer,
            ) + 8.0f
            // Floored at 48 dp. An item height of 36 dp becomes 44 dp after the 8 dp are added,
            // then 48 dp.
            val expandModeExpand = (`MapsKt__MapsKt`.coerceAtLeast(Dp(wideExpand), Dp(48.0f)) as Dp).value
            val expandMode = secondaryAction != null

            // lowerLimit1 requires overlays and an enabled tertiary item, and is cleared while
            // dragYState is true.
            val lowerLimit1 = drawToolbarOverlays && tertiaryEnabled && !dragYState.value
            // isCompactState holds with overlays when the tertiary item is enabled, or when m(min,
            // 720 dp) is below 560 dp.
            val isCompactState = drawToolbarOverlays &&
                (tertiaryEnabled || (`Mat$$ExternalSyntheticOutline2`.m(min, Dp(720.0f)) as Dp).value < 560.0f)
            // The manual expand flag starts as false. It is shared by the LaunchedEffect below and
            // the body lambda.
            var manualValue: Any? = gapComposer.rememberedValue()
            if (manualValue === empty) {
                manualValue = Updater.`mutableStateOf$default`(java.lang.Boolean.FALSE)
                gapComposer.updateRememberedValue(manualValue)
            }
            val expandModeManually = manualValue as MutableState<Boolean>
            // The LaunchedEffect restarts when any of these four keys changes, including
            // accentColor. The effect lambda itself is rebuilt only when one of the other three
            // values changes.
            val keys = arrayOfNulls<Any>(4)
            keys[0] = isCompactState
            keys[1] = expandMode
            keys[2] = accentColor
            keys[3] = lowerLimit1
            val keysChanged = gapComposer.changed(isCompactState) or gapComposer.changed(expandMode) or
                gapComposer.changed(lowerLimit1)
            var expandEffect: Any? = gapComposer.rememberedValue()
            if (keysChanged || expandEffect === empty) {
                expandEffect = `HardwareKeyboardToolbarKt$HardwareKeyboardToolbar$6$2$1`(
                    isCompactState,
                    expandMode,
                    lowerLimit1,
                    expandModeManually,
                    null,
                )
                gapComposer.updateRememberedValue(expandEffect)
            }
            Updater.LaunchedEffect(keys, expandEffect as Function2<*, *, *>, gapComposer)

            // In the dock row the toolbar spans the full box width, uses a rectangular shape and
            // is pinned to the bottom edge.
            val useDockRow = isCompact && hasPrimary

            // Target width: the full width for the dock row, m(min, 720 dp) with overlays, a 56 dp
            // rail when vertical, and otherwise the layout length. Changes are animated over 220
            // ms.
            val animDockWidth = AnimateAsStateKt.animateDpAsState_AjpBEmI(
                if (useDockRow) {
                    scope.getMaxWidth_D9Ej5fM()
                } else if (drawToolbarOverlays) {
                    (`Mat$$ExternalSyntheticOutline2`.m(min, Dp(720.0f)) as Dp).value
                } else if (lineHeight) {
                    56.0f
                } else {
                    animatedDockDimension
                },
                ArcSplineKt.`tween$default`(220, 0, null, 6),
                "hardware-dock-width",
                gapComposer,
                432,
                8,
            )

            // Height in dp. A vertical rail uses the layout length. is864Dp stacks two cells with
            // two gaps, and overlays use two gaps plus the row height. Other cases use one cell
            // plus two gaps, and layout 2 adds 48 dp: a 40 dp cell with a 4 dp gap gives 96 dp.
            val dockHeight = if (lineHeight) {
                animatedDockDimension
            } else if (is864Dp) {
                gap * 2.0f + coerceAtLeast * 2.0f
            } else if (drawToolbarOverlays) {
                gap * 2.0f + expandModeExpand
            } else {
                (if (dockLayout == 2) 48.0f else 0.0f) + (gap * 2.0f + coerceAtLeast)
            }

            // The measured dock size is reset whenever the box size or density changes. Its first
            // value uses the current animated width and m(maxHeight, dockHeight). It is packed
            // with the width in the high 32 bits and the height in the low 32 bits, and later
            // reads take the height from the low half.
            val sizeWidth = scope.getMaxWidth_D9Ej5fM()
            val sizeHeight = scope.getMaxHeight_D9Ej5fM()
            val sizeChanged = gapComposer.changed(sizeWidth) or gapComposer.changed(sizeHeight) or
                gapComposer.changed(density)
            var sizeValue: Any? = gapComposer.rememberedValue()
            if (sizeChanged || sizeValue === empty) {
                val initialWidth = density.roundToPx_0680j_4((animDockWidth.value as Dp).value)
                val minHeight = Dp(dockHeight)
                val initialHeight = density.roundToPx_0680j_4(
                    (`Mat$$ExternalSyntheticOutline2`.m(scope.getMaxHeight_D9Ej5fM(), minHeight) as Dp).value,
                )
                sizeValue = Updater.`mutableStateOf$default`(
                    IntSize((initialWidth.toLong() shl 32) or (initialHeight.toLong() and 0xffffffffL)),
                )
                gapComposer.updateRememberedValue(sizeValue)
            }
            val dockSize = sizeValue as MutableState<IntSize>
            val roundToPx = density.roundToPx_0680j_4((animDockWidth.value as Dp).value)
            // The height used for geometry is the larger of the stored height and dockHeight,
            // capped at the box height. At density 2, a stored 120 px, a dockHeight of 96 dp (192
            // px) and a 150 dp box (300 px) give 192 px.
            val measuredHeight = Math.max(
                (dockSize.value.packedValue and 0xffffffffL).toInt(),
                density.roundToPx_0680j_4(dockHeight),
            )
            val maxHeightPx = density.roundToPx_0680j_4(scope.getMaxHeight_D9Ej5fM())
            val dockHeightPx = if (measuredHeight > maxHeightPx) maxHeightPx else measuredHeight

            // Geometry is built in pixels from the box size, the current dock size and an 8 dp
            // margin. rememberUpdatedState lets the long-lived pointer handler read the latest
            // geometry without being recreated for it.
            val hardwareToolbarGeometry = InfoPanelKt.hardwareToolbarGeometry(
                density.roundToPx_0680j_4(scope.getMaxWidth_D9Ej5fM()),
                density.roundToPx_0680j_4(scope.getMaxHeight_D9Ej5fM()),
                roundToPx,
                dockHeightPx,
                density.roundToPx_0680j_4(8.0f),
            )
            val dockGeometry = Updater.rememberUpdatedState(hardwareToolbarGeometry, gapComposer)

            // Starts as null and is handed to the pointer handler. While it is non-null, the code
            // below treats the toolbar as being dragged: the position snaps, opacity stays at
            // full, the previews appear and the typing-line check is skipped.
            var cornerValue: Any? = gapComposer.rememberedValue()
            if (cornerValue === empty) {
                cornerValue = Updater.`mutableStateOf$default`(null)
                gapComposer.updateRememberedValue(cornerValue)
            }
            val cornerOffset = cornerValue as MutableState<HardwareToolbarOffset?>
            val rectangleShape = ColorKt.RectangleShape
            val shape: Shape = if (isCompact && hasPrimary) {
                rectangleShape
            } else {
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(8.0f)
            }
            // Both values are captured by the pointer handler and are part of its rebuild keys.
            val cursorState = gapComposer.consume(KeyboardViewKt.LocalSuppressCursorMove) as MutableState<Boolean>
            val touchSlop = (gapComposer.consume(CompositionLocalsKt.LocalViewConfiguration) as ViewConfiguration)
                .touchSlop
            // Margin kept around the editor. Three times this value pads anchor1 on each side and
            // is passed as the typing-line margin.
            val editorMargin = density.roundToPx_0680j_4(12.0f)

            // Use the editor bounds unless they cover most of the screen; otherwise widen the cursor.
            val editorAnchor: HardwareCursorAnchor? = run {
                // anchor is used only while its area stays below 60% of the box area. In a 1000 by
                // 2000 px box the limit is 1,200,000 px², so a 900 by 1500 px anchor (1,350,000
                // px²) is dropped in favour of anchor1.
                if (anchor != null) {
                    val anchorWidth = anchor.right - anchor.left
                    val anchorArea = (anchor.bottom - anchor.top) * anchorWidth
                    val boxWidth = Constraints.getMaxWidth_impl(constraints).toFloat()
                    val candidate = if (anchorArea < Constraints.getMaxHeight_impl(constraints) * boxWidth * 0.6f) {
                        anchor
                    } else {
                        null
                    }
                    if (candidate != null) {
                        return@run candidate
                    }
                }
                if (anchor1 != null) {
                    // With a 24 px margin, anchor1 grows by 72 px on both the left and the right,
                    // while its top and bottom are kept.
                    val padding = (editorMargin * 3).toFloat()
                    HardwareCursorAnchor(
                        anchor1.left - padding,
                        anchor1.top,
                        anchor1.right + padding,
                        anchor1.bottom,
                    )
                } else {
                    null
                }
            }

            // Moves the chosen anchor into the toolbar's local coordinates by subtracting the host
            // offset packed in offsetState: x from the high 32 bits, y from the low 32 bits. Each
            // edge is then rounded to whole pixels.
            val exclusion =
                if (editorAnchor != null) {
                    HardwareCandidateExclusion(
                        MathKt.roundToInt(
                            editorAnchor.left - java.lang.Float.intBitsToFloat(
                                (InfoPanelKt.`HardwareKeyboardToolbar_F1fi2Bo$lambda$17`(offsetState) shr 32).toInt(),
                            ),
                        ),
                        MathKt.roundToInt(
                            editorAnchor.top - java.lang.Float.intBitsToFloat(
                                (offsetState.value.packedValue and 0xffffffffL).toInt(),
                            ),
                        ),
                        MathKt.roundToInt(
                            editorAnchor.right - java.lang.Float.intBitsToFloat(
                                (offsetState.value.packedValue shr 32).toInt(),
                            ),
                        ),
                        MathKt.roundToInt(
                            editorAnchor.bottom - java.lang.Float.intBitsToFloat(
                                (offsetState.value.packedValue and 0xffffffffL).toInt(),
                            ),
                        ),
                    )
                } else {
                    null
                }

            var hardwareToolbarOffset: HardwareToolbarOffset
            // Dock row: x is 0 and the bottom edge sits on the box floor. A 800 px box with a 120
            // px dock gives y 680. A dock taller than the box is clamped to y 0.
            if (useDockRow) {
                val top = (Constraints.getMaxHeight_impl(constraints) -
                    (dockSize.value.packedValue and 0xffffffffL).toInt()).toFloat()
                hardwareToolbarOffset = HardwareToolbarOffset(0.0f, if (top < 0.0f) 0.0f else top)
            } else if (hasAnchorHost && !hasPrimary) {
                // With an anchor host and no primary group, the offset starts from the preferred
                // position and is moved only if it overlaps the editor.
                hardwareToolbarOffset = hardwareToolbarGeometry.offset(position)
                val currentHeight = (dockSize.value.packedValue and 0xffffffffL).toInt()
                val offsetX = hardwareToolbarOffset.x
                if (exclusion != null) {
                    val right = exclusion.right
                    val left = exclusion.left
                    // Empty or inverted exclusion rectangles are ignored, so the default offset is
                    // kept.
                    if (right > left) {
                        val bottom = exclusion.bottom
                        val top = exclusion.top
                        if (bottom > top) {
                            // The avoided area is the editor rectangle grown by editorMargin on
                            // all four sides.
                            val margin = editorMargin.toFloat()
                            val avoidLeft = left - margin
                            val avoidRight = right + margin
                            val avoidTop = top - margin
                            val avoidBottom = bottom + margin
                            if (InfoPanelKt.`avoidHardwareEditor$overlap`(
                                    roundToPx,
                                    avoidRight,
                                    avoidLeft,
                                    currentHeight,
                                    avoidBottom,
                                    avoidTop,
                                    hardwareToolbarOffset,
                                ) != 0.0f
                            ) {
                                // Move above or below the editor, whichever overlaps least.
                                val candidates = UuidKt.listOf(
                                    arrayOf(
                                        hardwareToolbarOffset,
                                        hardwareToolbarGeometry.constrain(offsetX, avoidTop - currentHeight),
                                        hardwareToolbarGeometry.constrain(offsetX, avoidBottom),
                                    ),
                                )
                                // The candidates are ordered by the overlap measure from
                                // compareBy, built from the avoided rectangle and the current dock
                                // size. Ties go to the thenBy comparator, which is given the
                                // preferred offset. The list always has three entries, so
                                // minWithOrThrow cannot throw here.
                                val byOverlap = `HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$compareBy$1`(
                                    avoidRight,
                                    avoidLeft,
                                    avoidBottom,
                                    avoidTop,
                                    roundToPx,
                                    currentHeight,
                                )
                                hardwareToolbarOffset = CollectionsKt.minWithOrThrow(
                                    candidates,
                                    `HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$thenBy$1`(
                                        byOverlap,
                                        hardwareToolbarOffset,
                                        0,
                                    ),
                                ) as HardwareToolbarOffset
                            }
                        }
                    }
                }
            } else {
                // All other cases use the geometry's offset for the requested position, with no
                // editor avoidance.
                hardwareToolbarOffset = hardwareToolbarGeometry.offset(position)
            }
            // A non-null drag offset overrides every computed placement.
            val hardwareToolbarOffset1 = (cornerOffset.value) ?: hardwareToolbarOffset
            val targetX = hardwareToolbarOffset1.x
            val targetY = hardwareToolbarOffset1.y
            // The target is packed into an Offset, with x in the high 32 bits and y in the low 32
            // bits as raw float bits. While dragging it snaps, so the dock follows the pointer at
            // once; otherwise it moves with a 220 ms tween.
            val animatedOffset = AnimateAsStateKt.animateOffsetAsState_7362WCg(
                (java.lang.Float.floatToRawIntBits(targetX).toLong() shl 32) or
                    (java.lang.Float.floatToRawIntBits(targetY).toLong() and 0xffffffffL),
                if (cornerOffset.value != null) {
                    ArcSplineKt.`snap$default`()
                } else {
                    ArcSplineKt.`tween$default`(220, 0, null, 6)
                },
                "hardware-dock-position",
                gapComposer,
            )
            val more = cornerOffset.value
            // The drag offset and the animated value are passed through constrain. The dock row is
            // the only case that uses the animated value unconstrained.
            val positionOffset = if (more != null) {
                hardwareToolbarGeometry.constrain(more.x, more.y)
            } else if (useDockRow) {
                HardwareToolbarOffset(
                    java.lang.Float.intBitsToFloat(((animatedOffset.value as Offset).packedValue shr 32).toInt()),
                    java.lang.Float.intBitsToFloat(((animatedOffset.value as Offset).packedValue and 0xffffffffL).toInt()),
                )
            } else {
                hardwareToolbarGeometry.constrain(
                    java.lang.Float.intBitsToFloat(((animatedOffset.value as Offset).packedValue shr 32).toInt()),
                    java.lang.Float.intBitsToFloat(((animatedOffset.value as Offset).packedValue and 0xffffffffL).toInt()),
                )
            }
            val dockY = positionOffset.y
            val dockX = positionOffset.x
            // The pointer handler reads the current placement through this state, so it sees
            // updates without being recreated.
            val xInUi = Updater.rememberUpdatedState(positionOffset, gapComposer)
            // Called with true while a drag offset is set.
            InfoPanelKt.HighRefreshWhile(cornerOffset.value != null, gapComposer, 0)
            // Both anchors are moved into local coordinates with the same host offset used for the
            // exclusion. A missing anchor is passed as null.
            val typingLine = InfoPanelKt.hardwareTypingLine(
                if (anchor1 != null) {
                    InfoPanelKt.inHost(
                        anchor1,
                        java.lang.Float.intBitsToFloat(
                            (InfoPanelKt.`HardwareKeyboardToolbar_F1fi2Bo$lambda$17`(offsetState) shr 32).toInt(),
                        ),
                        java.lang.Float.intBitsToFloat((offsetState.value.packedValue and 0xffffffffL).toInt()),
                    )
                } else {
                    null
                },
                if (anchor != null) {
                    InfoPanelKt.inHost(
                        anchor,
                        java.lang.Float.intBitsToFloat(
                            (InfoPanelKt.`HardwareKeyboardToolbar_F1fi2Bo$lambda$17`(offsetState) shr 32).toInt(),
                        ),
                        java.lang.Float.intBitsToFloat((offsetState.value.packedValue and 0xffffffffL).toInt()),
                    )
                } else {
                    null
                },
                editorMargin * 3,
            )

            // A strict rectangle intersection between the dock and the typing line, checked only
            // when not dragging. A dock at x 0–300 and y 500–600 overlaps a line at x 100–200 and
            // y 550–570, while an edge that only touches does not.
            val overlapsTypingLine = if (cornerOffset.value == null) {
                val left = MathKt.roundToInt(dockX)
                val top = MathKt.roundToInt(dockY)
                val right = MathKt.roundToInt(dockX) + roundToPx
                val bottom = MathKt.roundToInt(dockY) + (dockSize.value.packedValue and 0xffffffffL).toInt()
                typingLine != null && left < typingLine.right && typingLine.left < right &&
                    top < typingLine.bottom && typingLine.top < bottom && right > left && bottom > top
            } else {
                false
            }
            // The effect is rebuilt when dockedState or the overlap flag changes, and it is
            // relaunched on the overlap key.
            val overlapChanged = gapComposer.changed(dockedState) or gapComposer.changed(overlapsTypingLine)
            var overlapEffect: Any? = gapComposer.rememberedValue()
            if (overlapChanged || overlapEffect === empty) {
                overlapEffect = `FloatingBarDragKt$DraggableFloatingBar$2$1$1`(3, dockedState, null, overlapsTypingLine)
                gapComposer.updateRememberedValue(overlapEffect)
            }
            Updater.LaunchedEffect(gapComposer, overlapsTypingLine, overlapEffect as Function2<*, *, *>)
            // Parsed as (!wideFlag && !overlap) || dragging. Dragging forces full opacity, while
            // wideFlag or an overlap dims the dock to 0.6.
            val dockAlpha = AnimateAsStateKt.animateFloatAsState(
                if (!wideFlag && !overlapsTypingLine || cornerOffset.value != null) 1.0f else 0.6f,
                ArcSplineKt.`tween$default`(220, 0, null, 6),
                "hardware-toolbar-overlap",
                gapComposer,
                3120,
                20,
            )
            // These values are wrapped so the pointer handler always reads the current flags.
            val allowVerticalState = Updater.rememberUpdatedState(allowVertical, gapComposer)
            val visibleFlagState = Updater.rememberUpdatedState(visibleFlag, gapComposer)

            // While dragging, outline the area the toolbar would snap to.
            val dragging = cornerOffset.value
            // The first snap preview exists only while dragging with vertical placement allowed.
            val dockPreview: Pair<IntOffset, IntSize>? = if (dragging != null) {
                val draggedOffset = if (!allowVertical) null else dragging
                if (draggedOffset != null) {
                    // Resolves the dragged point to the position it would snap to. The true
                    // argument is passed in the same place as allowVertical in the other calls.
                    val target = hardwareToolbarGeometry.positionAt(draggedOffset.x, draggedOffset.y, position, true)
                    var edgeMargin = density.roundToPx_0680j_4(8.0f)
                    // Bottom preview: full width in compact mode, otherwise m(min, 720 dp)
                    // centred; the height is two gaps plus the row height. Outside compact mode it
                    // is lifted by the edge margin. In a 1080 px box with a 900 px preview, x is
                    // 90.
                    if (InfoPanelKt.isBottomDocked(target, true) &&
                        Dp.compareTo_0680j_4(scope.getMaxWidth_D9Ej5fM(), 336.0f) >= 0
                    ) {
                        val previewWidth = if (isCompact) {
                            Constraints.getMaxWidth_impl(constraints)
                        } else {
                            density.roundToPx_0680j_4((`Mat$$ExternalSyntheticOutline2`.m(min, Dp(720.0f)) as Dp).value)
                        }
                        val previewHeight = density.roundToPx_0680j_4(gap * 2.0f + expandModeExpand)
                        val previewX = if (isCompact) 0 else (Constraints.getMaxWidth_impl(constraints) - previewWidth) / 2
                        val previewTop = Constraints.getMaxHeight_impl(constraints) - previewHeight
                        val inset = if (isCompact) 0 else edgeMargin
                        Pair(
                            IntOffset((previewX.toLong() shl 32) or ((previewTop - inset).toLong() and 0xffffffffL)),
                            IntSize((previewHeight.toLong() and 0xffffffffL) or (previewWidth.toLong() shl 32)),
                        )
                    } else if (InfoPanelKt.hardwareToolbarIsVertical(
                            scope.getMaxWidth_D9Ej5fM(),
                            scope.getMaxHeight_D9Ej5fM(),
                            target,
                            true,
                        )
                    ) {
                        // Rail preview: 56 dp wide and 272 or 232 dp tall, capped at the box
                        // height. It sits at the left margin when xFraction is exactly 0, and
                        // otherwise against the right edge.
                        val railWidth = density.roundToPx_0680j_4(56.0f)
                        var railHeight = density.roundToPx_0680j_4(if (extraAction != null) 272.0f else 232.0f)
                        val boxHeight = Constraints.getMaxHeight_impl(constraints)
                        if (railHeight > boxHeight) {
                            railHeight = boxHeight
                        }
                        val railX = if (target.xFraction == 0.0f) {
                            edgeMargin
                        } else {
                            Constraints.getMaxWidth_impl(constraints) - railWidth - edgeMargin
                        }
                        var freeHeight = Constraints.getMaxHeight_impl(constraints) - railHeight
                        if (freeHeight < 0) {
                            freeHeight = 0
                        }
                        // The margin is shrunk to half the free height, so the span below never
                        // goes negative. For a 1000 px box and a 464 px rail the free height is
                        // 536, and a 16 px margin at yFraction 0.5 gives y 0.5·504+16 = 268.
                        val halfFree = freeHeight / 2
                        if (edgeMargin > halfFree) {
                            edgeMargin = halfFree
                        }
                        val railY = MathKt.roundToInt(
                            target.yFraction * (freeHeight - edgeMargin * 2).toFloat() + edgeMargin.toFloat(),
                        )
                        Pair(
                            IntOffset((railX.toLong() shl 32) or (railY.toLong() and 0xffffffffL)),
                            IntSize((railWidth.toLong() shl 32) or (railHeight.toLong() and 0xffffffffL)),
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
            val companion = `Modifier$Companion`.`$$INSTANCE`
            // Distinct group keys keep the slots of the preview and no-preview branches apart.
            // Each branch must close its own group.
            if (dockPreview == null) {
                gapComposer.startReplaceGroup(1238345648)
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(1238345649)
                val previewOffset = dockPreview.first.packedValue
                val previewSize = dockPreview.second.packedValue
                val previewChanged = gapComposer.changed(previewOffset)
                var previewLambda: Any? = gapComposer.rememberedValue()
                if (previewChanged || previewLambda === empty) {
                    // The offset lambda is rebuilt only when the packed preview offset changes.
                    previewLambda = `RimeConfigHelper$$ExternalSyntheticLambda10`(5, previewOffset)
                    gapComposer.updateRememberedValue(previewLambda)
                }
                // Outlined box at the preview rectangle, with its pixel size converted to dp. It
                // is clipped to the dock shape, filled with the surface colour at 12% alpha and
                // bordered at 80% alpha.
                BoxKt.Box(
                    TestTagKt.testTag(
                        ImageKt.border_xT4_qwU(
                            ImageKt.background_bw27NRU(
                                ClipKt.clip(
                                    SizeKt.size_VpY3zN4(
                                        OffsetKt.absoluteOffset(companion, previewLambda as Function1<*, *>),
                                        density.toDp_u2uoSUM((previewSize shr 32).toInt()),
                                        density.toDp_u2uoSUM((previewSize and 0xffffffffL).toInt()),
                                    ),
                                    shape,
                                ),
                                Color.`copy_wmQWz5c$default`(surfaceColor, 0.12f),
                                rectangleShape,
                            ),
                            2.0f,
                            Color.`copy_wmQWz5c$default`(surfaceColor, 0.8f),
                            shape,
                        ),
                        "hardware-toolbar-dock-preview",
                    ),
                    gapComposer,
                    0,
                )
                gapComposer.end(false)
            }
            // The drag offset starts as null. The offset lambda, the pointer handler and the body
            // lambda share this state.
            var dragOffsetValue: Any? = gapComposer.rememberedValue()
            if (dragOffsetValue === empty) {
                dragOffsetValue = Updater.`mutableStateOf$default`(null)
                gapComposer.updateRememberedValue(dragOffsetValue)
            }
            val dragOffsetState = dragOffsetValue as MutableState<*>
            // changedInstance compares identity, so any newly built positionOffset rebuilds the
            // offset lambda.
            val positionChanged = gapComposer.changedInstance(positionOffset)
            var dockOffsetLambda: Any? = gapComposer.rememberedValue()
            if (positionChanged || dockOffsetLambda === empty) {
                dockOffsetLambda = `FloatingBarDragKt$$ExternalSyntheticLambda5`(positionOffset, dragOffsetState, 2)
                gapComposer.updateRememberedValue(dockOffsetLambda)
            }
            val widthModifier = SizeKt.width_3ABfNKs(
                OffsetKt.absoluteOffset(companion, dockOffsetLambda as Function1<*, *>),
                (animDockWidth.value as Dp).value,
            )
            val minDockHeight = Dp(dockHeight)
            // The dock height is the result of m on the stored measured height and dockHeight. The
            // next step caps it at the box's maxHeight.
            val measuredDockHeight = `Key$$ExternalSyntheticOutline0`.m(
                density.toDp_u2uoSUM((dockSize.value.packedValue and 0xffffffffL).toInt()),
                minDockHeight,
            )
            val dragModifier = TestTagKt.testTag(
                SizeKt.height_3ABfNKs(
                    widthModifier,
                    (`MapsKt__MapsKt`.coerceAtMost(Dp(maxHeight), measuredDockHeight) as Dp).value,
                ),
                "hardware-toolbar-drag",
            )
            // The semantics lambda is rebuilt when visibleFlag, typingState or dragXState changes.
            val semanticsChanged = gapComposer.changed(visibleFlag) or gapComposer.changed(typingState) or
                gapComposer.changed(dragXState)
            var semanticsLambda: Any? = gapComposer.rememberedValue()
            if (semanticsChanged || semanticsLambda === empty) {
                semanticsLambda = `FloatingBarDragKt$$ExternalSyntheticLambda7`(1, typingState, dragXState, visibleFlag)
                gapComposer.updateRememberedValue(semanticsLambda)
            }
            val semanticsModifier = SemanticsModifierKt.semantics(dragModifier, false, semanticsLambda as Function1<*, *>)
            // A new handler instance is built whenever any captured state holder, the touch slop
            // or the geometry state changes. pointerInput is keyed on Unit.
            val pointerChanged = gapComposer.changed(visibleFlagState) or gapComposer.changed(xInUi) or
                gapComposer.changed(cursorState) or gapComposer.changed(touchSlop) or
                gapComposer.changed(dockGeometry) or gapComposer.changed(typingState) or
                gapComposer.changed(dragXState) or gapComposer.changed(allowVerticalState)
            var pointerHandler: Any? = gapComposer.rememberedValue()
            if (pointerChanged || pointerHandler === empty) {
                pointerHandler = `HardwareKeyboardToolbarKt$HardwareKeyboardToolbar$6$8$1`(
                    cursorState,
                    touchSlop,
                    visibleFlagState,
                    xInUi,
                    dragOffsetState,
                    dockGeometry,
                    cornerOffset,
                    typingState,
                    dragXState,
                    allowVerticalState,
                )
                gapComposer.updateRememberedValue(pointerHandler)
            }
            val pointerModifier = SuspendingPointerInputFilterKt.pointerInput(
                semanticsModifier,
                Unit,
                pointerHandler as PointerInputEventHandler,
            )
            // The dock Box node is emitted by hand: top-start alignment with min constraints not
            // propagated. The node is created on first insertion and reused afterwards. Measure
            // policy, locals, key hash and modifier are then set. The group opened by
            // startReusableNode is closed by end(true) after the body.
            val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
            val compositeKeyHash = java.lang.Long.hashCode(gapComposer.compositeKeyHashCode)
            val localMap = gapComposer.currentCompositionLocalScope()
            val materializedModifier = ZIndexModifierKt.materializeModifier(gapComposer, pointerModifier)
            val constructor = `ComposeUiNode$Companion`.Constructor
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
            Updater.set_impl(gapComposer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, compositeKeyHash, `ComposeUiNode$Companion`.SetCompositeKeyHash)
            Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(gapComposer, materializedModifier, `ComposeUiNode$Companion`.SetModifier)
            // Left-to-right layout is provided for the whole toolbar body, so its inner
            // arrangement does not mirror under right-to-left locales. The surface is also
            // provided as LocalFrostedTextSurface.
            val values = arrayOfNulls<ProvidedValue<*>>(2)
            values[0] = CompositionLocalsKt.LocalLayoutDirection.`defaultProvidedValue$runtime`(LayoutDirection.Ltr)
            val local = FrostedTextSurfaceKt.LocalFrostedTextSurface
            values[1] = local.`defaultProvidedValue$runtime`(surface)
            // The toolbar body is a remembered composable lambda that captures the computed layout
            // values, the shared states and the callbacks. Any value added to the layout must be
            // passed here to reach the body.
            Updater.CompositionLocalProvider(
                values,
                Thread_jvmKt.rememberComposableLambda(
                    130189025,
                    `HardwareKeyboardToolbarKt$$ExternalSyntheticLambda4`(
                        positionOffset,
                        maxHeight,
                        dockSize,
                        offsetState2,
                        dockAlpha,
                        shape,
                        colorAction,
                        tint,
                        gap,
                        surface,
                        dragOffsetState,
                        animDockWidth,
                        useDockRow,
                        expandModeExpand,
                        drawToolbarOverlays,
                        lineHeight,
                        is864Dp,
                        dockLayout,
                        tint1,
                        onDragStart,
                        onDragEnd,
                        extraAction,
                        expandModeManually,
                        dockFlag,
                        is116Dp,
                        coerceAtLeast,
                        onDragCancel,
                        actions,
                        label,
                        onLongPress,
                        enabledFlag,
                        surfaceColor,
                        visibleFlag,
                        label1,
                        label2,
                        accentColor,
                        highlight,
                        highlight1,
                        leftGroup,
                        secondaryAction,
                        onDismiss,
                        lowerLimit1,
                        dragYState,
                        isCompactState,
                    ),
                    gapComposer,
                ),
                gapComposer,
                48,
            )
            gapComposer.end(true)
            // After the dock, the current placement is resolved to a snap position. bottomDocked
            // needs min at least 320 dp, which matches the 336 dp box width required for the first
            // bottom preview, since 336 dp minus 16 dp is 320 dp.
            val currentPosition = hardwareToolbarGeometry.positionAt(dockX, dockY, position, true)
            val bottomDocked = InfoPanelKt.isBottomDocked(currentPosition, allowVertical) &&
                Dp.compareTo_0680j_4(min, 320.0f) >= 0
            // Side docking needs vertical placement allowed, is116Dp, a box at least 248 dp tall,
            // and an xFraction of exactly 0 or 1.
            val sideDocked = if (!bottomDocked && allowVertical && is116Dp &&
                Dp.compareTo_0680j_4(scope.getMaxHeight_D9Ej5fM(), 248.0f) >= 0
            ) {
                val xFraction = currentPosition.xFraction
                xFraction == 0.0f || xFraction == 1.0f
            } else {
                false
            }
            // The second preview is drawn only while dragging onto a bottom or side dock spot. Its
            // offset comes from a new geometry sized to the preview, resolved at currentPosition.
            // It shares its test tag with the first preview.
            if (cornerOffset.value != null && (bottomDocked || sideDocked)) {
                gapComposer.startReplaceGroup(1249455150)
                val previewWidth = if (bottomDocked) {
                    (`Mat$$ExternalSyntheticOutline2`.m(min, Dp(720.0f)) as Dp).value
                } else {
                    56.0f
                }
                // The bottom preview is one row plus 8 dp tall. The side preview uses the layout
                // length, and its width is the 56 dp rail.
                val previewHeight = if (bottomDocked) expandModeExpand + 8.0f else animatedDockDimension
                val previewOffset = InfoPanelKt.hardwareToolbarGeometry(
                    Constraints.getMaxWidth_impl(constraints),
                    Constraints.getMaxHeight_impl(constraints),
                    density.roundToPx_0680j_4(previewWidth),
                    density.roundToPx_0680j_4(previewHeight),
                    density.roundToPx_0680j_4(8.0f),
                ).offset(currentPosition)
                val previewChanged = gapComposer.changedInstance(previewOffset)
                var previewLambda: Any? = gapComposer.rememberedValue()
                if (previewChanged || previewLambda === empty) {
                    previewLambda = `FloatingBarDragKt$$ExternalSyntheticLambda4`(previewOffset, 1)
                    gapComposer.updateRememberedValue(previewLambda)
                }
                // This preview has a 2 dp border in a fixed colour and no fill.
                BoxKt.Box(
                    TestTagKt.testTag(
                        ImageKt.border_xT4_qwU(
                            SizeKt.height_3ABfNKs(
                                SizeKt.width_3ABfNKs(
                                    OffsetKt.absoluteOffset(companion, previewLambda as Function1<*, *>),
                                    previewWidth,
                                ),
                                previewHeight,
                            ),
                            2.0f,
                            ColorKt.Color(4284790262L),
                            shape,
                        ),
                        "hardware-toolbar-dock-preview",
                    ),
                    gapComposer,
                    0,
                )
                gapComposer.end(false)
                // Returns straight after closing the preview group, so the empty group below is
                // not also emitted.
                return Unit
            }
            // The empty group keeps the same group structure when no second preview is drawn.
            gapComposer.startReplaceGroup(1250217223)
            gapComposer.end(false)
            return Unit
        }
        // Reached only when shouldExecute declined. The previous output is kept unchanged.
        gapComposer.skipToGroupEnd()
        return Unit
    }
}
