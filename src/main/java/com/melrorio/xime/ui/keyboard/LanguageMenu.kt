package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.melrorio.xime.service.ImeGlassBlurWindow
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.common.CompactMenuStyle
import kotlin.math.roundToInt

/** The language menu's colours: its [surface], [text], [secondary] text and [accent]. */
data class LanguageMenuColors(val surface: Color, val text: Color, val secondary: Color, val accent: Color)

/** Closes the language menu and clears what the open menu held. */
fun closeMenu(
    menuOpen: MutableState<Boolean>,
    menuSticky: MutableState<Boolean>,
    selectedId: MutableState<String?>,
    pointer: MutableState<Offset>,
    edgeScrollArmed: MutableState<Boolean>,
) {
    menuOpen.value = false
    menuSticky.value = false
    selectedId.value = null
    pointer.value = Offset.Unspecified
    edgeScrollArmed.value = false
}

/**
 * The schema of the menu row under [pointer]: rows of [rowHeight] px fill [viewport] from its top,
 * moved up by the list's [scroll]. A pointer outside the viewport picks nothing; one inside it
 * below the last row keeps [current].
 */
fun languageMenuSelection(
    schemas: List<SchemaInfo>,
    pointer: Offset,
    viewport: Rect,
    scroll: Int,
    rowHeight: Float,
    current: String?,
): String? {
    if (!pointer.x.isFinite() || !pointer.y.isFinite() || rowHeight <= 0f || !viewport.contains(pointer)) return null
    val index = ((pointer.y - viewport.top + scroll) / rowHeight).toInt()
    return schemas.getOrNull(index)?.schemaId ?: current
}

/**
 * The language menu's card, [width] by [height]: its title and one row of [itemHeight] per schema
 * of [schemas], [selectedId]'s row marked; a row tapped is handed to [onSelect].
 */
@Composable
fun LanguageMenuCard(
    schemas: List<SchemaInfo>,
    selectedId: String,
    width: Dp,
    height: Dp,
    itemHeight: Dp,
    config: FrostedGlassConfig,
    visualsReady: Boolean,
    scrollState: ScrollState,
    onViewportChanged: (Rect) -> Unit,
    onSelect: (String) -> Unit,
    modifier: Modifier,
) {
    // The menu takes the function keys' face and text, the enter key's colour as its accent.
    val keys = LocalFunctionKeyColors.current
    val text = keys?.foreground ?: Color.Black
    val colors = LanguageMenuColors(
        keys?.background?.copy(alpha = 1f) ?: Color.White, text, text.copy(alpha = 0.6f),
        LocalEnterKeyColors.current?.background ?: text,
    )
    Box(
        modifier
            .size(width, height)
            .shadow(if (visualsReady) CompactMenuStyle.Elevation else 0.dp, CompactMenuStyle.Shape)
            // Under frosted glass the blur window behind the card is its background.
            .then(if (config.enabled) Modifier else Modifier.background(colors.surface, CompactMenuStyle.Shape)),
    ) {
        LanguageMenuContentLambda(
            config, height, onViewportChanged, scrollState, colors, colors.text, schemas, selectedId, itemHeight,
            colors.accent.copy(alpha = 0.16f), colors.accent, onSelect,
        )()
    }
}

/** Height of one row of the language menu. */
internal val LanguageMenuRowHeight = 44.dp

/** What the language key's gesture and its menu share while a menu may be open. */
internal class LanguageMenuStates {
    val suppressCursorMove = mutableStateOf(false)
    val imePicker = mutableStateOf(false)
    val holdSeconds = mutableStateOf(0.15f)
    val schemas = mutableStateOf(emptyList<SchemaInfo>())
    val menuSchemas = mutableStateOf(emptyList<SchemaInfo>())
    val selectedId = mutableStateOf<String?>(null)
    val viewport = mutableStateOf(Rect.Zero)
    val pointer = mutableStateOf(Offset.Unspecified)
    val menuSticky = mutableStateOf(false)
    val edgeScrollArmed = mutableStateOf(false)
    val menuOpen = mutableStateOf(false)
    val keyScreenPosition = mutableStateOf(Offset.Zero)
    val rowHeight = mutableStateOf(0f)
    val switchSchema = mutableStateOf<((String) -> Unit)?>(null)
    /** The key's bounds and the keyboard root's, in the root. */
    val keyBounds = mutableStateOf(Rect.Zero)
    val root = mutableStateOf(Rect.Zero)
}

/**
 * The open language menu in a popup over the keyboard's root: its card above the key (below it
 * where the root has no room above, at the root's top where it has room on neither side), at most
 * five rows high; the list scrolls by itself while the
 * finger rests at its top or bottom edge.
 */
@Composable
internal fun LanguageMenuPopup(menu: LanguageMenuStates, scroll: ScrollState, actions: KeyboardInputActions) {
    val density = LocalDensity.current
    val root = menu.root.value
    val key = menu.keyBounds.value
    val rowHeight = menu.rowHeight.value
    val geometry = with(density) {
        val width = maxOf(160.dp.toPx(), key.width).coerceAtMost(root.width)
        // The title and the card's padding take 40 dp.
        val height = (40.dp.toPx() + rowHeight * menu.menuSchemas.value.size.coerceAtMost(5)).coerceAtMost(root.height)
        val above = key.top - height >= root.top
        val left = (key.center.x - width / 2).coerceIn(root.left, (root.right - width).coerceAtLeast(root.left))
        val top = if (above) key.top - height else if (key.bottom + height <= root.bottom) key.bottom else root.top
        LanguageMenuGeometry(Rect(left, top, left + width, top + height), rowHeight, above)
    }
    val edge = with(density) { 24.dp.toPx() }
    val step = with(density) { 6.dp.toPx() }
    LaunchedEffect(menu.pointer.value, menu.edgeScrollArmed.value) {
        with(menu) {
            languageEdgeScrollLoop(menuOpen, selectedId, pointer, viewport, edgeScrollArmed, menuSchemas, scroll, edge, step, rowHeight)
        }
    }
    // With frosted glass on, a blur window lies behind the card, added before the menu's popup so
    // that it stays under it; the card's corner is CompactMenuStyle.Shape's.
    val frostedGlass = LocalKeyboardInputPreferences.current.frostedGlass
    if (frostedGlass.enabled) {
        val view = LocalView.current
        val blurWindow = remember(view) { ImeGlassBlurWindow(view) }
        val bounds = with(geometry.bounds) { android.graphics.Rect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt()) }
        val corner = with(density) { 12.dp.roundToPx() }
        val blur = frostedGlass.blurRadiusDp * density.density
        DisposableEffect(blurWindow, effect = LanguageBlurEffect(blurWindow, corner, blur, bounds))
        SideEffect(LanguageBlurConfigureAction(blurWindow, corner, blur, bounds))
    }
    Popup(
        popupPositionProvider = LanguagePopupPositionProvider(root),
        onDismissRequest = { with(menu) { closeMenu(menuOpen, menuSticky, selectedId, pointer, edgeScrollArmed) } },
    ) {
        with(menu) {
            LanguageMenuOverlayLambda(
                density, root, menuSticky, menuOpen, selectedId, pointer, edgeScrollArmed, actions,
                frostedGlass, true, scroll, switchSchema, geometry, menuSchemas, rowHeight, viewport,
            )()
        }
    }
}
