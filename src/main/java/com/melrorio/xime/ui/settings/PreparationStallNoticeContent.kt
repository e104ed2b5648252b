/*
 * Draws the notice shown when preparation has made no progress for a while, built from one
 * PreparationStall value and two click callbacks. The notice reads from top to bottom: how long it
 * has been stalled, where it stopped, the recent log lines if there are any, the advice list, and
 * then a retry button and a skip button. It keeps no state of its own. All text is read from the
 * stall on each composition, and the buttons call the callbacks they were given.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.i18n.Text

private class PreparationStallNoticeContent(
    private val stall: PreparationStall,
    private val onPrimaryClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
                // Whole minutes are shown when there is at least one, otherwise the raw seconds,
                // so the header never says zero minutes. With whole-number seconds, 150 gives 2
                // minutes and 45 gives 45 seconds.
                val minutes = stall.seconds / 60
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        "超时了：已经 ${if (minutes > 0) "$minutes 分钟" else "${stall.seconds} 秒"}没有新进展",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "停在：${stall.where}",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                    // The log heading and the log body are left out together when logTail is
                    // empty, so no empty heading appears.
                    if (stall.logTail.isNotEmpty()) {
                        Text(
                            "最近的日志：",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        // Each log entry gets its own line, and the monospace font keeps
                        // column-aligned log output lined up.
                        Text(
                            stall.logTail.joinToString("\n"),
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Text(
                        "可以这样做：",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // There is one bullet row per advice entry. An empty advice list leaves the
                    // heading above with nothing under it.
                    stall.advice.forEach { advice ->
                        Row(verticalAlignment = Alignment.Top) {
                            // The bullet is a separate Text in a top-aligned Row, so advice text
                            // that wraps stays indented to the right of it.
                            Text(
                                "•",
                                modifier = Modifier.padding(end = 6.dp),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                advice,
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The primary button is retry and the secondary is skip. Both clicks go
                        // straight to the constructor callbacks.
                        Button(onClick = onPrimaryClick) {
                            Text("重试")
                        }
                        OutlinedButton(onClick = onSecondaryClick) {
                            Text("跳过，先用着")
                        }
                    }
                }
    }
}
