/*
 * Renders the three-step setup screen from a SetupStatus snapshot: one SetupCard per step, a
 * completion banner, the finish button and an optional hint about enable detection. Step two hands
 * the progress state, elapsed time, stall and four callbacks to PreparationStatePanel. Step three
 * hands where and its two callbacks to SwitchImePanel. The done flag and status label of each card
 * are derived from status fields on every composition. The class keeps no state and only forwards
 * clicks to the callbacks it was built with.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrorio.xime.rime.PreparationProgress
import com.melrorio.xime.ui.i18n.Text

private class SetupWizardContent(
    private val status: SetupStatus,
    private val onPrimaryClick: () -> Unit,
    private val showHint: Boolean,
    private val onHintClick: () -> Unit,
    private val onStepTwoClick: () -> Unit,
    private val progressState: PreparationProgress.State,
    private val elapsed: Long,
    private val stall: PreparationStall?,
    private val onStepTwoRetry: () -> Unit,
    private val onStepTwoSkip: () -> Unit,
    private val onStepTwoOpen: () -> Unit,
    private val onStepTwoDone: () -> Unit,
    private val where: String,
    private val onStepThreeClick: () -> Unit,
    private val onStepThreeDone: () -> Unit,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(innerPadding: PaddingValues) {
            // innerPadding is applied before settingsVerticalScroll and the 20/12 dp content
            // padding after it. The caller's insets therefore sit outside that modifier, while the
            // content padding sits inside it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .settingsVerticalScroll()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    "按顺序完成下面三项，即可开始输入。",
                    style = MaterialTheme.typography.bodyLarge,
                )

                // The button is disabled once imeEnabled is true, so it only offers an action
                // while step one is pending.
                SetupCard(
                    step = 1,
                    title = "启用 CyIME",
                    done = status.imeEnabled,
                    status = if (status.imeEnabled) "已启用" else "待启用",
                    content = {
                        Button(
                            onClick = onStepTwoClick,
                            enabled = !status.imeEnabled,
                        ) {
                            Text("去系统设置启用")
                        }
                    },
                )
                SetupCard(
                    step = 2,
                    title = "准备输入方案",
                    done = status.ready,
                    status = when {
                        // The order of checks matters: preparing wins over error, and error wins
                        // over ready. A run still in progress therefore reads as preparing even
                        // when an error is recorded. The done flag uses ready alone.
                        status.preparing -> "准备中"
                        status.error != null -> "需要处理"
                        status.ready -> "已就绪"
                        else -> "待准备"
                    },
                    content = {
                        PreparationStatePanel(
                            status = status,
                            progressState = progressState,
                            elapsed = elapsed,
                            stall = stall,
                            onRetry = onStepTwoRetry,
                            onSkip = onStepTwoSkip,
                            onOpen = onStepTwoOpen,
                            onDone = onStepTwoDone,
                        )
                    },
                )
                // This step counts as done only when the IME is both enabled and selected. Being
                // selected alone still reads as pending.
                SetupCard(
                    step = 3,
                    title = "切换到 CyIME",
                    done = status.imeEnabled && status.imeSelected,
                    status = if (status.imeEnabled && status.imeSelected) "已切换" else "待切换",
                    content = {
                        SwitchImePanel(
                            status = status,
                            where = where,
                            onStepThreeClick = onStepThreeClick,
                            onStepThreeDone = onStepThreeDone,
                        )
                    },
                )
                // The banner appears only when status.complete is true, the same flag that enables
                // the button below.
                if (status.complete) {
                    Surface(
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.primaryContainer,
                    ) {
                        Text(
                            "设置完成，可以开始输入。",
                            modifier = Modifier.padding(12.dp),
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                // The button is enabled only when complete. Its label checks preparing before
                // complete, and because the button is disabled in every other case, the last label
                // only ever shows on a disabled button.
                Button(
                    onClick = onPrimaryClick,
                    enabled = status.complete,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        when {
                            status.preparing -> "请等待方案准备完成"
                            status.complete -> "完成，返回"
                            else -> "还没完成"
                        },
                    )
                }
                // This section appears only when the caller sets showHint. Its text button calls
                // onHintClick so the user can bypass enable detection on devices that do not
                // report the enabled state.
                if (showHint) {
                    Text(
                        "已经在系统设置里启用、也能用 CyIME 打字，这里还是没变？有的手机读不到启用状态。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TextButton(
                        onClick = onHintClick,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("我已启用，跳过检测")
                    }
                }
            }
    }
}
