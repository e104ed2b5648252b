/*
 * Handles keyboard resize actions through an object built by one of two public constructors, each
 * of which fixes classId and sets either the service or the function. The service form closes any
 * overlay and refuses to resize while a locked floating keyboard is shown. Otherwise it publishes
 * a uiState copy that opens the resize panel with the resolved height and width. The function form
 * passes primaryValue to its function only when it differs from secondaryValue.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.content.Context
import android.widget.Toast

internal class ImeKeyboardSizeCallback : () -> Any? {
    private val classId: Int

    private var service: XimeInputMethodService? = null
    private var function: Function1<Int, Unit>? = null
    private var primaryValue: Int = 0
    private val secondaryValue: Int

    private constructor(classId: Int, service: XimeInputMethodService?, function: Function1<Int, Unit>?, primaryValue: Int, secondaryValue: Int) {
        this.classId = classId
        this.service = service
        this.function = function
        this.primaryValue = primaryValue
        this.secondaryValue = secondaryValue
    }

    /**
     * Service form: primaryValue becomes the top-row height, and secondaryValue the floating
     * bottom-row height, passed to resolveKeyboardSize.
     */
    constructor(service: XimeInputMethodService, primaryValue: Int, secondaryValue: Int) : this(0, service, null, primaryValue, secondaryValue)

    /**
     * Function form: no service is held, so only the else branch of invoke runs.
     */
    constructor(primaryValue: Int, secondaryValue: Int, function: Function1<Int, Unit>) : this(1, null, function, primaryValue, secondaryValue)

    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                // Non-null for every object made by the service constructor, which is the only one
                // that gives classId 0.
                val service = service!!
                service.keyboardViewModel.closeOverlay()
                val config = service.resources.configuration
                val uiStateHolder = service.uiState
                val uiState = uiStateHolder.value
                val isFloatingMode = uiState.isFloatingMode
                if (isFloatingMode &&
                    service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                        .getBoolean("floating_geometry_locked", false)
                ) {
                    Toast.makeText(service, UiTexts.text(service, "长按底部小锁 0.5 秒解锁，即可调整尺寸"), Toast.LENGTH_SHORT).show()
                    Unit
                } else {
                    // An already resolved size wins, and the size is computed only when there is
                    // none. The docked bottom height is bottom space plus padding and ignores
                    // secondaryValue.
                    val size = (service.currentResolvedKeyboardSize
                        ?: service.resolveKeyboardSize(
                            screenWidthDp = config.screenWidthDp,
                            topRowHeightDp = this.primaryValue,
                            bottomRowHeightDp = if (isFloatingMode) {
                                this.secondaryValue
                            } else {
                                service.keyboardBottomSpaceDp(uiState) + uiState.keyboardBottomPaddingDp
                            },
                            uiState = uiState,
                        ))
                    val keyboardHeightDp = size.height
                    val floatingWidthDp = size.width
                    val splitActive = service.splitKeyboardActive(uiState)
                    // fixedWidthDp takes the resolved width only when the keyboard is docked and
                    // unsplit. floatingWidthDp takes it unless the keyboard is both floating and
                    // split, in which case both widths stay unchanged.
                    val updated = uiStateHolder.value.copy(
                        showKeyboardResize = true,
                        keyboardHeightDp = keyboardHeightDp,
                        floatingWidthDp = if (splitActive && isFloatingMode) uiState.floatingWidthDp else floatingWidthDp,
                        fixedWidthDp = if (isFloatingMode || splitActive) uiState.fixedWidthDp else floatingWidthDp,
                        isFloatingMode = uiStateHolder.value.isFloatingMode,
                        splitKeyboardEnabled = service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("split_keyboard_enabled", false),
                        floatingOffsetX = uiStateHolder.value.floatingOffsetX,
                        floatingOffsetY = uiStateHolder.value.floatingOffsetY,
                    )
                    uiStateHolder.value = updated
                    Unit
                }
            }
            else -> {
                // Example: (4, 3) calls function(4), while (3, 3) does nothing.
                if (this.primaryValue != this.secondaryValue) {
                    function!!.invoke(primaryValue)
                }
                Unit
            }
        }
    }
}
