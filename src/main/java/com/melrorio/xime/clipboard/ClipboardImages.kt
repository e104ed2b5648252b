/*
 * Keeps the board's image list: reload scans cached copies in filesDir/clipboard_images, adds
 * recent media-store screenshots or photos when a toggle is on and read access is granted, drops
 * hidden uris, sorts newest first and publishes the result on board. Work runs on an IO scope;
 * refresh launches reload there, while importPickedImage and delete call reload themselves after
 * changing files or the hidden set. Cached files are named by the SHA-256 hex of their bytes, so
 * identical bytes of the same type share one file. The newest screenshot found is offered to the
 * preview state, and deleting an image dismisses its preview.
 */
package com.melrorio.xime.clipboard

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.security.MessageDigest

/**
 * The images the clipboard board offers: copies kept in the app's own cache (copied or picked
 * images) and, when turned on and allowed, recent screenshots from the media store.
 */
class ClipboardImages(val context: Context) {
    /**
     * SupervisorJob keeps one failed reload or import from cancelling the scope's other jobs.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** This store's own state: images hidden from the board. */
    val prefs = context.getSharedPreferences("clipboard_images", Context.MODE_PRIVATE)
    /** The board's settings ("recent_screenshots", "recent_photos_all", "image_cache_mb", ...). */
    val boardPrefs = context.getSharedPreferences("clipboard_board", Context.MODE_PRIVATE)
    private val dir = File(context.filesDir, "clipboard_images")
    private val previewState = ClipboardImagePreviewState(null)
    val preview: StateFlow<ClipboardImage?> = previewState.preview

    private val _board = MutableStateFlow(ClipboardImageBoardSnapshot(emptyList(), false, false))
    val board: StateFlow<ClipboardImageBoardSnapshot> = _board.asStateFlow()
    internal val _pasteFailure = MutableStateFlow<ImagePasteFailure?>(null)
    val pasteFailure: StateFlow<ImagePasteFailure?> = _pasteFailure.asStateFlow()

    /**
     * Until this first reload finishes, board holds the empty snapshot with both toggles false.
     */
    init {
        refresh()
    }

    fun refresh() {
        scope.launch { reload() }
    }

    /**
     * Serializes reloads coming from refresh and from import or delete, so two scans never build
     * snapshots at once.
     */
    @Synchronized
    private fun reload() {
        val hidden = prefs.getStringSet("hidden", emptySet()).orEmpty()
        // A cached copy takes its file's modification time as timestamp and its file name stem as
        // sha256; "ab12.png" gives sha256 "ab12" and type image/png.
        val cached = dir.listFiles().orEmpty().filter { it.isFile }.sortedByDescending { it.lastModified() }
            .map { ClipboardImage(uriOf(it), mimeOf(it.name), it.lastModified(), sha256 = it.name.substringBefore('.')) }
        val screenshots = boardPrefs.getBoolean("recent_screenshots", false)
        val photos = boardPrefs.getBoolean("recent_photos_all", false)
        val media = if ((screenshots || photos) && hasPhotoAccess()) recentMedia(photos) else emptyList()
        // Hidden uris are filtered from both sources, and the merged list is re-sorted so cached
        // copies and media interleave by time.
        val images = (cached + media).filter { it.uri !in hidden }.sortedByDescending { it.timestamp }
        _board.value = ClipboardImageBoardSnapshot(images, screenshots, photos)
        // The query sorts by DATE_ADDED descending, so the first screenshot here is the newest
        // one.
        media.firstOrNull { it.label == "截图" }?.let { previewState.offerScreenshot(it, System.currentTimeMillis()) }
    }

