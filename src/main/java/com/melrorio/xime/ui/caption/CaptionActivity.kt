/*
 * Runs the caption screen and manages the lifecycle of one shared CaptionController, which it
 * hands to and takes back from the CaptionFloat holder. onCreate sets up a full-screen, screen-on
 * window with optional blur, then adopts a controller parked in CaptionFloat or creates a new one.
 * onStart reclaims any parked controller, asks once for the record-audio permission and starts or
 * resumes recognition. onStop either parks an active controller for the floating bar or pauses it.
 * onDestroy shuts the controller down only if the floating bar is not holding it.
 */
package com.melrorio.xime.ui.caption

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.ui.i18n.ProvideUiTranslations
import com.melrorio.xime.ui.theme.SamsungWindowBlur
import com.melrorio.xime.util.PermissionHelper

/**
 * 字幕全屏 Activity。
 *
 * 窗口全屏沉浸、屏幕常亮；启用毛玻璃时窗口背景透明并做背景模糊。
 * 离开前台时，若开启了后台悬浮且服务在运行，把控制器交给悬浮条托管；否则暂停，回到前台再恢复。
 */
class CaptionActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before any other lifecycle callback or the permission callback reads
     * it.
     */
    lateinit var controller: CaptionController
    /**
     * Per-instance flag, so a recreated activity may request the permission again.
     */
    var permissionAsked = false

    // 用户主动退出时置真：onStop 不再把控制器交给悬浮条。
    var exitRequested = false

    /** 录音权限请求：授予后开始识别。 */
    val permission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) controller.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // edge-to-edge：内容充满整个窗口。
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // 全屏沉浸：收起系统状态栏/导航栏（瞬时条，滑动唤回）。
        WindowCompat.getInsetsController(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        // 全屏期间屏幕常亮。
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 毛玻璃：按当前深浅色外观读取对应参数；启用时对窗口做背景模糊。
        val frost = FrostedGlassPreferences.readProfiles(this)
            .forAppearance(FrostedGlassPreferences.isDark(this))
        if (frost.enabled) {
            // 去掉主题背景并显示壁纸，模糊只作用于窗口后面露出的内容。
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
            // The dp radius is scaled by density and truncated, for example 10 dp at density 2.625
            // gives 26.25, which becomes 26 px. A result of 0 skips blur but keeps the transparent
            // background.
            val px = (frost.blurRadiusDp * resources.displayMetrics.density).toInt()
            if (px > 0) {
                when {
                    // 系统支持跨窗口模糊时直接设置背景模糊半径。
                    AndroidPlatform.windowBlur && windowManager.isCrossWindowBlurEnabled -> window.setBackgroundBlurRadius(px)
                    // 否则若有 Samsung 的窗口模糊接口则改用它。
                    SamsungWindowBlur.usableFor(this) ->
                        window.decorView.post { SamsungWindowBlur.apply(window.decorView, px, 0f) }
                }
            }
        }

        // 悬浮条正托管控制器时接管回来，并通知服务刷新悬浮条；否则新建一个。
        val floating = CaptionFloat.controller
        // The shared field is cleared before applyState is posted, so the service already sees no
        // parked controller when it refreshes.
        if (floating != null) {
            CaptionFloat.controller = null
            val service = CaptionFloat.service
            if (service != null) {
                service.main.post { service.applyState() }
            }
        }
        // Reusing the parked instance keeps its status and recognition running across the handoff
        // instead of starting a new session.
        controller = floating ?: CaptionController(this)

        // 页面存活标志。
        CaptionFloat.pageAlive = true
        CaptionFloat.page = this

        setContent {
            ProvideUiTranslations {
                CaptionScreen(controller) {
                    exitRequested = true
                    finish()
                }
            }
        }
    }

    /**
     * The identity check covers the case where onStop just parked this controller; exiting it or
     * shutting down its io would stop captioning in the floating bar.
     */
    override fun onDestroy() {
        CaptionFloat.pageAlive = false
        if (CaptionFloat.page === this) CaptionFloat.page = null
        // 控制器已交给悬浮条托管时不结束它。
        if (CaptionFloat.controller !== controller) {
            controller.exit()
            controller.io.shutdown()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // 回到前台：从悬浮条收回控制器，并通知服务刷新悬浮条。
        if (CaptionFloat.controller != null) {
            CaptionFloat.controller = null
            val service = CaptionFloat.service
            if (service != null) {
                service.main.post { service.applyState() }
            }
        }
        // 同步通话字幕开关状态。
        val open = CaptionFloat.isEnabled(controller.app)
        controller.callCaptionEnabled = open
        // Returns without starting; the permission callback starts the controller if access is
        // granted.
        if (!PermissionHelper.hasRecordAudioPermission(this)) {
            // 只请求一次系统录音权限。
            if (!permissionAsked) {
                permissionAsked = true
                permission.launch(Manifest.permission.RECORD_AUDIO)
            }
            return
        }
        // 空闲时启动；非空闲时只有在离开前台被暂停过才重新启动。
        if (controller.status != CaptionController.Status.Idle && !controller.resumeOnForeground) return
        controller.resumeOnForeground = false
        controller.start()
    }

    override fun onStop() {
        // 正在听、启动中或被挂起都算活跃。
        val wasEngineActive = controller.status == CaptionController.Status.Listening
            || controller.status == CaptionController.Status.Starting
            || controller.status == CaptionController.Status.Held

        // A user exit never hands off. The background_float preference defaults to false when it
        // has never been written.
        if (wasEngineActive && !exitRequested) {
            val service = CaptionFloat.service
            if (service != null &&
                getSharedPreferences("caption_mode", MODE_PRIVATE).getBoolean("background_float", false)
            ) {
                // 开启了后台悬浮：把同一个控制器交给悬浮条托管，继续识别。
                CaptionFloat.controller = controller
                service.main.post { service.showFloat(controller) }
                // super.onStop must still run on this early-return path.
                super.onStop()
                return
            }
        }
        // This also runs after a user exit, so an active engine is paused before onDestroy exits
        // it.
        if (wasEngineActive) {
            // 暂停，回到前台时恢复。
            controller.resumeOnForeground = true
            controller.pause()
        }
        super.onStop()
    }
}
