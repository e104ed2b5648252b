/*
 * Shows an invisible one-pixel EditText so that this app's own input method can come up, after
 * first getting camera permission or letting the user pick a gallery image. Intent extras choose
 * the path: "pick_image" opens the image picker, while "permission_only" only settles camera
 * permission and then finishes. The companion fields host, pending and pickingImage are static
 * state that other code can read. showKeyboard sets pending, and onDestroy clears the flags if the
 * picker never returned. showKeyboard is called from onCreate, from both result callbacks and from
 * focus changes, and opened makes it act only once.
 */
package com.melrorio.xime.ocr

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import java.lang.ref.WeakReference

/**
 * 文档扫描页面。
 *
 * Activity 不自绘界面，而是用一个隐藏输入框唤起 CyIME 输入法。
 */
class DocumentOcrActivity : ComponentActivity() {
    private var editor: EditText? = null
    /**
     * Set by showKeyboard so that repeated focus or result callbacks do not show the keyboard
     * again.
     */
    private var opened = false
    /**
     * Stays false until the picker callback runs, and onWindowFocusChanged waits for it in pick
     * mode.
     */
    private var galleryReturned = false

    private val gallery =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            pickingImage = false
            // A cancelled pick gives a null uri and leaves the previous selection in place.
            uri?.let { OcrGallerySelection.uri.value = it }
            galleryReturned = true
            pending = true
            showKeyboard()
        }

    private val permission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (!granted) {
                Toast.makeText(this, "未允许相机，可稍后重试", Toast.LENGTH_SHORT).show()
            }
            // Runs whether or not permission was granted; a denial only adds the toast.
            if (intent.getBooleanExtra("permission_only", false)) {
                pending = true
                finish()
            } else {
                showKeyboard()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the flag after recreation so that focus handling can still open the keyboard in
        // pick mode.
        galleryReturned = savedInstanceState?.getBoolean("gallery_returned", false) ?: false
        savedInstanceState?.getString("gallery_uri")?.let {
            OcrGallerySelection.uri.value = android.net.Uri.parse(it)
        }
        if (!intent.getBooleanExtra("permission_only", false)) {
            // A WeakReference keeps this static handle from holding the activity alive after it is
            // destroyed.
            host = WeakReference(this)
            editor = EditText(this).apply {
                setBackgroundColor(Color.TRANSPARENT)
                setTextColor(Color.TRANSPARENT)
                alpha = 0f
                isSingleLine = true
                showSoftInputOnFocus = true
            }
            // The 1x1 size keeps the focusable field from taking visible space.
            setContentView(editor, ViewGroup.LayoutParams(1, 1))
            // This keeps the window from resizing or panning when the keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

        // On recreation the picker or permission request is not launched again; the registered
        // callbacks deliver any pending result.
        if (savedInstanceState != null) return
        if (intent.getBooleanExtra("pick_image", false)) {
            pickingImage = true
            intent.putExtra("pick_image", true)
            opened = false
            galleryReturned = false
            gallery.launch("image/*")
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permission.launch(Manifest.permission.CAMERA)
        } else if (intent.getBooleanExtra("permission_only", false)) {
            pending = true
            finish()
        } else {
            showKeyboard()
        }
    }

    override fun onDestroy() {
        // The picker was abandoned, for example by pressing back, so no result will reset these
        // flags.
        if (isFinishing && intent.getBooleanExtra("pick_image", false) && !galleryReturned) {
            // 相册未返回就结束时清理标志。
            pickingImage = false
            pending = false
        }
        // The handle is cleared only if it still points here, so a newer instance that has already
        // registered keeps its reference.
        if (host?.get() === this) host = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("gallery_returned", galleryReturned)
        outState.putString("gallery_uri", OcrGallerySelection.uri.value?.toString())
        super.onSaveInstanceState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val picking = intent.getBooleanExtra("pick_image", false)
        val ready = if (picking) {
            galleryReturned
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        }
        // A focus regain retries a showKeyboard call that returned early.
        if (hasFocus && editor != null && ready) showKeyboard()
    }

    fun showKeyboard() {
        if (opened) return
        // In pick mode, showing the keyboard waits until the window regains focus after the picker
        // closes.
        if (intent.getBooleanExtra("pick_image", false) && !window.decorView.hasWindowFocus()) return

        // 只有当前默认输入法是本应用时才唤起键盘，否则提示用户先选择。
        val current = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD,
        ).orEmpty()
        // The setting holds a component string such as "pkg/.Service", so a prefix match of this
        // package plus "/" means this app's IME is the default.
        val cyIme = current.startsWith("$packageName/")
        if (!cyIme) {
            Toast.makeText(this, "请先选择 CyIME 输入法", Toast.LENGTH_SHORT).show()
            finish(); return
        }
        opened = true
        pending = true
        editor?.apply {
            requestFocus()
            // Posting runs the show request after focus has been applied to the view.
            post {
                getSystemService(InputMethodManager::class.java)?.showSoftInput(this, 0)
            }
        }
    }

    companion object {
        @JvmField var host: WeakReference<DocumentOcrActivity>? = null
        @JvmField var pending: Boolean = false
        @JvmField var pickingImage: Boolean = false
    }
}
