/*
 * Renders the language menu overlay as a box the size of the root layout, with the menu card
 * offset to the menu geometry's position relative to that root. While the menu is sticky, the box
 * also catches taps anywhere and closes the menu. Choosing a row closes the menu and then calls
 * the switchSchema callback. The highlighted row falls back to the current schema when nothing is
 * selected, and the card writes its viewport back into the shared viewport state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.SchemaInfo
import kotlin.math.roundToInt

internal class LanguageMenuOverlayLambda(
    private val density: Density,
    private val rootLayoutCoordinates: Rect,
    private val menuSticky: MutableState<Boolean>,
    private val menuOpen: MutableState<Boolean>,
    private val selectedId: MutableState<String?>,
    private val pointer: MutableState<Offset>,
    private val edgeScrollArmed: MutableState<Boolean>,
    private val actions: KeyboardInputActions,
    private val config: FrostedGlassConfig,
    private val visualsReady: Boolean,
    private val scrollState: ScrollState,
    private val switchSchema: MutableState<((String) -> Unit)?>,
    private val geometry: LanguageMenuGeometry,
    private val menuSchemas: MutableState<List<SchemaInfo>>,
    private val itemHeight: Float,
    private val viewport: MutableState<Rect>,
) {
    @Composable
    operator fun invoke() {
        // The given density is provided so that dp values inside the card convert with the same
        // density as the pixel geometry used here.
        CompositionLocalProvider(LocalDensity provides density) {
            val bounds = geometry.bounds
            // The root rect is in pixels and is converted to dp so that the box covers it exactly.
            val modifier = with(density) {
                Modifier.size(
                    width = rootLayoutCoordinates.width.toDp(),
                    height = rootLayoutCoordinates.height.toDp(),
                )
            }
            // 菜单驻留时铺满一层，点击任意处收起菜单
            val modifier2 = if (!menuSticky.value) {
                Modifier
            } else {
                // pointerInput is keyed on Unit, so one tap detector lives as long as the menu is
                // sticky; once menuSticky turns false, the modifier is dropped along with the
                // detector.
                Modifier
                    .testTag("language-menu-dismiss")
                    .pointerInput(Unit) {
                        detectTapGestures {
                            closeMenu(menuOpen, menuSticky, selectedId, pointer, edgeScrollArmed)
                        }
                    }
            }
            Box(modifier = modifier.then(modifier2)) {
                // The highlight follows the finger's selection and otherwise shows the current
                // schema, so the active schema is marked right after the menu opens.
                LanguageMenuCard(
                    menuSchemas.value,
                    selectedId.value ?: actions.currentSchemaId,
                    with(density) { bounds.width.toDp() },
                    with(density) { bounds.height.toDp() },
                    with(density) { itemHeight.toDp() },
                    config,
                    visualsReady,
                    scrollState,
                    { viewport.value = it },
                    { id ->
                        closeMenu(menuOpen, menuSticky, selectedId, pointer, edgeScrollArmed)
                        // switchSchema is read at tap time and skipped if it is null; the menu is
                        // already closed when it runs.
                        switchSchema.value?.invoke(id)
                    },
                    Modifier.offset {
                        // Both rects are in the same coordinates, so subtracting the root's
                        // top-left makes the offset relative to this box; for example, a bounds
                        // left of 300 and a root left of 100 place the card 200 px in.
                        IntOffset(
                            (geometry.bounds.left - rootLayoutCoordinates.left).roundToInt(),
                            (geometry.bounds.top - rootLayoutCoordinates.top).roundToInt(),
                        )
                    },
                )
            }
        }
    }
}
