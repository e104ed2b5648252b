package com.melrorio.xime.clipboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.melrorio.xime.clipboard.sync.VerificationCodeRelay

/**
 * New SMS: the verification code in it is offered in the candidate bar ("sms_code_enabled") and
 * sent to the paired computers ("sms_code_relay"). The message itself is not kept.
 */
class SmsCodeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val prefs = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
        val offer = prefs.getBoolean("sms_code_enabled", false)
        val relay = prefs.getBoolean("sms_code_relay", false)
        if (!offer && !relay) return
        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
        val text = messages.filterNotNull().joinToString("") { it.messageBody.orEmpty() }
        val code = VerificationCodeExtractor.extract(text) ?: return
        if (offer) ClipboardManager.getInstance(context).offerVerificationCode(code, true, 0L)
        if (relay) VerificationCodeRelay.relay(code)
    }
}
