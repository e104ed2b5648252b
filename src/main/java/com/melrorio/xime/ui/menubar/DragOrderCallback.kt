/*
 * Packs many unrelated UI callbacks into one function object: classId picks a branch, and first
 * and second carry whatever that branch captured, cast back to concrete types on each call. Most
 * branches act on the argument through those captures and return Unit. Branches 15, 22 and 28
 * compute and return a value or null, and 17, 24 and the default branch return a dispose result,
 * so the object can serve as a DisposableEffect body. Each caller must pair classId with matching
 * captures, because a mismatch throws ClassCastException when the object is invoked. Several
 * branches launch coroutines on scopes owned by their captured objects and do not wait for them.
 */
package com.melrorio.xime.ui.menubar

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.net.Uri

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavHostController

import com.melrorio.xime.CustomLayoutActivity
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardImages
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.ImageAccessActivity
import com.melrorio.xime.model.SetupItem
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.DictionaryExport
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.LayoutMenuPreferences
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.TypoEffects
import com.melrorio.xime.settings.TypoStrength
import com.melrorio.xime.ui.i18n.UiTranslations
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsGutterScroll
import com.melrorio.xime.ui.settings.settingsJumpEntry
import com.melrorio.xime.ui.settings.SettingsSearchEntry
import com.melrorio.xime.ui.settings.SettingsSearchFocus
import com.melrorio.xime.ui.theme.FrostedSourceImage
import com.melrorio.xime.ui.theme.VisualStyle
import com.melrorio.xime.viewmodel.CellDictionaryViewModel
import com.melrorio.xime.viewmodel.KeyEffectSettingsViewModel
import com.melrorio.xime.viewmodel.ModelManagementViewModel
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The declared (Any?) -> Any? type lets one class stand in for every lambda shape here. first and
 * second are never reassigned, so each instance stays bound to one branch's captures.
 */
