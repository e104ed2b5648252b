/*
 * Checks whether an app version satisfies a ">=" requirement by comparing both versions as three
 * integers from left to right, and separately strips a leading comparison prefix to produce a
 * display label.
 */
package com.melrorio.xime.settings

import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration

object XimeIndexParser {
  val yaml =
    Yaml(
      configuration = YamlConfiguration(
        strictMode = false,
      ),
    )

  fun isCompatible(appVersion: String, requirement: String): Boolean {
    val normalized = requirement.trim()
    // Requirements without ">=", including empty or ">" forms, always pass.
    if (normalized.isEmpty() || !normalized.startsWith(">=")) {
      return true
    }
    val requiredVersion = normalized.removePrefix(">=").trim()
    // An unparseable version on either side also passes.
    val installed = numericCore(appVersion) ?: return true
    val required = numericCore(requiredVersion) ?: return true
    for (index in 0 until 3) {
      if (installed[index] != required[index]) {
        // Example: installed "1.4.0" against ">=1.10" compares [1,4,0] with [1,10,0] and fails at
        // the second number.
        return installed[index] > required[index]
      }
    }
    return true
  }

  fun minAppVersionLabel(version: String): String {
    val normalized = version.trim()
    if (normalized.startsWith(">=")) {
      return normalized.removePrefix(">=").trim()
    }
    if (normalized.startsWith(">")) {
      return normalized.removePrefix(">").trim()
    }
    return normalized
  }

  // Parses the major.minor.patch part (pre-release and build suffixes dropped), padded to three numbers.
  fun numericCore(version: String): List<Int>? {
    val core = version.trim().takeWhile { it != '-' && it != '+' }
    if (core.isEmpty()) {
      return null
    }
    return core.split('.').map { segment ->
      segment.toIntOrNull() ?: return null
    }.let { segments ->
      (segments + listOf(0, 0, 0)).take(3)
    }
  }
}
