/*
 * Draws a full-width column that holds a keyboard preview and, while a key is being dragged, a
 * caption below it. The preview box records where it sits in the window, then passes the three
 * colours, six states, density, layout, label, key-rect map, callback and z to
 * CustomLayoutKeysContent. It renders that object's Content inside the constraints scope. The
 * caption reads state2 as the drag source and state5 as the target, so it recomposes when either
 * changes.
 */
package com.melrorio.xime

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.ui.i18n.Text
import java.util.Locale

/**
 * 布局预览区域及拖拽提示
 */
internal class CustomLayoutActivityKtLambda5(
    private val l: Color,
    private val l1: Color,
    private val l2: Color,
    private val state: MutableState<Offset>,
    private val state1: MutableState<String?>,
    private val state2: MutableState<String?>,
    private val state3: MutableState<Offset>,
    private val state4: MutableState<Offset>,
    private val state5: MutableState<String?>,
    private val density: Density,
    private val layout: CustomKeyboardLayout,
    private val label: String?,
    private val map: MutableMap<String, Rect>,
    private val function: (String) -> Unit,
    private val z: Boolean
) {
    @Composable
    operator fun invoke() {
        // The preview box is a fixed 186.dp high. Its top-left is stored in window coordinates on
        // every layout pass.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(
                space = 6.dp
            ),
            horizontalAlignment = Alignment.Start
        ) {
            // 记录预览区域的位置
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(186.dp)
                    .onGloballyPositioned { state.value = it.boundsInWindow().topLeft }
            ) {
                // state, which holds the measured origin, is passed after state3, not first. Keep
                // this order if the arguments change.
                val keys = CustomLayoutKeysContent(
                    l,
                    l1,
                    l2,
                    state1,
                    state2,
                    state3,
                    state,
                    state4,
                    state5,
                    density,
                    layout,
                    label,
                    map,
                    function,
                    z
                )
                // Content is called with keys as receiver, so it runs within the
                // BoxWithConstraints content scope.
                with(keys) { Content() }
            }
            // When state2 is null, no caption is drawn and the column holds only the preview box.
            if (state2.value != null) {
                // 将此字符串转换为其大写表示形式
                val upperCase: String = state2.value!!.uppercase(Locale.ROOT)
                // A null state5 makes upperCase2 null, which selects the drag prompt. For example,
                // source "q" with no target shows "Q → 拖到目标按键", and with target "w" it shows "Q →
                // W".
                val upperCase2: String? = state5.value?.uppercase(Locale.ROOT)
                Text(
                    text = upperCase + " → " + (upperCase2 ?: "拖到目标按键"),
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
