package com.melrorio.xime.clipboard

/** Finds a one-time verification code in a copied message or SMS. */
object VerificationCodeExtractor {
    val digits = Regex("[0-9]")
    val sentenceBoundary = Regex("[。！？!?；;\\n]")
    private val context = Regex(
        "验证码|校验码|动态码|确认码|短信码|安全码|verification code|security code|one[- ]time|OTP|\\bcode\\b",
        RegexOption.IGNORE_CASE,
    )
    private val candidate = Regex("(?<![0-9A-Za-z])(?:[0-9]{4,8}|(?=[A-Za-z]*[0-9])[0-9A-Za-z]{4,8})(?![0-9A-Za-z])")
    private val code = Regex("[0-9]{4,8}|(?=[A-Za-z]*[0-9])[0-9A-Za-z]{4,8}")

    /** True when [text] is itself a code: 4 to 8 digits or letters, at least one a digit. */
    fun isCode(text: String): Boolean = code.matches(text)

    /** The candidate nearest a code keyword in [text], or null when there is no keyword or candidate. */
    fun extract(text: String): String? {
        val contexts = context.findAll(text).toList()
        if (contexts.isEmpty()) return null
        val distance = nearestContextDistance(text, contexts)
        return candidate.findAll(text).mapNotNull(distance).minByOrNull { it.second }?.first
    }
}
