/*
 * Keeps a fixed list of the libraries the app uses, each with its name, licence and home page, and
 * shows it as a lazy list on the licences page. Each row shows the name with the page address
 * under it and the licence as its value; a tap opens the address through Compose's URI handler.
 * The list's order is the order of the rows.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag

/** The open-source libraries the app is built with, each with its licence and home page. */
val Licenses: List<LicenseItem> = listOf(
    LicenseItem("AndroidX, Jetpack Compose", "Apache-2.0", "https://github.com/androidx/androidx"),
    LicenseItem("Kotlin, kotlinx.coroutines, kotlinx.serialization", "Apache-2.0", "https://github.com/JetBrains/kotlin"),
    LicenseItem("OkHttp", "Apache-2.0", "https://github.com/square/okhttp"),
    LicenseItem("Coil", "Apache-2.0", "https://github.com/coil-kt/coil"),
    LicenseItem("kaml", "Apache-2.0", "https://github.com/charleskorn/kaml"),
    LicenseItem("SnakeYAML Engine", "Apache-2.0", "https://bitbucket.org/snakeyaml/snakeyaml-engine"),
    LicenseItem("ZXing", "Apache-2.0", "https://github.com/zxing/zxing"),
    LicenseItem("exp4j", "Apache-2.0", "https://github.com/fasseg/exp4j"),
    LicenseItem("LuaJ", "MIT", "https://github.com/luaj/luaj"),
    LicenseItem("ONNX Runtime", "MIT", "https://github.com/microsoft/onnxruntime"),
    LicenseItem("OpenCV", "Apache-2.0", "https://github.com/opencv/opencv"),
    LicenseItem("Sora Editor", "LGPL-2.1", "https://github.com/Rosemoe/sora-editor"),
    LicenseItem("Gson", "Apache-2.0", "https://github.com/google/gson"),
    LicenseItem("Dagger", "Apache-2.0", "https://github.com/google/dagger"),
    LicenseItem("Guava", "Apache-2.0", "https://github.com/google/guava"),
    LicenseItem("Apache Commons Compress", "Apache-2.0", "https://commons.apache.org/proper/commons-compress/"),
)

/** The licences page: one row per library; a row opens the library's page. */
@Composable
fun LicensesContent(onBack: () -> Unit) {
    // The URI handler comes from the composition, so opening a page goes through whatever the host
    // provides.
    val uriHandler = LocalUriHandler.current
    KeyboardSettingsScaffold("开源许可证", onBack) { padding ->
        LazyColumn(contentPadding = padding, modifier = Modifier.testTag("licenses-list")) {
            // Rows are keyed by library name, so names must stay unique: a lazy list throws when
            // two items have the same key.
            items(Licenses, key = { it.name }) { item ->
                SettingsListRow(
                    title = item.name,
                    subtitle = item.url,
                    modifier = Modifier.clickable { uriHandler.openUri(item.url) },
                    value = item.license,
                )
            }
        }
    }
}