    /** The newest images of the media store: screenshots, or every photo when [all] is set. */
    private fun recentMedia(all: Boolean): List<ClipboardImage> = runCatching {
        val columns = arrayOf(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE,
        )
        val found = ArrayList<ClipboardImage>()
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC",
        )?.use { c ->
            while (c.moveToNext() && found.size < boardPrefs.getInt("recent_image_count", 12)) {
                val shot = ScreenshotImageSource.matches(c.getString(1), c.getString(2), c.getString(3))
                if (!shot && !all) continue
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0))
                found += ClipboardImage(
                    canonicalMediaUri(uri.toString()), c.getString(5) ?: "image/*", c.getLong(4) * 1000L,
                    label = if (shot) "截图" else "照片", source = "media",
                )
            }
        }
        found
    }.getOrElse {
        Log.w("ClipboardImages", "media query failed", it)
        emptyList()
    }

    /** Keeps a copy of an image put on the clipboard or picked by the user; null when unreadable. */
    suspend fun importPickedImage(uri: Uri): ClipboardImage? = runCatching {
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val mime = context.contentResolver.getType(uri) ?: "image/png"
        val hash = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        dir.mkdirs()
        // The extension comes from the MIME subtype cut at '+': "image/svg+xml" gives "svg".
        val file = File(dir, "$hash.${mime.substringAfter('/').substringBefore('+')}")
        // Re-importing known bytes only refreshes the modification time, which moves the copy to
        // the front and last in line for trimming.
        if (!file.exists()) file.writeBytes(bytes) else file.setLastModified(System.currentTimeMillis())
        // Unhiding the uri lets an image deleted earlier show again when it is copied anew.
        prefs.edit().putStringSet("hidden", prefs.getStringSet("hidden", emptySet()).orEmpty() - uriOf(file)).apply()
        // Trimming runs before reload, so the published board never lists files just removed.
        trimToCacheLimit()
        reload()
        ClipboardImage(uriOf(file), mime, file.lastModified(), sha256 = hash)
    }.onFailure { Log.w("ClipboardImages", "image import failed", it) }.getOrNull()

    /** Removes cached copies and hides media images with these uris from the board. */
    suspend fun delete(uris: Set<String>) {
        if (uris.isEmpty()) return
        dir.listFiles().orEmpty().filter { uriOf(it) in uris }.forEach { it.delete() }
        // Only media-store uris go into hidden; cached copies are already gone from disk.
        val media = uris.filter { it.startsWith("content://media/") }
        if (media.isNotEmpty()) prefs.edit().putStringSet("hidden", prefs.getStringSet("hidden", emptySet()).orEmpty() + media).apply()
        uris.forEach { previewState.dismiss(it) }
        reload()
    }

    fun enableRecentScreenshots(enabled: Boolean) {
        boardPrefs.edit().putBoolean("recent_screenshots", enabled).apply()
        refresh()
    }

    fun hasPhotoAccess(): Boolean = listOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    ).any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** Deletes the oldest cached copies until they fit the cache size chosen in the settings. */
    suspend fun trimToCacheLimit() {
        // Whatever clipboardImageCacheMb makes of the stored value (default 200) is taken as
        // megabytes; 200 gives 209,715,200 bytes.
        val limit = clipboardImageCacheMb(boardPrefs.getInt("image_cache_mb", 200)) * 1_048_576L
        var total = dir.listFiles().orEmpty().sumOf { it.length() }
        // Deletes oldest first by modification time and stops once the total fits, so the newest
        // copies survive.
        for (file in dir.listFiles().orEmpty().sortedBy { it.lastModified() }) {
            if (total <= limit) break
            total -= file.length()
            file.delete()
        }
    }

    fun dismissPreview(uri: String?) = previewState.dismiss(uri)

    private fun uriOf(file: File): String = runCatching {
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file).toString()
    }.getOrElse { Uri.fromFile(file).toString() }

    /**
     * Only the extension decides; anything unrecognised is reported as PNG.
     */
    private fun mimeOf(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "jpeg", "jpg" -> "image/jpeg"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        else -> "image/png"
    }

    companion object {
        /**
         * Volatile, so an instance stored on one thread is seen by others.
         */
        @JvmField
        @Volatile
        var instance: ClipboardImages? = null

        @JvmStatic
        fun getInstance(context: Context): ClipboardImages = ClipboardExport.INSTANCE.getImagesInstance(context)
    }
}
