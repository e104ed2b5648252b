/*
 * Runs one of twelve bodies on its argument, chosen by classId, using the captured file. Several
 * bodies delegate to RimeConfigHelper with the file first; the others read a child file, test
 * membership or existence, or open a stream. The argument is cast to File or String per body, so a
 * mismatch throws ClassCastException.
 */
package com.melrorio.xime.rime

import com.melrorio.xime.settings.BackupManager
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import kotlin.text.Charsets

/**
 * Shared body for several lambdas that capture a single [File];
 * [classId] selects which body runs.
 */
class RimeConfigHelperLambda3(
    @JvmField val file: File,
    @JvmField val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> RimeConfigHelper.`$r8$lambda$IARLsOOUUCrqpHOUA_YwWYVAMSk`(file, p1 as File)
        // Reads the named child of the directory fully into memory; a missing child throws.
        1 -> { val name = p1 as String
            File(file, name).readBytes()
        }
        2 -> RimeConfigHelper.`$r8$lambda$L1JheIwqdPDWP5dt8hvBW_BZHJE`(file, p1 as File)
        3 -> RimeConfigHelper.`$r8$lambda$kgnRrDCH3vxcauTl2z5CU1fyOzM`(file, p1 as String)
        4 -> RimeConfigHelper.`$r8$lambda$HMfzIO90GI3T_lxMinOBUY0Z1XA`(file, p1 as File)
        5 -> RimeConfigHelper.`$r8$lambda$4tYG5bWvvIE563DcU7YTGTnC49M`(file, p1 as File)
        6 -> RimeConfigHelper.`$r8$lambda$d53q2v77NZKdEVNo8yeHGTBYpMk`(file, p1 as String)
        7 -> RimeConfigHelper.`$r8$lambda$lw4GU_Y_cmGUqYDHRoZQFmCS4So`(file, p1 as File)
        8 -> RimeConfigHelper.`$r8$lambda$wie1VpfCs_544WzH6HkRtfd2vsI`(file, p1 as File)
        9 -> { val it = p1 as File
            // The directory itself or one of its known backup subdirectories.
            (it == file || (it.parentFile == file && it.name in BackupManager.BACKUP_SUBDIRS))
        }
        // Serves two fixed names: the version name yields an in-memory UTF-8 string, and the zip
        // name opens the captured file itself; the caller must close the stream, and any other
        // name throws FileNotFoundException.
        10 -> { val f = p1 as String
            when  {
                     ((f == "azookey/dictionary.version")) -> {ByteArrayInputStream("7776faa0dc60bea48b2e24824d6e45924bed3a85a0b8263d7d4859d39f9a9745".toByteArray(Charsets.UTF_8)) as InputStream}
                     ((f == "azookey/dictionary.zip")) -> {FileInputStream(file) as InputStream}
                    else -> throw FileNotFoundException(f)
                }
        }
        else -> { val symbolName = p1 as String
            // The .dict.yaml form is checked first and short-circuits the .yaml check.
            File(file, (symbolName + ".dict.yaml")).exists() || File(file, (symbolName + ".yaml")).exists()
        }
    }
}
