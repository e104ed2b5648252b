/*
 * Tests files by name or type during directory listings, with classId choosing one predicate. Ids
 * 0 to 10 each have their own rule, and any other id accepts names ending in ".wav".
 */
package com.melrorio.xime.rime

import com.melrorio.xime.settings.BundledRimeSync
import com.melrorio.xime.settings.StorageHousekeeping
import java.io.File
import java.io.FileFilter

// One FileFilter class shared by several filters; classId picks the filter.
class RimeEngineExternalSyntheticLambda11(val classId: Int) : FileFilter {

    override fun accept(file: File): Boolean {
        return when (classId) {
            0 -> RimeEngine.`resetRuntimeForMigration$lambda$29`(file)
            // Needs both a directory and a match of the whole name, because Regex.matches does not
            // accept a match on only part of the name.
            1 -> file.isDirectory && BundledRimeSync.REVISION_DIR.matches(file.name)
            2 -> file.name.startsWith(".import-")
            3 -> file.name.startsWith("cyime_edit_") && file.name.endsWith(".schema.yaml")
            4 -> file.isFile && file.name.endsWith(".schema.yaml")
            5 -> file.name.endsWith(".schema.yaml")
            6 -> file.name.endsWith(".json")
            7 -> StorageHousekeeping.CACHE_TEMP.matches(file.name)
            8 -> file.isFile
            // Checks the two patterns first and then the RETIRED_MODELS lookup, stopping at the
            // first hit.
            9 -> StorageHousekeeping.MODEL_PREVIOUS.matches(file.name) ||
                StorageHousekeeping.MODEL_STAGING.matches(file.name) ||
                StorageHousekeeping.RETIRED_MODELS.contains(file.name)
            10 -> file.isFile && StorageHousekeeping.RUNTIME_INSTALLING.matches(file.name)
            else -> file.name.endsWith(".wav")
        }
    }
}
