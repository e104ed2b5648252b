/*
 * A single function object whose integer, fixed at construction, picks one of many context-bound
 * actions: reading bundled assets, checking whether candidate model files are present, listing a
 * schema's dependencies, restoring navigation controller state from a Bundle, showing a
 * deploy-failure toast, and writing settings. Every branch casts the argument to the type it
 * expects, so a caller passing the wrong type for its id gets a ClassCastException. Branches 0
 * through 6 return a computed value; the rest fall through to return Unit. Apart from the context
 * and the id, nothing is kept between calls.
 */
package com.melrorio.xime.rime

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.navigation.NavBackStackEntryState

import coil.decode.DecodeUtils
import coil.size.Dimension
import coil.util._Lifecycles

import com.melrorio.xime.model.CandidateModelAssets
import com.melrorio.xime.settings.BackgroundMotionSpeed
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences

import java.io.File

import kotlin.UnsignedKt
import kotlin.text.Charsets

/** Shared context-bound callback; [classId] selects which action runs. */
class RimeConfigHelperCallback(private val context: Context, private val classId: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        // An id outside 0 to 24 reaches the else branch, which writes the incognito setting.
        when (this.classId) {
            0 -> return RimeConfigHelper.shouldOpenHanLambda(this.context, p as Map.Entry<*, *>)
            1 -> {
                // A null bundle yields a fresh controller with nothing restored except the
                // deep-link flag left as it was.
                val bundle = p as Bundle?
                val navController = Dimension.`createNavController$NavHostControllerKt__NavHostController_androidKt`(this.context)
                // The bundle's class loader is set to the app's, so the parcelable saved states
                // inside it can be unmarshalled with the app's classes.
                bundle?.classLoader = navController.context.classLoader
                val impl = navController.impl
                val backStackStates = impl.backStackStates
                if (bundle != null) {
                    // A key that is present but maps to null goes to keyOrValueNotFoundError
                    // instead of being treated as absent.
                    impl.navigatorStateToRestore =
                        if (bundle.containsKey("android-support-nav:controller:navigatorState")) {
                            bundle.getBundle("android-support-nav:controller:navigatorState")
                                ?: DecodeUtils.keyOrValueNotFoundError("android-support-nav:controller:navigatorState")
                        } else null
                    impl.backStackToRestore = if (bundle.containsKey("android-support-nav:controller:backStack"))
                        _Lifecycles.getSavedStateList_impl("android-support-nav:controller:backStack", bundle).toTypedArray()
                    else null
                    // Existing saved back-stack states are cleared first, so entries from an
                    // earlier restore are not mixed with this bundle's.
                    backStackStates.clear()
                    // Both keys must be present. The two lists are parallel and paired by index,
                    // and an empty id is stored as null. For example, dest ids [5, 7] with ids
                    // ["a", ""] give the map {5: "a", 7: null}. The id list must be at least as
                    // long as the dest-id array, or indexing throws.
                    if (bundle.containsKey("android-support-nav:controller:backStackDestIds") && bundle.containsKey("android-support-nav:controller:backStackIds")) {
                        val destIds = bundle.getIntArray("android-support-nav:controller:backStackDestIds")
                            ?: DecodeUtils.keyOrValueNotFoundError("android-support-nav:controller:backStackDestIds")
                        val backStackIds = bundle.getStringArrayList("android-support-nav:controller:backStackIds")
                            ?: DecodeUtils.keyOrValueNotFoundError("android-support-nav:controller:backStackIds")
                        var index = 0
                        for (destId in destIds) {
                            impl.backStackMap.put(destId, if (backStackIds[index] != "") backStackIds[index] else null)
                            index++
                        }
                    }
                    if (bundle.containsKey("android-support-nav:controller:backStackStates")) {
                        val stateIds = bundle.getStringArrayList("android-support-nav:controller:backStackStates")
                            ?: DecodeUtils.keyOrValueNotFoundError("android-support-nav:controller:backStackStates")
                        for (stateId in stateIds) {
                            // A listed state id with no stored list of its own is skipped.
                            if (!bundle.containsKey("android-support-nav:controller:backStackStates:" + stateId)) continue
                            val savedStates = _Lifecycles.getSavedStateList_impl("android-support-nav:controller:backStackStates:" + stateId, bundle)
                            // The deque is sized to the saved list and filled in list order, so
                            // the restored back stack keeps its original order.
                            val destination = ArrayDeque<NavBackStackEntryState>(savedStates.size)
                            for (savedState in savedStates) {
                                destination.addLast(NavBackStackEntryState(savedState))
                            }
                            backStackStates.put(stateId, destination)
                        }
                    }
                }
                if (bundle != null) {
                    // Reading the key twice with opposite defaults tells a missing key (false,
                    // then true, giving null) from a stored value; a missing key ends as false.
                    val z = bundle.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                    val bl = (if (!(z) && bundle.getBoolean("android-support-nav:controller:deepLinkHandled", true)) null else z)
                    navController.deepLinkHandled = bl ?: false
                }
                return navController
            }
            2 -> {
                val modelName = p as String
                // The whole asset under handwriting/ is read into memory; use closes the stream
                // even if the read fails.
                return this.context.assets.open("handwriting/" + modelName).use { it.readBytes() }
            }
            3 -> {
                val line = p as String
                // The runtime name is the fourth tab-separated field. For "a\tb\tc\tm.bin" it is
                // "m.bin"; a line with fewer fields gives "" and matches only a file with an empty
                // name.
                val candidateRuntimeName = line.split('\t').getOrNull(3) ?: ""
                // A disabled model that ships this runtime file counts as present.
                val models = CandidateModelAssets.catalog()
                for (model in models) {
                    // This pass checks each model's top-level file list, while the next pass
                    // checks the files listed under each version.
                    if (model.files.any { it.name == candidateRuntimeName } &&
                        SettingsPreferences.getPrefsPublic(context).getBoolean(CandidateModelAssets.disabledKey(model.id), false)) {
                        return true
                    }
                }
                // Otherwise an enabled model needs one of its versions downloaded.
                val catalogModels = CandidateModelAssets.catalog()
                for (model in catalogModels) {
                    val modelId = model.id
                    val versions = model.versions
                    if (!versions.any { version -> version.files.any { it.name == candidateRuntimeName } }) continue
                    if (SettingsPreferences.getPrefsPublic(context).getBoolean(CandidateModelAssets.disabledKey(modelId), false)) continue
                    // A version counts when hasDownloadedModelFiles accepts it for the folder
                    // filesDir/models/<model id>.
                    if (model.versions.any { UnsignedKt.hasDownloadedModelFiles(File(File(context.filesDir, "models"), modelId), it) }) {
                        return true
                    }
                }
                // The result is false when no model lists the file, or when every model that lists
                // it is enabled but has no downloaded version.
                return false
            }
            4 -> return RimeConfigHelper.hasBaseDataInternalLambda(this.context, p as String)
            // The opened InputStream is returned as is, so the caller owns it and must close it.
            5 -> return this.context.assets.open(p as String)
            6 -> {
                val schemaId = p as String
                val rimeDir = SchemaManager.getRimeDir(this.context)
                // For schema id "luna" the file read is luna.schema.yaml in the Rime directory.
                val file = File(rimeDir, schemaId + ".schema.yaml")
                var dependencies: List<String> = emptyList()
                // A missing file, or a read or parse error, yields an empty list; an error is
                // logged, not thrown.
                if (file.exists()) {
                    try {
                        dependencies = ImportManager.scanSchemaRefs(file.readText(Charsets.UTF_8), null).schemaDeps.toList()
                    } catch (e: Exception) {
                        Log.e("RimeDependencyResolver", "readSchemaDependencies(" + schemaId + ") failed", e)
                    }
                }
                return dependencies
            }
            7 -> {
                val success = p as Boolean
                // A successful deploy shows nothing; only failure shows the long toast.
                if (!success) {
                    Toast.makeText(this.context, "方案部署失败，到「已安装的方案」点「重新部署(修复)」可看原因", Toast.LENGTH_LONG).show()
                }
            }
            8 -> {
                // Writes go through SettingsPreferences.getPrefsPublic, while most later branches
                // open "kime_settings" directly in mode 0. apply commits asynchronously, so a read
                // right after sees the in-memory value.
                SettingsPreferences.getPrefsPublic(this.context).edit().putBoolean("keyboard_background_motion", p as Boolean).apply()
            }
            9 -> {
                val speed = p as BackgroundMotionSpeed
                // The speed is stored by its id string.
                SettingsPreferences.getPrefsPublic(this.context).edit().putString("keyboard_background_motion_speed", speed.id).apply()
            }
            10 -> {
                val prefsName = p as Boolean
                // Each branch of this form writes one boolean key and returns Unit.
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("swipe_up_hints", prefsName).apply()
            }
            11 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("swipe_down_hints", prefsName).apply()
            }
            12 -> {
                SettingsPreferences.setFloatingGeometryLocked(this.context, p as Boolean)
            }
            13 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("inline_quick_action_editing", prefsName).apply()
            }
            14 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("show_press_bubble_v2", prefsName).apply()
            }
            15 -> {
                SettingsPreferences.setSplitKeyboardEnabled(this.context, p as Boolean)
            }
            16 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("split_keyboard_right_g", prefsName).apply()
            }
            17 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("fill_keyboard_blank", prefsName).apply()
            }
            18 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("wide_keys", prefsName).apply()
            }
            19 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("even_merged_keys", prefsName).apply()
            }
            20 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("number_row", prefsName).apply()
            }
            21 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                prefs.edit().putBoolean("number_row_full_height", prefsName).apply()
            }
            22 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                // This writes the same key as id 20, so both ids toggle the same setting.
                prefs.edit().putBoolean("number_row", prefsName).apply()
            }
            23 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                // Same key as id 10.
                prefs.edit().putBoolean("swipe_up_hints", prefsName).apply()
            }
            24 -> {
                val prefsName = p as Boolean
                val prefs = this.context.getSharedPreferences("kime_settings", 0)
                // Same key as id 11.
                prefs.edit().putBoolean("swipe_down_hints", prefsName).apply()
            }
            else -> {
                SettingsPreferences.setIncognito(this.context, p as Boolean)
            }
        }
        // Every branch from 7 onward, including else, returns Unit here.
        return Unit
    }
}