class DragOrderCallback(private val first: Any?, private val second: Any?, private val classId: Int) : (Any?) -> Any? {
  override fun invoke(value: Any?): Any? {
    when (classId) {
      0 -> {
        val offset = value as Offset
        var state = first as DragOrderState
        var key = second as String
        // Only the y of the press is passed along with the row key, so horizontal position plays
        // no part in the drag.
        state.start(key, offset.y)
        return Unit
      }
      1 -> {
        val text = value as String
        var controller = first as KeyboardCallbacks
        var fallback = second as (String) -> Unit
        // When the controller has no onCommitText handler, the text goes to fallback instead, and
        // fallback's Unit is returned directly.
        val commit = controller.onCommitText ?: return fallback(text)
        commit(text)
        return Unit
      }
      2 -> {
        var result = value as T9InputController.DeleteResult
        var controller = first as T9InputController
        var fallback = second as (String) -> Unit
        // DELETED and UNDO_CHOICE need nothing further here, NOT_CONSUMED forwards the name
        // "delete" to fallback, and UNDO_COMMIT calls clearRimeAndResend on the controller.
        when (result) {
          T9InputController.DeleteResult.UNDO_COMMIT -> controller.clearRimeAndResend()
          T9InputController.DeleteResult.DELETED -> {}
          T9InputController.DeleteResult.UNDO_CHOICE -> {}
          T9InputController.DeleteResult.NOT_CONSUMED -> fallback("delete")
        }
        return Unit
      }
      3 -> {
        var text = value as String
        var transform = first as (String) -> Any?
        var output = second as MutableState<((Any?) -> Unit)?>
        // If output holds no listener, the safe call skips both the invoke and its argument, so
        // transform is not run at all.
        output.value?.invoke(transform(text))
        return Unit
      }
      4 -> {
        var keys = value as List<ClipboardCard>
        var onPaste = first as (List<Long>) -> Unit
        var images = second as ClipboardImages
        // Text cards are handed to onPaste by item id in list order. Image cards are collected by
        // URI into a set, so a URI shared by several cards is deleted once.
        onPaste(keys.filterIsInstance<ClipboardCard.Text>().map { it.item.id })
        val uris = keys.filterIsInstance<ClipboardCard.Image>().map { it.item.uri }.toSet()
        // Deletion is launched in images.scope without waiting, so this callback returns before
        // the files are gone.
        images.scope.launch { images.delete(uris) }
        return Unit
      }
      5 -> {
        var keys = value as List<ClipboardCard>
        var manager = first as ClipboardManager
        var images = second as ClipboardImages
        // Unpinning and image deletion are launched on separate scopes, so the order in which they
        // finish is not fixed.
        manager.scope.launch { manager.unpin() }
        val uris = keys.filterIsInstance<ClipboardCard.Image>().map { it.item.uri }.toSet()
        images.scope.launch { images.delete(uris) }
        return Unit
      }
      6 -> {
        var activityOpening = first as ClipboardGroupStore
        var entry = second as Context
        var id = value as String?
        val selection = id ?: ""
        activityOpening.keyboardEntry = selection to System.currentTimeMillis()
        entry.startActivity(settingsActivityIntent(entry, "clipboard_groups"))
        // Walks the ContextWrapper chain from entry down through baseContext and, if an
        // InputMethodService is found, asks it to hide its window; if none is found the call is
        // skipped.
        generateSequence(entry) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<InputMethodService>().firstOrNull()?.requestHideSelf(0)
        return Unit
      }
      7 -> {
        var card = value as LayoutCoordinates
        var bounds = first as MutableMap<Any, Rect>
        var pairs = second as ClipboardCard
        // Stores the card's clipped bounding box in root coordinates under its key, replacing any
        // earlier entry, so boxes from different layouts can be compared.
        bounds[pairs.key] = card.findRootCoordinates().localBoundingBoxOf(card, clipBounds = true)
        return Unit
      }
      8 -> {
        var position = value as Offset
        var haptics = first as HapticFeedback
        var onClick = second as MutableState<(Offset) -> Unit>
        // The haptic tick fires before the click handler. onClick is read from its state at call
        // time, so the latest lambda is the one used.
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        onClick.value(position)
        return Unit
      }
      9 -> {
        var text = value as Uri?
        var writer = first as CellDictionaryViewModel
        var format = second as MutableState<Pair<String, DictionaryExport.Format>?>
        // The pending format is cleared before the check, so a null uri still discards it and a
        // later result cannot reuse it.
        val pending = format.value
        format.value = null
        if (text != null && pending != null) {
          writer.work("正在导出词库…", false) { exportTo(pending.first, writer, pending.second, text) }
        }
        return Unit
      }
      10 -> {
        var uri = value as String
        var handler = first as AndroidUriHandler
        var state = second as MutableState<String?>
        // Any exception from openUri is caught and turned into a message in state instead of
        // propagating.
        runCatching { handler.openUri(uri) }.onFailure { state.value = "无法打开浏览器" }
        return Unit
      }
      11 -> {
        var enabled = value as Boolean
        var cacheApp = first as ClipboardImages
        var settings = second as Context
        if (!enabled) {
          // 关闭：停用最近截图。
          cacheApp.enableRecentScreenshots(false)
        } else if (cacheApp.hasPhotoAccess()) {
          // 已有权限：直接开启。
          cacheApp.enableRecentScreenshots(true)
        } else {
          // 无权限：打开授权页。
          settings.startActivity(Intent(settings, ImageAccessActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        return Unit
      }
      12 -> {
        var value = value as String
        var current = first as DoublePinyinScheme
        var onValueChange = second as MutableState<DoublePinyinScheme>
        // Input longer than 32 characters is cut off; for example, a 40-character entry keeps its
        // first 32. The rest of the scheme is copied unchanged.
        onValueChange.value = current.copy(customTail = value.take(32))
        return Unit
      }
      13 -> {
        var id = value as String
        var load = first as List<SchemaInfo>
        var selectRow = second as (SchemaInfo) -> Unit
        // Picks the first schema whose id matches; with no match, selectRow is not called.
        load.firstOrNull { it.schemaId == id }?.let(selectRow)
        return Unit
      }
      14 -> {
        var apply = value as LazyListScope
        var view = first as KeyEffectSettingsViewModel
        var state = second as State<Boolean>
        // The three cards are added as separate lazy items in this order, and all share the same
        // view model and state.
        apply.item { KeyEffectSpeechCard(view, state) }
        apply.item { KeyEffectToneCard(view, state) }
        apply.item { KeyEffectDiagnosticsCard(view, state) }
        return Unit
      }
      15 -> {
        var tone = value as TypoStrength.Lead
        var tableState = first as State<TypoEffects.Table?>
        var table = second as Set<String>
        // Each lookup returns null when data is missing: no table yet, no state for this tone and
        // table, or no "sub" rate.
        val entry = tableState.value ?: return null
        val board = entry.fullPinyin
        // The state key combines a full-pinyin base, the tone lead and the table set, so each
        // combination looks up its own entry.
        var state = board.states[TypoEffects.stateKey(baseIsFull = true, tone, table)] ?: return null
        var rate = state.kinds["sub"] ?: return null
        return "实测：按到旁边一个键，" + TypoEffects.rateText(rate, followed = true) + "。" + TypoEffects.cleanText(board, state)
      }
      16 -> {
        val flat = value as List<String>
        val sourcePreferences = first as Context
        val displayLanguage = second as InputLanguage
        // The read-merge-write is locked on LayoutMenuPreferences.Companion, so updates using the
        // same lock cannot overwrite each other's order.
        synchronized(LayoutMenuPreferences.Companion) {
          val preferences = SettingsPreferences.getPrefsPublic(sourcePreferences)
          // Stored order comes first, and new items are appended without duplicates; for example,
          // stored [a, b] and flat [c, a] give [a, b, c] before mergeOrder combines that with
          // flat.
          val merged = (ImportManager.read(preferences, displayLanguage).order + flat).distinct()
          // The result is saved per language under a key ending in the language id, one item per
          // line, and apply writes it asynchronously.
          preferences.edit().putString("layout_menu_order_" + displayLanguage.id, InputModes.mergeOrder(merged, flat).joinToString("\n")).apply()
        }
        return Unit
      }
      17 -> {
        val scope = value as DisposableEffectScope
        val event = first as LifecycleOwner
        val selected = second as ModelManagementViewModel
        // Refreshes the model each time the owner reaches ON_RESUME.
        val callback = LifecycleEventObserver { _, e ->
          if (e == Lifecycle.Event.ON_RESUME) selected.refresh()
        }
        event.lifecycle.addObserver(callback)
        // The observer is removed when the effect leaves composition, so the lifecycle no longer
        // holds it afterwards.
        return scope.onDispose { event.lifecycle.removeObserver(callback) }
      }
      18 -> {
        val schemas = value as String
        var model = first as SchemaMarketViewModel
        var uiState = second as MutableState<SchemaMarketUiState>
        // 点同一标签 → 清除。
        val tag = if (schemas == uiState.value.selectedTag) null else schemas
        // The tag is compared against the uiState snapshot but written through _uiState.update,
        // which applies the copy atomically to the flow.
        model._uiState.update { it.copy(selectedTag = tag) }
        return Unit
      }
      19 -> {
        var value = value as Boolean
        var onValueChange = first as (PerformanceCosts.Item, Boolean) -> Unit
        var setEnabled = second as PerformanceCosts.Item
        onValueChange(setEnabled, value)
        return Unit
      }
      20 -> {
        var enabled = value as Boolean
        var interactions = second as List<PerformanceCosts.Item>
        var setEnabled = first as (PerformanceCosts.Item, Boolean) -> Unit
        // Forwards the toggle for the list's first item only; the other items are not changed
        // here.
        setEnabled(interactions.first(), enabled)
        return Unit
      }
      21 -> {
        val next = value as IntSize
        val heights = first as MutableMap<Any, Int>
        val entry = second as PluginEntries.Entry
        // Records the measured height per entry uid and overwrites it on each size change.
        heights[entry.uid] = next.height
        return Unit
      }
      22 -> {
        val source = value as MatchResult
        var terms = first as List<String>?
        var translations = second as UiTranslations
        // 列表为 null 时不限，否则只取列表中的词条。
        val stem = source.groupValues[1]
        // Group 1 of the match is the stem. A pair is returned only when settingsJumpEntry finds
        // an entry for it, and it joins the translated label with that entry.
        return if (terms == null || stem in terms) settingsJumpEntry(stem)?.let { translations.translate(stem) to it } else null
      }
      23 -> {
        val entry = value as SettingsSearchEntry
        var host = first as NavHostController
        var context = second as Context
        // SettingsSearchFocus.open runs first for every target, including the activity case.
        SettingsSearchFocus.open(entry)
        val destination = host.currentBackStackEntry
        val target = entry.target
        // 自定义布局是独立 Activity（CustomLayoutActivity），不是导航目的地，直接启动。
        if (target == "activity:custom_layout") {
          context.startActivity(Intent(context, CustomLayoutActivity::class.java))
        } else {
          val current = destination?.destination?.route
          // 同一页内的目标（route 相同，仅 query 不同）：只在 query 与当前条目的
          // arguments 不一致时才导航。
          if (current != null && current.substringBefore('?', current) == target.substringBefore('?', target)) {
            // For example, "page?tab=keys" parses to {tab: keys}, and a pair without '=' maps to
            // an empty value.
            val newQuery = target.substringAfter('?', "").split('&').filter(String::isNotEmpty).associate { it.substringBefore('=', it) to it.substringAfter('=', "") }
            // Placeholder names come from the current route pattern, such as tab from
            // "page?tab={tab}". Only those names are compared, and if there are none the target
            // counts as unchanged and navigation is skipped.
            val routeArgs = Regex("\\{(\\w+)\\}").findAll(current).map { it.groupValues[1] }.toList()
            val changed = routeArgs.any { name -> destination.arguments?.getString(name) != newQuery[name] }
            if (!changed) return Unit
          }
          // runCatching drops any failure from navigate, so a target that cannot be navigated to
          // does nothing.
          runCatching { host.navigate(target) }
        }
        return Unit
      }
      24 -> {
        var scope = value as DisposableEffectScope
        var event = first as SettingsGutterScroll
        var coordinates = second as SettingsGutterScroll.Target
        // The target is registered while the effect is in composition and removed on dispose, so
        // targets holds only the targets of entries currently composed.
        event.targets.add(coordinates)
        return scope.onDispose { event.targets.remove(coordinates) }
      }
      25 -> {
        var value = value as Boolean
        var setVisible = first as (String, Boolean) -> Unit
        var info = second as SetupItem
        setVisible(info.id, value)
        return Unit
      }
      26 -> {
        var scope = first as CoroutineScope
        var event = second as Context
        var block = value as String
        // Fetching runs on the IO dispatcher in the given scope, so the caller is not blocked, and
        // the work is cancelled with the scope.
        scope.launch(Dispatchers.IO) { SwipePracticeStore.fetchSchemes(event, block) }
        return Unit
      }
      27 -> {
        var receiver = value as SemanticsPropertyReceiver
        var style = first as VisualStyle
        var checkedState = second as VisualStyle
        // 当前外观与此项相同时标为选中。
        receiver.selected = style == checkedState
        return Unit
      }
      28 -> {
        var config = first as FrostedSourceImage
        var plane = second as BackgroundConfig
        val bounds = config.frostedImageBounds(value as IntSize, plane)
        // Copies the bounds computed from the measured size and background config into a Compose
        // Rect, edge by edge.
        return Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
      }
      else -> {
        val scope = value as DisposableEffectScope
        val publish = first as (Any?, Any?) -> Unit
        val key = second
        // When the effect leaves composition, null is published for this key.
        return scope.onDispose { publish(key, null) }
      }
    }
  }
}
