package com.melrorio.xime.ui.caption

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * Accessibility service behind call captions: while it runs, a caption page that goes to the
 * background hands its controller here, and a floating bar keeps showing its lines over other apps
 * until the page takes the controller back.
 */
class CallCaptionService : AccessibilityService(), LifecycleOwner, SavedStateRegistryOwner {
    val main = Handler(Looper.getMainLooper())
    private val registry = LifecycleRegistry(this)
    private val savedState = SavedStateRegistryController.create(this)
    private var floatView: ComposeView? = null

    override val lifecycle: Lifecycle get() = registry
    override val savedStateRegistry: SavedStateRegistry get() = savedState.savedStateRegistry

    override fun onCreate() {
        super.onCreate()
        savedState.performRestore(null)
        registry.currentState = Lifecycle.State.CREATED
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        registry.currentState = Lifecycle.State.RESUMED
        CaptionFloat.service = this
        applyState()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onDestroy() {
        removeFloat()
        if (CaptionFloat.service === this) CaptionFloat.service = null
        registry.currentState = Lifecycle.State.DESTROYED
        super.onDestroy()
    }

    /** Takes over [controller] from the caption page and shows the float. */
    fun showFloat(controller: CaptionController) {
        CaptionFloat.controller = controller
        applyState()
    }

    /** Shows the float while a controller is handed over and the page is gone; removes it otherwise. */
    fun applyState() {
        if (CaptionFloat.controller == null || CaptionFloat.pageAlive) {
            removeFloat()
            return
        }
        if (floatView != null) return
        val controller = CaptionFloat.controller ?: return
        val windows = getSystemService(WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.TOP or Gravity.END }
        // The float shows the lines as they come: dragged it moves, tapped it opens the page, × ends the captions.
        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@CallCaptionService)
            setViewTreeSavedStateRegistryOwner(this@CallCaptionService)
            setContent {
                CaptionThemed(dark = true) {
                    CallCaptionBar(
                        controller, CallRoute.SPEAKER,
                        onMove = { params.y += it.y; floatView?.let { view -> windows.updateViewLayout(view, params) } },
                        onLeft = { CaptionPlugin.toggle(this@CallCaptionService) },
                        peek = true,
                        onSettlementFeatured = { openPage() },
                    )
                }
            }
        }
        windows.addView(view, params)
        floatView = view
    }

    private fun openPage() {
        startActivity(Intent(this, CaptionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun removeFloat() {
        val view = floatView ?: return
        floatView = null
        runCatching { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(view) }
    }
}
