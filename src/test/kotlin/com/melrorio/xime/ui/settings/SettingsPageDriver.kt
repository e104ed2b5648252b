package com.melrorio.xime.ui.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Finds and taps composed nodes of the windows on screen, moving the main looper's clock. */
object SettingsPageDriver {
    val SemanticsNode.tag get() = config.getOrNull(SemanticsProperties.TestTag)
    val SemanticsNode.text get() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
    val SemanticsNode.description get() = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")

    private fun composeRoots(view: View): List<RootForTest> = when {
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun all(): List<SemanticsNode> {
        idle()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // Lays out what the last recomposition changed, as the Compose test rule does, so lazy
        // lists compose their rows.
        val roots = WindowManagerGlobal.getInstance().windowViews.flatMap { composeRoots(it) }
        roots.forEach { it.measureAndLayoutForTest() }
        return roots.map { it.semanticsOwner.unmergedRootSemanticsNode }.flatMap(::walk)
    }

    /**
     * The view-model factory keeps the first Application it was given in a static field; each
     * Robolectric test has a new Application, so a page's view model would see an earlier test's
     * files and settings. Call before composing a page.
     */
    fun freshViewModelFactory() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    fun texts() = all().mapNotNull { it.text }

    fun node(match: (SemanticsNode) -> Boolean): SemanticsNode {
        var found: SemanticsNode? = null
        waitFor { all().lastOrNull(match).also { found = it } != null }
        return found!!
    }

    /** Taps [node], or the nearest node above it that takes taps. */
    fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until [done] holds, failing after 60 s. */
    fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 60_000L
        while (!done()) {
            idle()
            if (System.currentTimeMillis() > until) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }
}
