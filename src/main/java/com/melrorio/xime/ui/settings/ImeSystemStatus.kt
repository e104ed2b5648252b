/*
 * Reads input-method state from InputMethodManager, secure settings and the service's isAlive
 * flag. It uses that state to build a diagnostic string and to decide whether this package's IME
 * is enabled and selected. currentImePackage feeds both the report and isCyimeSelected, and
 * isCyimeEnabled in turn relies on isCyimeSelected. Each platform query is wrapped in runCatching,
 * so a failure becomes null, false or an error label instead of an exception.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodManager

import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.service.XimeInputMethodService

/** 当前输入法的包名；平台不支持或查询失败时为 null。 */
internal fun currentImePackage(context: Context): String? =
    if (AndroidPlatform.currentInputMethod) {
        // A thrown exception from the service lookup yields null, the same result as an
        // unsupported platform.
        runCatching {
            context.getSystemService(Context.INPUT_METHOD_SERVICE)
                .let { it as? InputMethodManager }
                ?.currentInputMethodInfo
                ?.packageName
        }.getOrNull()
    } else {
        null
    }

/**
 * IME 系统层诊断：sdk、设备、启用列表、enabled_input_methods / default_input_method 原始值、
 * 当前输入法 + 服务存活。
 */
internal fun imeStatusReport(context: Context): String {
    // A failed read shows as error: plus the exception's simple class name, so the report still
    // prints.
    fun secure(key: String): String? =
        runCatching { Settings.Secure.getString(context.contentResolver, key) }
            .getOrElse { "error:${it.javaClass.simpleName}" }

    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Null when there is no manager; an exception becomes a one-item list holding the error label.
    val listed = runCatching {
        imm?.enabledInputMethodList?.map { it.packageName }
    }.getOrElse { listOf("error:${it.javaClass.simpleName}") }
    return "sdk=${AndroidPlatform.sdk} ${AndroidPlatform.deviceLabel}" +
        " listed=$listed" +
        " enabledSetting=${secure(Settings.Secure.ENABLED_INPUT_METHODS)}" +
        " default=${secure(Settings.Secure.DEFAULT_INPUT_METHOD)}" +
        " current=${currentImePackage(context)}" +
        " serviceAlive=${XimeInputMethodService.isAlive}"
}

internal fun isCyimeEnabled(context: Context): Boolean {
    val imm =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    val imeInEnabledList = runCatching {
        imm?.enabledInputMethodList?.any { info ->
            info.packageName == context.packageName
        } == true
    }.getOrDefault(false)
    val enabledSetting = runCatching {
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_INPUT_METHODS,
        )
    }.getOrNull()
    val pkg = context.packageName
    val selected = isCyimeSelected(context)
    val alive = XimeInputMethodService.isAlive
    // 任一证据成立即视为已启用：启用列表含本包、已被选为默认、服务存活；
    // 否则按 enabled_input_methods 中各组件 '/' 前的包名精确比较兜底
    if (imeInEnabledList || selected || alive) return true
    // For example, "a.b/.Svc:com.x/.Ime" splits into two specs, and the second reduces to com.x,
    // matching only if that is this package.
    return (enabledSetting ?: "").split(':').any { spec ->
        spec.substringBefore(';').substringBefore('/') == pkg
    }
}

/** 当前输入法是否为我们的输入法。 */
internal fun isCyimeSelected(context: Context): Boolean {
    val current = runCatching {
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD,
        )
    }.getOrNull().orEmpty()
    val currentPkg = context.packageName
    val actualCurrent = currentImePackage(context)
    // Selected if the default setting's prefix before '/' is our package, or the live current IME
    // is ours, or, when both sources are unavailable, the service is alive.
    return (current.isNotBlank() && current.substringBefore('/') == currentPkg) ||
        actualCurrent == currentPkg ||
        (current.isBlank() && actualCurrent == null && XimeInputMethodService.isAlive)
}
