package com.melrorio.xime.settings

import android.content.Context
import android.os.Build
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import kotlinx.serialization.Serializable

/**
 * 「输入性能开销」的成本数据：按词库规模的基准点表、各来源与推算结果，均为纯数据；
 * 以及各开销项对应的开关。PerformanceProfile.turnOff switches items off through [set].
 */
object PerformanceCosts {
    /**
     * keyMs is required when decoding; the other fields may be absent.
     */
    @Serializable
    data class Baseline(
        val keyMs: Double,
        val memoryMb: Double? = null,
        val keyP95Ms: Double? = null,
    )

    /**
     * Every field has a default, so any field may be absent.
     */
    @Serializable
    data class Combo(
        val name: String = "",
        val on: List<String> = emptyList(),
        val keyMs: Double? = null,
        val memoryMb: Double? = null,
    )

    /**
     * 单个功能的性能开销数据。
     *
     * - [keyMs]：按键延时开销（毫秒）。
     * - [memoryMb]：额外内存占用（MB）。
     * - [baselineKeyMs]：参考按键延时（毫秒）。
     * - [estimated]：是否为估算值；[note]：说明。
     * - [keyP95Ms]：按键延时开销的 p95（毫秒）。
     * - [basis]：测量依据。
     * - [idleCpuSecPerMin]：空闲时每分钟的 CPU 时间（秒）；[idleCpuEstimated]：该值是否为估算值。
     * - [idleRenderShare]：空闲开销中渲染所占份额。
     *
     * Every Cost field has a default, so serialized data missing any field still decodes, leaving that
     * value null or false; readers must handle absent numbers.
     */
    @Serializable
    data class Cost(
        val keyMs: Double? = null,
        val memoryMb: Double? = null,
        val baselineKeyMs: Double? = null,
        val estimated: Boolean = false,
        val note: String? = null,
        val keyP95Ms: Double? = null,
        val basis: String? = null,
        val idleCpuSecPerMin: Double? = null,
        val idleCpuEstimated: Boolean = false,
        val idleRenderShare: Double? = null,
    )

    /** Measured costs of one device; `model` and `baseline` are required, the rest have defaults. */
    @Serializable
    data class Device(
        val model: String, val name: String = "", val tier: String = "",
        val measuredAt: String = "", val appVersion: String = "", val layout: String = "",
        val baseline: Baseline, val noiseMs: Double = 0.5,
        val items: Map<String, Cost> = emptyMap(),
        val combos: List<Cost> = emptyList(),
        val dictionaries: List<String> = emptyList(),
        val dictionaryBaseline: Baseline? = null,
        val voiceResident: Cost? = null,
        val t9Model: Cost? = null,
        val screenPixels: Long? = null, val mAhPerCpuSec: Double? = null,
    )

    /**
     * Every measurement defaults to null, so a point can hold only its word count, and fields
     * absent from the serialized data decode to these defaults.
     */
    @Serializable
    data class DictionaryPoint(
        val words: Int,
        val keyMs: Double? = null,
        val keyP95Ms: Double? = null,
        val memoryMb: Double? = null,
        val dictionaries: List<String> = emptyList(),
    )

    /**
     * Data without version or devices decodes as version 1 with an empty device list.
     */
    @Serializable
    data class Table(val version: Int = 1, val devices: List<Device> = emptyList())

    data class Source(
        val device: Device,
        val local: Boolean,
        val sameModel: Boolean,
        val scaled: Boolean = false,
        val here: Here? = null,
    )

    data class Here(val batteryMah: Double?, val screenPixels: Long?)

    data class Load(
        val keyMs: Double,
        val keyP95Ms: Double,
        val memoryMb: Double,
        val idleCpuSecPerMin: Double,
        val estimated: Boolean,
        val idleCpuEstimated: Boolean,
        val idleRenderShare: Double,
    )

