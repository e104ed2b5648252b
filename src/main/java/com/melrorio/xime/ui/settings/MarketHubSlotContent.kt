/*
 * Draws one fixed piece of composable content chosen by the integer passed at construction, so one
 * class can serve as the slot lambda for many buttons, rows and list items of the market hub
 * screens. Each call to invoke casts its three untyped arguments to a layout scope, the Composer
 * and the Int change flags, in that order. It then asks the composer whether the group must run,
 * and either skips to the end of the group or emits labels, icons, spacers or whole sections.
 * classId is the only state and is never reassigned, so one instance can be invoked on every
 * recomposition and always takes the same branch.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.i18n.Text

/** Shared slot contents (button labels, list items) of the market hub screens, picked by [classId]. */
class MarketHubSlotContent(val classId: Int) : Function3<Any?, Any?, Any?, Any> {
    /**
     * The arguments arrive as Any? in the order receiver scope, Composer, change bitmask, and each
     * branch casts them by position. Passing them in another order, or a scope of the wrong kind,
     * throws ClassCastException before anything is emitted. When no cast fails, every branch ends
     * by returning Unit as the Any result.
     */
    @androidx.compose.runtime.Composable
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any {
        // classId is matched exactly against 0 through 28. Any other value, including negative
        // ones, falls into the else branch, which draws the same error-coloured label as branches
        // 7 and 25.
        when (classId) {
            0 -> {
                // The scope is cast even though this branch never reads it. An instance meant for
                // a row slot that is invoked from a lazy item therefore fails here rather than
                // drawing.
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                // The argument is false only when bit 0x10 is set and the force bit 0x1 is clear.
                // For changed = 0x10, 0x10 and 0x11 gives 0x10, so shouldExecute gets false with
                // flags 0 and the composer may skip. For changed = 0x11 or 0x00 the argument is
                // true and the body runs.
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    // skipToGroupEnd moves the composer past the content recorded for this group,
                    // so the label from the previous composition stays as it was. Returning
                    // without this call would leave the composer positioned inside the group.
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        text = "去选",
                        composer = composer
                    )
                }
                // The Unit returned here carries no information; it exists only because invoke
                // must produce Any.
                return Unit
            }
            // Branches 0, 1, 10, 21, 22, 23 and 24 differ only in their label text and use the
            // shared Text with default style and colour.
            1 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Drawn in the default colour. Branch 19 shows the same word in the error
                    // colour, so pick the branch by the colour the button needs.
                    Text(
                        text = "删除",
                        composer = composer
                    )
                }
                return Unit
            }
            2 -> {
                // Branches 2, 3, 4, 12, 14, 16, 17, 27 and 28 cast the receiver to LazyItemScope,
                // so their instances belong in lazy list items, not rows.
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // titleMedium with SemiBold is the heading style also used in branch 12 and
                    // for the title lines of branches 14, 16 and 17. Changing one without the
                    // others makes the headings differ.
                    Text(
                        text = "版本历史",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        composer = composer
                    )
                }
                return Unit
            }
            3 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // The outline colour with bodySmall gives a muted single line. This differs
                    // from the onSurfaceVariant colour used for the longer explanatory text in
                    // branches 14, 16 and 17.
                    Text(
                        text = "暂无版本信息",
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.bodySmall,
                        composer = composer
                    )
                }
                return Unit
            }
            4 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // The only thing emitted is an 8.dp vertical gap as a lazy item of its own,
                    // separating the items placed before and after it.
                    Spacer(modifier = Modifier.height(8.dp), composer = composer,)
                }
                return Unit
            }
            5 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Error colour with labelSmall. Branch 15 shows the same word with default
                    // style and colour, and branch 18 uses this exact style for its longer
                    // message.
                    Text(
                        text = "重试",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                        composer = composer
                    )
                }
                return Unit
            }
            6 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Only the typography is overridden here; the colour stays at the shared Text
                    // default.
                    Text(
                        text = "下载",
                        style = MaterialTheme.typography.labelSmall,
                        composer = composer
                    )
                }
                return Unit
            }
            7 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Error colour with the default style. Branch 11 has the same text in the
                    // default colour, while branch 25 and the else branch repeat this content
                    // exactly, so a change here may need copying to both.
                    Text(
                        text = "卸载",
                        color = MaterialTheme.colorScheme.error,
                        composer = composer
                    )
                }
                return Unit
            }
            8 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Identical output to branches 20 and 26.
                    Text(
                        text = "取消",
                        composer = composer
                    )
                }
                return Unit
            }
            9 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // The receiver is a RowScope, so these three children sit in one row in call
                    // order: the 16.dp icon, then a 4.dp gap, then the label. contentDescription
                    // is null, so accessibility services treat the icon as decorative and announce
                    // only the label.
                    Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(16.dp), composer = composer,)
                    Spacer(modifier = Modifier.width(4.dp), composer = composer,)
                    Text(
                        text = "更新",
                        composer = composer
                    )
                }
                return Unit
            }
            10 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Default styling, like the other plain labels listed at branch 1.
                    Text(
                        text = "设置",
                        composer = composer
                    )
                }
                return Unit
            }
            11 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Same text as branch 7 but without the error colour, so this label reads as
                    // neutral.
                    Text(
                        text = "卸载",
                        composer = composer
                    )
                }
                return Unit
            }
            12 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // A second section heading styled exactly like branch 2.
                    Text(
                        text = "网络权限",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        composer = composer
                    )
                }
                return Unit
            }
            13 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Same icon, gap and label layout as branch 9, with only the label text
                    // changed.
                    Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(16.dp), composer = composer,)
                    Spacer(modifier = Modifier.width(4.dp), composer = composer,)
                    Text(
                        text = "获取",
                        composer = composer
                    )
                }
                return Unit
            }
            14 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                // changed is a var here because the bits describing itemScope may be filled in
                // below before the skip test. This branch reads the scope, so a change to it must
                // force the body to run.
                var changed = changedArg as Int
                // Bits 0x6 record what the caller knows about itemScope, and zero means nothing is
                // known. In that case composer.changed compares the scope with the value it stored
                // last time and records the new one. The result sets 0x4 when the scope differs
                // and 0x2 when it is the same.
                if (changed and 0x6 == 0) {
                    changed = changed or if (composer.changed(itemScope)) 0x4 else 0x2
                }
                // For changedArg = 0x10 with an unchanged scope, the flags become 0x12, and 0x12
                // and 0x13 is 0x12, so the argument is false and the group may be skipped. A new
                // scope gives 0x14, which masks to 0x10, so the body runs. Setting force bit 0x1
                // also makes it run.
                if (!composer.shouldExecute(changed and 0x13 != 0x12, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // fillParentMaxSize sizes the box to the lazy list's own maximum size, so this
                    // single item fills the list's visible area. This call is why the branch reads
                    // itemScope and tracks it in the flags above.
                    GuideText.MarketCenterBox(modifier = itemScope.fillParentMaxSize(), composer = composer) {
                        // Children are centred on both axes, so the title and message sit in the
                        // middle of the full-size box.
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center, composer = composer,) {
                            Text(
                                text = "暂不支持在搜索中",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                                composer = composer,
                            )
                            // onSurfaceVariant with centred alignment makes the wrapped lines of
                            // this longer message read as one centred block under the title.
                            // Branches 16 and 17 repeat the same text and styling.
                            Text("安装搜索需要更大下载量的依赖，因此暂不内置，请从方案中心中获取对应方案使用",
	style = MaterialTheme.typography.bodySmall,
	color = MaterialTheme.colorScheme.onSurfaceVariant,
	textAlign = TextAlign.Center,
	composer = composer,)
                        }
                    }
                }
                return Unit
            }
            15 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        text = "重试",
                        composer = composer
                    )
                }
                return Unit
            }
            16 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                var changed = changedArg as Int
                if (changed and 0x6 == 0) {
                    // Same scope comparison as branch 14, recording 0x4 for a changed scope and
                    // 0x2 for the same one.
                    changed = changed or if (composer.changed(itemScope)) 0x4 else 0x2
                }
                // Same 0x13 mask and skip rule as branch 14.
                if (!composer.shouldExecute(changed and 0x13 != 0x12, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Same full-size centred layout as branch 14, with a spacer and a button added
                    // below the message.
                    GuideText.MarketCenterBox(modifier = itemScope.fillParentMaxSize(), composer = composer) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center, composer = composer,) {
                            Text(
                                text = "需要搜索依赖",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                                composer = composer,
                            )
                            Text("安装搜索需要更大下载量的依赖，因此暂不内置，请从方案中心中获取对应方案使用",
	style = MaterialTheme.typography.bodySmall,
	color = MaterialTheme.colorScheme.onSurfaceVariant,
	textAlign = TextAlign.Center,
	composer = composer,)
                            // The 24.dp gap separates the message block from the button under it.
                            Spacer(modifier = Modifier.height(24.dp), composer = composer,)
                            Button(onClick = {  }, composer = composer,) {
                                // The button's label is passed the same composer as the rest of
                                // the column.
                                Text(
                                    text = "暂未开放",
                                    composer = composer
                                )
                            }
                        }
                    }
                }
                return Unit
            }
            17 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                var changed = changedArg as Int
                if (changed and 0x6 == 0) {
                    // Same scope comparison and flag bits as branches 14 and 16.
                    changed = changed or if (composer.changed(itemScope)) 0x4 else 0x2
                }
                if (!composer.shouldExecute(changed and 0x13 != 0x12, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Only the title and the button label differ from branch 16; the box, column,
                    // message and spacing are the same.
                    GuideText.MarketCenterBox(modifier = itemScope.fillParentMaxSize(), composer = composer) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center, composer = composer,) {
                            Text(
                                text = "有新版本",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                                composer = composer,
                            )
                            Text("安装搜索需要更大下载量的依赖，因此暂不内置，请从方案中心中获取对应方案使用",
	style = MaterialTheme.typography.bodySmall,
	color = MaterialTheme.colorScheme.onSurfaceVariant,
	textAlign = TextAlign.Center,
	composer = composer,)
                            // Same 24.dp gap as branch 16, so both screens line up when one
                            // replaces the other.
                            Spacer(modifier = Modifier.height(24.dp), composer = composer,)
                            Button(onClick = {  }, composer = composer,) {
                                Text(
                                    text = "暂不更新",
                                    composer = composer
                                )
                            }
                        }
                    }
                }
                return Unit
            }
            18 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Uses the error colour and labelSmall of branch 5 but with a longer message,
                    // so it takes more width in its row.
                    Text(
                        text = "下载失败，重试",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                        composer = composer
                    )
                }
                return Unit
            }
            19 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Error-coloured variant of the label in branch 1.
                    Text(
                        text = "删除",
                        color = MaterialTheme.colorScheme.error,
                        composer = composer
                    )
                }
                return Unit
            }
            20 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Identical to branches 8 and 26.
                    Text(
                        text = "取消",
                        composer = composer
                    )
                }
                return Unit
            }
            21 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Branches 21 and 22 draw plain labels whose text differs only by the final
                    // character of the label in 22.
                    Text(
                        text = "选择文件",
                        composer = composer
                    )
                }
                return Unit
            }
            22 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        text = "选择文件夹",
                        composer = composer
                    )
                }
                return Unit
            }
            23 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        text = "关闭",
                        composer = composer
                    )
                }
                return Unit
            }
            24 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        text = "保存",
                        composer = composer
                    )
                }
                return Unit
            }
            25 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // Repeats branch 7 exactly, including the error colour.
                    Text(
                        text = "卸载",
                        color = MaterialTheme.colorScheme.error,
                        composer = composer
                    )
                }
                return Unit
            }
            26 -> {
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // A third copy of the label in branches 8 and 20.
                    Text(
                        text = "取消",
                        composer = composer
                    )
                }
                return Unit
            }
            27 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                // The skip test uses the 0x11 mask, not 0x13, because this branch never reads
                // itemScope, so the scope's bits do not affect skipping.
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // The section is given only the composer, so no sizing from the lazy item
                    // scope reaches it.
                    CaptionSettingsSection(composer,)
                }
                return Unit
            }
            28 -> {
                val itemScope = receiver as LazyItemScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    // The padding is 16.dp at the sides and 8.dp above and below. The boolean
                    // second argument is fixed to true in every call from this branch.
                    GuideText.JapanesePackStatus(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), true, composer = composer,)
                }
                return Unit
            }
            else -> {
                // The fallback also casts to RowScope, so an out-of-range classId used from a lazy
                // item throws here instead of drawing.
                val rowScope = receiver as androidx.compose.foundation.layout.RowScope
                val composer = composerArg as androidx.compose.runtime.Composer
                val changed = changedArg as Int
                // Same 0x11 skip rule as every branch that does not read its scope.
                if (!composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        text = "卸载",
                        color = MaterialTheme.colorScheme.error,
                        composer = composer
                    )
                }
                // Like every other branch, the fallback returns Unit once its group is emitted or
                // skipped.
                return Unit
            }
        }
    }
}
