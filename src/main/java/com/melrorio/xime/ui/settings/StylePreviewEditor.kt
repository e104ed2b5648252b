package com.melrorio.xime.ui.settings

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.keyboard.KeyboardPanelLaunch.Example
import com.melrorio.xime.keyboard.KeyboardPanelLaunch.Panel

/**
 * Invisible text editor that gives the Settings preview a focused input target for the IME. Built-in panels are
 * rendered by [KeyboardPanelLaunch]; this view only supplies the editor connection and its cleanup lifecycle.
 */
class StylePreviewEditor(context: Context) : View(context) {
    private val imm = context.getSystemService(InputMethodManager::class.java)
    private val showIme: Runnable
    private var pendingShow = false
    private var panel: Panel? = null
    private var editorOption = "com.example.ime.settings.preview"
    private var connectedOption: String? = null

    init {
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        showIme = Runnable {
            if (!KeyboardPanelLaunch.showEditor(this@StylePreviewEditor)) {
                // If the first attempt fails, it is retried once on the next message-loop pass,
                // but only if no hide happened in between. If that also fails, the preview is torn
                // down instead of left pending.
                post { if (pendingShow && !KeyboardPanelLaunch.showEditor(this@StylePreviewEditor)) hidePreview() }
            }
        }
    }

    override fun onCheckIsTextEditor(): Boolean = true

    /**
     * Every non-system key except Back is consumed, so hardware keys have no effect on the
     * preview.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        if (event.isSystem || event.keyCode == KeyEvent.KEYCODE_BACK) super.dispatchKeyEvent(event)
        else true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE or
            EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING or
            EditorInfo.IME_FLAG_NO_FULLSCREEN or
            EditorInfo.IME_FLAG_NO_EXTRACT_UI
        outAttrs.privateImeOptions = editorOption
        // Records the option actually sent to the IME. Later showPreview calls change editorOption
        // but not this value until a new connection is made.
        connectedOption = editorOption
        outAttrs.initialSelStart = 0
        outAttrs.initialSelEnd = 0
        return object : BaseInputConnection(this, false) {
            /**
             * A null editable means committed text is not kept anywhere.
             */
            override fun getEditable(): Editable? = null
            override fun sendKeyEvent(event: KeyEvent?): Boolean = true
            override fun performEditorAction(actionCode: Int): Boolean = true
            override fun performContextMenuAction(id: Int): Boolean = true
        }
    }

    /**
     * Records the requested panel, or the example's option when no panel is given, as the private IME option and
     * schedules the IME to be shown.
     */
    internal fun showPreview(screen: Panel? = null, example: Example = Example.Keyboard) {
        panel = screen
        // A panel's option is the preview prefix plus "/" and the panel name.
        editorOption = screen?.let { "com.example.ime.settings.preview/${it.name}" }
            ?: example.option
        pendingShow = true
        // Clearing the queued show first means repeated calls leave only one pending.
        removeCallbacks(showIme)
        post(showIme)
    }

    /** Cancels any pending show, releases the IME's panel and drops focus. */
    fun hidePreview() {
        pendingShow = false
        removeCallbacks(showIme)
        KeyboardPanelLaunch.cancel(this)
        KeyboardPanelLaunch.typingRequested = false
        if (isFocused) {
            imm?.hideSoftInputFromWindow(windowToken, 0)
            clearFocus()
        }
        isFocusable = false
    }

    /**
     * Hiding runs before super, while windowToken is still valid for hideSoftInputFromWindow.
     */
    override fun onDetachedFromWindow() {
        hidePreview()
        super.onDetachedFromWindow()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Retry showing the IME once the window gains focus while a show is still pending.
        if (hasWindowFocus && pendingShow) {
            removeCallbacks(showIme)
            post(showIme)
        }
    }
}
