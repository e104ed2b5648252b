/*
 * Implements one Function1 whose classId picks one of fifteen numbered callbacks or a fallback,
 * each reading the captured target and flag plus the invoke argument through unchecked casts. The
 * callbacks set system bar icon appearance, enable back handlers, fill slider and schema
 * semantics, toggle clipboard group visibility, commit fullwidth text, test rectangle overlap,
 * populate a lazy list and set up graphics layer and rim drawing. Callers must pair each classId
 * with a target and argument of the types that branch casts to, or the cast throws
 * ClassCastException.
 */
package com.melrorio.xime

import android.app.Application
import android.os.Build
import android.view.View
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.compose.`BackHandlerKt$BackHandler$lambda$3$0$$inlined$onStopOrDispose$1`
import androidx.activity.compose.ComposeBackHandler
import androidx.activity.compose.ComposePredictiveBackHandler
import androidx.activity.compose.internal.`BackHandlerCompat$navigationEventHandler$1`
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.`SliderKt$$ExternalSyntheticLambda3`
import androidx.compose.material3.SliderState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertiesKt
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.dp
import androidx.core.view.`WindowInsetsControllerCompat$Impl26`
import androidx.core.view.`WindowInsetsControllerCompat$Impl30`
import androidx.core.view.`WindowInsetsControllerCompat$Impl35`
import androidx.fragment.app.`FragmentManager$1`
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import coil.util._Collections
import com.charleskorn.kaml.YamlParser
import com.melrorio.xime.clipboard.ClipboardFilter
import com.melrorio.xime.clipboard.ClipboardGroupState
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.ImeKeyRouter
import com.melrorio.xime.service.PrivacyLaunchBlock
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.menubar.ConnectedClipboardBoardDisposeLambda
import com.melrorio.xime.ui.settings.`ComposableSingletons$SettingsSearchKt`
import com.melrorio.xime.ui.settings.HandwritingTrainingViewModel
import com.melrorio.xime.ui.settings.ItemsDefinition
import com.melrorio.xime.ui.settings.LogContentItems
import com.melrorio.xime.ui.settings.SideSymbolEditorDisposeLambda
import com.melrorio.xime.ui.theme.LiquidGlassStrength
import com.melrorio.xime.ui.theme.LiquidRimGeometry
import com.melrorio.xime.ui.theme.liquidRimGeometry
import kotlinx.coroutines.launch
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.math.roundToInt

/**
 * 按 [classId] 选择执行的单参数回调，[target] 与 [flag] 为捕获的值。
 */
