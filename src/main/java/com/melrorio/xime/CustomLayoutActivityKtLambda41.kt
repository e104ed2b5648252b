/*
 * A composable wrapper that calls CustomLayoutManager with the seven stored arguments, in the
 * order they were given to the constructor, leaving out classId. Both branches make the same call,
 * so classId does not change what is rendered.
 */
package com.melrorio.xime

import androidx.compose.runtime.Composable
import com.melrorio.xime.settings.InputLanguage

/**
 * 以相同参数重新组合 CustomLayoutManager
 */
internal class CustomLayoutActivityKtLambda41(
    private val text: String,
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val flag3: Boolean,
    private val label: String,
    private val language: InputLanguage,
    private val function: () -> Unit,
    private val classId: Int
) {
    @Composable
    operator fun invoke() {
        when (this.classId) {
            0 -> CustomLayoutManager(
                text,
                flag1,
                flag2,
                flag3,
                label,
                language,
                function
            )

            else -> CustomLayoutManager(
                text,
                flag1,
                flag2,
                flag3,
                label,
                language,
                function
            )
        }
    }
}
