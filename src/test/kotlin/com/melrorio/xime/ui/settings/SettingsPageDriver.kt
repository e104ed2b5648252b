package com.melrorio.xime.ui.settings

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.text
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Finds and taps composed nodes of the windows on screen, moving the main looper's clock. */
object SettingsPageDriver {
    val SemanticsNode.description get() = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")

    fun all(): List<SemanticsNode> = semanticsNodes()

    /**
     * The view-model factory keeps the first Application it was given in a static field; each
     * Robolectric test has a new Application, so a page's view model would see an earlier test's
     * files and settings. Call before composing a page.
     */
    fun freshViewModelFactory() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** A fresh screen to compose a page on, with the view-model factory and Compose's frame clock ready. */
    fun pageHost(): ComponentActivity {
        repostDroppedFrame()
        freshViewModelFactory()
        return Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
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