class MainActivityCallbackLambda(
	@JvmField val target: Any?,
	@JvmField val flag: Boolean,
	@JvmField val classId: Int
) : Function1<Any?, Any?> {

	/**
	 * Takes the same three values with flag and target swapped, so both argument orders build an
	 * identical instance.
	 */
	constructor(flag: Boolean, target: Any?, classId: Int) : this(target, flag, classId)

	/**
	 * Any classId outside 0 to 14, negatives included, falls through to the rim drawing branch at
	 * the end.
	 */
	override fun invoke(obj: Any?): Any? = when (classId) {
		0 -> {
			val view = target as View
			val context = view.context
			// A view whose context is not a ComponentActivity gives no window, so the bar update
			// is skipped but the dispose object is still returned.
			var componentActivity: ComponentActivity? = null
			if (context is ComponentActivity) {
				componentActivity = context
			}
			val window: Window? = componentActivity?.window
			if (window != null) {
				val keyboardController = YamlParser(view)
				val sdkInt = Build.VERSION.SDK_INT
				// SDK 35 and up, SDK 30 to 34 and anything older each get their own controller
				// implementation.
				val insetsController: _Collections = if (sdkInt >= 35) {
					`WindowInsetsControllerCompat$Impl35`(window, keyboardController)
				} else if (sdkInt >= 30) {
					`WindowInsetsControllerCompat$Impl30`(window, keyboardController)
				} else {
					`WindowInsetsControllerCompat$Impl26`(window, keyboardController)
				}
				// 深色主题下状态栏和导航栏使用浅色图标
				val lightBars = !flag
				insetsController.setAppearanceLightStatusBars(lightBars)
				insetsController.setAppearanceLightNavigationBars(lightBars)
			}
			// The result serves as the cleanup object for the DisposableEffect built in
			// MainActivityContentLambda.
			MainActivityDisposeLambda(0)
		}
		1 -> {
			val backHandler = target as ComposeBackHandler
			val effectScope = obj as LifecycleStartStopEffectScope
			(backHandler.mLayoutManager as `FragmentManager$1`).setEnabled(flag)
			(backHandler.mTmpRect as `BackHandlerCompat$navigationEventHandler$1`).setBackEnabled(flag)
			`BackHandlerKt$BackHandler$lambda$3$0$$inlined$onStopOrDispose$1`(effectScope, backHandler, 0)
		}
		2 -> {
			val backHandler = target as ComposePredictiveBackHandler
			val effectScope = obj as LifecycleStartStopEffectScope
			backHandler.setBackEnabled(flag)
			// Mode 1 here versus 0 in the branch above tells the shared stop-or-dispose class
			// which handler type it holds.
			`BackHandlerKt$BackHandler$lambda$3$0$$inlined$onStopOrDispose$1`(effectScope, backHandler, 1)
		}
		3 -> {
			val sliderState = target as SliderState
			val semanticsPropertyReceiver = obj as SemanticsPropertyReceiver
			if (!flag) {
				semanticsPropertyReceiver
					.set(SemanticsProperties.Disabled, Unit)
			}
			// Rounds to two decimals for the spoken state, e.g. 0.456 becomes 45.6, rounds to 46,
			// and is read as "0.46".
			SemanticsPropertiesKt.setStateDescription(
				semanticsPropertyReceiver,
				((sliderState.`valueState$delegate`.getFloatValue() * 100.0f).roundToInt() / 100.0f)
					.toString()
			)
			val setProgress = `SliderKt$$ExternalSyntheticLambda3`(sliderState, 1)
			semanticsPropertyReceiver
				.set(SemanticsActions.SetProgress, AccessibilityAction(null, setProgress))
			Unit
		}
		4 -> {
			val filter = target as ClipboardFilter
			val groupState = obj as ClipboardGroupState
			// ALL is never added to or removed from hidden; any other filter is added when flag is
			// true and removed when false, and the group is copied, not changed in place.
			groupState.copy(
				hidden = if (filter == ClipboardFilter.ALL) groupState.hidden else (if (flag)
					groupState.hidden + filter
				else groupState.hidden - filter)
			)
		}
		5 -> {
			val imeKeyRouter = target as ImeKeyRouter
			val str = obj as String
			// 将 ASCII 字母转换为全角字符
			val text = if (flag) str.map { ch ->
				if (ch in 'a'..'z' || ch in 'A'..'Z') ch + 65248 else ch
			}.joinToString("") else str
			// Returns only whether the service accepted the commit, not the committed text.
			imeKeyRouter.service.commitTextAndPredict(text, false, false).accepted
		}
		6 -> {
			val ximeInputMethodService = target as XimeInputMethodService
			// Returns at once; the privacy block runs later in the service's scope and its outcome
			// is not awaited.
			ximeInputMethodService.serviceScope.launch(
				block = PrivacyLaunchBlock(ximeInputMethodService, flag, null, 2)
			)
			Unit
		}
		7 -> {
			val rimeEngine = target as RimeEngine
			val text = obj as String
			// True only when flag is set and the lookup result is non-empty, so the engine is
			// still queried when flag is false.
			flag && rimeEngine.lookupText(text).length > 0
		}
		8 -> {
			val rect = target as Rect
			val otherRect = obj as Rect
			// Touching edges count as disjoint: rect 0..10 and other 10..20 are disjoint, so with
			// flag true the result is 0 and with flag false it is 1.
			if (flag == (otherRect.right <= rect.left || otherRect.left >= rect.right)) 0 else 1
		}
		9 -> {
			val callback = target as Function1<Any?, Any?>?
			if (!flag && callback != null) {
				callback.invoke(null)
			}
			SideSymbolEditorDisposeLambda(1, callback)
		}
		10 -> {
			val schemaInfo = target as SchemaInfo
			val semanticsPropertyReceiver = obj as SemanticsPropertyReceiver
			SemanticsPropertiesKt.setSelected(semanticsPropertyReceiver, flag)
			// The description is the fixed prefix joined to the schema name, so a schema named "X"
			// reads "选择X".
			SemanticsPropertiesKt.setContentDescription(
				semanticsPropertyReceiver,
				"选择".plus(schemaInfo.name)
			)
			Unit
		}
		11 -> {
			val clipboardManager = target as ClipboardManager
			ConnectedClipboardBoardDisposeLambda(flag, clipboardManager)
		}
		12 -> {
			val application = target as Application
			HandwritingTrainingViewModel(application, flag)
		}
		13 -> {
			val list = target as List<*>
			val lazyListScope = obj as LazyListIntervalContent
			// The truncated marker item goes before the list items, so it still appears when the
			// list is empty.
			if (flag) {
				lazyListScope.item(
					key = "truncated",
					content = `ComposableSingletons$SettingsSearchKt`.`_lambda$_1197524166`,
				)
			}
			val size = list.size
			val itemsDefinition = ItemsDefinition(1, list)
			val logContentItems = LogContentItems(list)
			// Item count comes from the list size taken here, so the list must not change size
			// before the items are read.
			lazyListScope.items(
				size,
				null,
				itemsDefinition,
				ComposableLambdaImpl(logContentItems, true, 802480018)
			)
			Unit
		}
		14 -> {
			val mutableFloatState = target as ParcelableSnapshotMutableFloatState
			val graphicsLayerScope = obj as ReusableGraphicsLayerScope
			// With flag false the layer stays in place with no shadow; shape and clip are applied
			// in both cases.
			graphicsLayerScope.translationY = if (flag) mutableFloatState.floatValue else 0.0f
			graphicsLayerScope.shadowElevation =
				if (flag) 8.0f * graphicsLayerScope.density else 0.0f
			graphicsLayerScope.shape = RoundedCornerShape(12.0f.dp)
			graphicsLayerScope.clip = true
			Unit
		}
		else -> {
			val liquidGlassStrength = target as LiquidGlassStrength
			val cacheDrawScope = obj as CacheDrawScope
			// Rim geometry is computed once per cache pass at a 7dp size and reused by the draw
			// lambda until the cache is rebuilt.
			val rimGeometry: LiquidRimGeometry = cacheDrawScope.liquidRimGeometry(
				7.0f.dp,
				flag,
				liquidGlassStrength
			)
			cacheDrawScope.onDrawWithContent(`AbstractMap$$ExternalSyntheticLambda0`(16, rimGeometry))
		}
	}
}
