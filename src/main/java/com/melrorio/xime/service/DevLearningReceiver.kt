/*
 * Answers a single broadcast action with a fixed message saying the developer learning tools are
 * off, logging it and returning it as the broadcast result.
 */
package com.melrorio.xime.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.regex.Pattern

/**
 * 开发者学习工具在此构建中关闭。
 *
 * [DevLearningReceiver] 收到对应广播时只记录并返回一行说明。
 */
class DevLearningReceiver : BroadcastReceiver() {
    private companion object {
        val llmArtifactExt = Pattern.compile(".*\\.(lm|gram|onnx)|cylm_.*")
        val userDictFiles = Pattern.compile("user_.*\\.dict\\.yaml|custom_phrase.*\\.txt")
        val generatedFromSharedPrefs = setOf(
            "deployment_done",        // 是否已部署
            "deployment_hash",        // 部署 hash
            "rime_assets_version",
            "builtin_schemas_merged",
        )
        val userDataFiles = listOf("custom-keyboard-layouts.json", "rime/user.yaml", "rime/cylm_learned.tsv")
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action returns without logging or setting a result.
        if (intent.action != "com.example.xime.DEV_LEARNING") return
        val result = "dev tools off in this build"
        android.util.Log.i("DevLearning", result)
        // Only the sender of an ordered broadcast receives this string as its result data.
        setResultData(result)  // must run synchronously in onReceive
    }
}