    /**
     * A setting whose cost is measured. [id] is its stable id (the setup guide names items by it);
     * [key] and [default] are the switch it stands for in the settings (the typo items share
     * SpellingPatches.Typo's keys), null for the glass strength levels, which are levels of one setting
     * rather than switches.
     */
    enum class Item(val key: String?, val default: Boolean) {
        KEY_ANIMATION("key_animation_enabled", false),
        KEY_GLOW("key_glow_enabled", false),
        KEY_GAP_LIGHT("key_gap_light_enabled", false),
        PRESS_BUBBLE("show_press_bubble_v2", true),
        LIQUID_GLASS("glass_liquid", false),
        LIQUID_GLASS_STRONG(null, false),
        LIQUID_GLASS_STRONGEST(null, false),
        GLIDE_PREVIEW("glide_preview", false),
        HANDWRITING_LIVE("handwriting_recognize_while_writing", false),
        PREDICTION("smart_prediction_enabled", true),
        TYPING_STATS("typing_stats_enabled", true),
        DELETE_RECOVERY("delete_recovery_candidates", false),
        LANGUAGE_KEY_IME_PICKER("language_key_ime_picker", false),
        TRANSPOSITION_CORRECTION("typo_transposition", true),
        EXTRA_LETTER_CORRECTION("typo_extra", true),
        OMISSION_CORRECTION("typo_omission", true);

        val id: String get() = name.lowercase()
    }

    private val costs = AssetJsonTable("performance_costs.json", Table.serializer())

    /** The measured table from `assets/performance_costs.json`; null while it is missing or broken. */
    fun table(context: Context): Table? = costs.get(context)

    /**
     * The measurements that stand for this device: those of its own model, else those of a device of
     * its performance tier, scaled; null when the table has neither.
     */
    fun source(context: Context): Source? {
        val devices = table(context)?.devices.orEmpty()
        if (devices.isEmpty()) return null
        val metrics = context.resources.displayMetrics
        val here = Here(null, metrics.widthPixels.toLong() * metrics.heightPixels)
        devices.firstOrNull { it.model.equals(Build.MODEL, ignoreCase = true) }
            ?.let { return Source(it, local = false, sameModel = true, here = here) }
        val tier = PerformanceTiers.classify(RuntimePreferences.read(context)).name
        return devices.firstOrNull { it.tier.equals(tier, ignoreCase = true) }
            ?.let { Source(it, local = false, sameModel = false, scaled = true, here = here) }
    }

    fun oneDecimal(value: Double): String = String.format(java.util.Locale.ROOT, "%.1f", value)

    /**
     * The cost as a short text ("每键 +0.4 ms · 内存 +12.0 MB · 待机每小时 0.3% 电"); null when nothing
     * in it stands above the device's noise. The battery part needs [here]'s battery capacity.
     */
    fun describe(cost: Cost?, device: Device, here: Here?): String? {
        if (cost == null) return null
        val parts = listOfNotNull(
            cost.keyMs?.takeIf { it > device.noiseMs }?.let { "每键 +${oneDecimal(it)} ms" },
            cost.memoryMb?.takeIf { it >= 1.0 }?.let { "内存 +${oneDecimal(it)} MB" },
            run {
                val cpu = cost.idleCpuSecPerMin ?: return@run null
                val mAh = device.mAhPerCpuSec ?: return@run null
                val battery = here?.batteryMah?.takeIf { it > 0 } ?: return@run null
                (cpu * 60 * mAh / battery * 100).takeIf { it >= 0.1 }?.let { "待机每小时 ${oneDecimal(it)}% 电" }
            },
        )
        return if (parts.isEmpty()) null else parts.joinToString(" · ")
    }

    /** The item with [id], or null. */
    fun byId(id: String): Item? = Item.entries.firstOrNull { it.id == id }

    /** Whether [item]'s switch is on. */
    fun isOn(context: Context, item: Item): Boolean =
        item.key?.let { SettingsPreferences.getPrefsPublic(context).getBoolean(it, item.default) } ?: item.default

    /** Turns [item]'s switch on or off. */
    fun set(context: Context, item: Item, on: Boolean) {
        val key = item.key ?: return
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean(key, on).apply()
    }
}
