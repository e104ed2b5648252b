/*
 * Binds a build directory and Rime directory into a per-id predicate that RimeConfigHelper
 * answers.
 */
package com.melrorio.xime.rime

import java.io.File

private class CompiledCheck(
    private val build: File,
    private val rimeDir: File,
) : (String) -> Boolean {
    override fun invoke(id: String): Boolean = RimeConfigHelper.`quickSchemaListChange$compiled`(build, rimeDir, id)
}
