/*
 * Turns one edit from a key-gap-light settings control into a whole new KeyGapLightConfig and
 * hands it to onConfigChange. classId picks which of the fifteen components the incoming value
 * replaces, and the rest are taken from the config captured when the instance was built. The
 * instance never stores the result, so each call builds from that captured snapshot, not from any
 * config produced by an earlier call. To see a previous edit, the caller has to build a new
 * instance with the updated config.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.settings.KeyGapLightConfig

/**
 * config is only read, never replaced; classId values 0 to 11 have their own branch, and any other
 * value edits component 10.
 */
class KeyEffectSettingsScreenKtExternalSyntheticLambda19(
    val onConfigChange: (KeyGapLightConfig) -> Unit,
    val config: KeyGapLightConfig,
    val classId: Int,
) : Function1<Any?, Unit> {
    // copy() is given every component so that only the one setting changes.
    override fun invoke(obj: Any?) {
        when (classId) {
            0 -> {
                // A non-Boolean value throws ClassCastException, so the control bound to each
                // classId must send the matching type; classIds 0 to 4 set components 11 to 15 in
                // order.
                val booleanValue = obj as Boolean
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), booleanValue, config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            1 -> {
                // classId 1 replaces component 12.
                val booleanValue = obj as Boolean
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), booleanValue,
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            2 -> {
                // classId 2 replaces component 13.
                val booleanValue = obj as Boolean
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        booleanValue, config.component14(), config.component15(),
                    )
                )
            }
            3 -> {
                // classId 3 replaces component 14.
                val booleanValue = obj as Boolean
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), booleanValue, config.component15(),
                    )
                )
            }
            4 -> {
                // classId 4 replaces component 15, the last one.
                val booleanValue = obj as Boolean
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), booleanValue,
                    )
                )
            }
            5 -> {
                // For classIds 5 to 9 a Float fills components 3 to 7 in order; no clamping or
                // rounding is done here, so the value arrives exactly as sent.
                val floatValue = obj as Float
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), floatValue, config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            6 -> {
                // classId 6 replaces component 4.
                val floatValue = obj as Float
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), floatValue,
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            7 -> {
                // classId 7 replaces component 5.
                val floatValue = obj as Float
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        floatValue, config.component6(), config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            8 -> {
                // classId 8 replaces component 6.
                val floatValue = obj as Float
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), floatValue, config.component7(), config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            9 -> {
                // classId 9 replaces component 7.
                val floatValue = obj as Float
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), floatValue, config.component8(),
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            10 -> {
                // Math.round on a Float gives an Int by rounding half up, so 2.5 becomes 3 and
                // -2.5 becomes -2; that Int replaces component 8.
                val round = Math.round(obj as Float)
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), round,
                        config.component9(), config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            11 -> {
                // classId 11 is a Boolean toggle that sets component 9.
                val booleanValue = obj as Boolean
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        booleanValue, config.component10(), config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
            else -> {
                // Every classId from 12 up, and any negative one, lands here and sets component
                // 10.
                val booleanValue = obj as Boolean
                onConfigChange(
                    config.copy(
                        config.component1(), config.component2(), config.component3(), config.component4(),
                        config.component5(), config.component6(), config.component7(), config.component8(),
                        config.component9(), booleanValue, config.component11(), config.component12(),
                        config.component13(), config.component14(), config.component15(),
                    )
                )
            }
        }
    }
}
