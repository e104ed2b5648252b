/*
 * Builds an ordered list of download URLs from a primary URL and its mirrors. Whether domestic
 * hosts go first comes from a stored preference, or else from SIM or network country codes, or
 * else from the default time zone.
 */
package com.melrorio.xime.model

import android.content.Context
import android.telephony.TelephonyManager
import java.util.TimeZone

/**
 * 模型下载地址的镜像候选排序与下载地区判断。
 */
object DownloadMirrors {
    /** 国内的下载主机 */
    val domesticHosts = setOf("hf-mirror.com", "www.modelscope.cn", "modelscope.cn")

    /** (原地址前缀, 镜像地址前缀)：以原前缀开头的地址另外扩出一个镜像地址 */
    val prefixMirrors = listOf(
        "https://huggingface.co/" to "https://hf-mirror.com/",
    )

    fun candidates(url: String, mirrors: List<String>, preferDomestic: Boolean): List<String> {
        val bases = listOf(url) + mirrors
        // Blank entries are dropped, each huggingface.co URL gains an hf-mirror.com twin right
        // after it, and duplicates are removed while keeping first positions.
        val expanded = bases.filter { it.isNotBlank() }.flatMap { base ->
            listOf(base) +
                prefixMirrors.mapNotNull { (from, to) ->
                    if (base.startsWith(from)) to + base.removePrefix(from) else null
                }
        }.distinct()
        val domestic = expanded.filter { it.substringAfter("://").substringBefore('/').substringBefore(':').lowercase() in domesticHosts }
        val overseas = expanded.filterNot { it in domestic }
        // 国内地址中 modelscope 排在前面
        val ordered = domestic.sortedBy { candidate -> !(candidate.substringAfter("://").substringBefore('/').substringBefore(':').lowercase() == "www.modelscope.cn" || candidate.substringAfter("://").substringBefore('/').substringBefore(':').lowercase() == "modelscope.cn") }
        return if (preferDomestic) ordered + overseas else overseas + ordered
    }

    /** SIM / 网络国家码都缺失时，按这些时区判断是否在中国 */
    val chinaTimeZones = setOf(
        "Asia/Shanghai", "Asia/Chongqing", "Asia/Chungking", "Asia/Harbin",
        "Asia/Urumqi", "Asia/Kashgar", "PRC",
    )

    internal fun detectChina(context: Context): Boolean {
        val tm = runCatching { context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager }.getOrNull()
        val codes = listOfNotNull(runCatching { tm?.simCountryIso }.getOrNull(), runCatching { tm?.networkCountryIso }.getOrNull())
            .map { it.lowercase() }.filter { it.isNotBlank() }
        // Any non-blank country code decides alone, giving true only if one of them is cn. The
        // time zone is checked only when both codes are missing or blank.
        if (codes.isNotEmpty()) return codes.contains("cn")
        val zone = TimeZone.getDefault().id
        return zone in chinaTimeZones
    }

    fun region(context: Context): DownloadRegion {
        val prefs = context.getSharedPreferences("model_download_source", Context.MODE_PRIVATE)
        // A missing or unrecognized stored name falls back to AUTO.
        return prefs.getString("region", null)?.let { v -> DownloadRegion.entries.firstOrNull { it.name == v } } ?: DownloadRegion.AUTO
    }

    fun prefersDomestic(context: Context): Boolean =
        when (region(context)) {
            DownloadRegion.AUTO -> detectChina(context)
            DownloadRegion.CHINA -> true
            else -> false
        }
}
