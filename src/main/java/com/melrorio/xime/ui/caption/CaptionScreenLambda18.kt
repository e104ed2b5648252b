package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.CustomLayoutActivityLambda67
import com.melrorio.xime.ui.i18n.Text
import java.text.SimpleDateFormat

/**
 * The state holders are shared with the item builder and the text field, so both sides see the
 * same query and results.
 */
class CaptionScreenLambda18(
    val format: SimpleDateFormat,
    val onBack: () -> Unit,
    val state: MutableState<String>,
    val state1: MutableState<List<*>>,
    val state2: MutableState<*>,
    val classId: Int,
) : Function2<Composer, Int, Unit> {
    
    // classId 0 renders the search body, any other value wraps it in the dialog surface
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "搜索字幕",
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Every keystroke is written straight into state, so the query is whatever the
                    // field shows, including leading or trailing spaces.
                    OutlinedTextField(
                        value = state.value,
                        onValueChange = { state.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = CaptionFloat.`lambda$1827987178`,
                        textStyle = TextStyle(fontSize = 20.sp),
                        singleLine = true
                    )
                    // The message needs a non-blank query and an empty result list. A blank query
                    // with no results shows nothing here.
                    if (state.value.isNotBlank() && (state1.value as List<*>).isEmpty()) {
                        Text("没有找到。", fontSize = 18.sp)
                    }
                    // weight(1f) gives the list only the height left between the field and the
                    // back button, so the button stays on screen however many results there are.
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = remember(format) {
                            // This is keyed on format alone, so the builder is reused while query
                            // and results change. It holds the state objects, not their current
                            // values.
                            CustomLayoutActivityLambda67(state1, state2, format, state, 9)
                        }
                    )
                    BigButton("返回", Modifier.fillMaxWidth(), primary = true, onClick = onBack)
                }
            }
            else -> {
                // The dialog takes 94% of the available width and 90% of the height, which gives
                // the weighted list a bounded height.
                Surface(
                    modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.90f),
                    shape = RoundedCornerShape(28.dp),
                    color = captionDialogColor(),
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    content = rememberComposableLambda(
                        -444504967, true, CaptionScreenLambda18(format, onBack, state, state1, state2, 0)
                    ) as @Composable () -> Unit
                )
            }
        }
    }
}
