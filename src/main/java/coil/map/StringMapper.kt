/*
 * Converts one input value into another form, with the kind of conversion fixed per instance by
 * mapperType. Each branch casts data to the type it expects, so input of the wrong type throws
 * ClassCastException. Branches that cannot handle their input return null. A named
 * android.resource Uri whose type and name do not resolve throws instead.
 */
package coil.map

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import coil.request.Options
import coil.util._Utils
import java.io.File
import java.nio.ByteBuffer
import okhttp3.HttpUrl

/**
 * Maps data according to [mapperType]:
 * 0 String to Uri, 1 ByteArray to ByteBuffer, 2 file Uri to File, 3 HttpUrl to String,
 * 4 resource id to Uri, anything else a named android.resource Uri to an id based one.
 */
class StringMapper(@JvmField val mapperType: Int) {

    fun map(data: Any, options: Options): Any? {
        return when (mapperType) {
            0 -> Uri.parse(data as String)
            1 -> ByteBuffer.wrap(data as ByteArray)
            2 -> {
                val uri = data as Uri
                // Asset Uris, as judged by _Utils.isAssetUri, are excluded. A Uri with no scheme
                // counts as a plain path.
                val isFile = !_Utils.isAssetUri(uri) && (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE)
                val path = uri.path.orEmpty()
                // Requires an absolute path with at least one segment, so "/" alone or a relative
                // path such as "a/b" maps to null.
                val hasPathSegments = path.startsWith('/') && uri.pathSegments.firstOrNull() != null
                if (isFile && hasPathSegments) {
                    // A schemeless Uri is turned back into its whole string, e.g. "/sdcard/a.png"
                    // gives File("/sdcard/a.png").
                    if (uri.scheme == ContentResolver.SCHEME_FILE) uri.path?.let { File(it) } else File(uri.toString())
                } else {
                    null
                }
            }
            3 -> (data as HttpUrl).toString()
            4 -> {
                val resId = (data as Number).toInt()
                val context = options.context
                try {
                    // The entry name is looked up only to confirm the id exists. An unknown id
                    // throws NotFoundException, which maps to null.
                    val resourceName = context.resources.getResourceEntryName(resId)
                    if (resourceName != null) {
                        Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$resId")
                    } else {
                        null
                    }
                } catch (e: Resources.NotFoundException) {
                    null
                }
            }
            else -> {
                val uri = data as Uri
                if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
                    !uri.authority.isNullOrBlank() && uri.pathSegments.size == 2
                ) {
                    val authority = uri.authority.orEmpty()
                    // The name is resolved against the resources of the package named by the
                    // authority, which need not be this app.
                    val packageResources = options.context.packageManager.getResourcesForApplication(authority)
                    val type = uri.pathSegments[0]
                    val name = uri.pathSegments[1]
                    @SuppressLint("DiscouragedApi")
                    val id = packageResources.getIdentifier(name, type, authority)
                    // getIdentifier returns 0 when the type and name do not exist. That case is
                    // raised as an error rather than mapped to null.
                    if (id != 0) {
                        Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$authority/$id")
                    } else {
                        error("Invalid android.resource URI: $uri")
                    }
                } else {
                    null
                }
            }
        }
    }
}
