/*
 * Checks two clipboard rules with plain JUnit and no Android runtime. VerificationCodeExtractor
 * must take a code only from the sentence that holds its keyword, must reject years, dates and
 * letter-only words, and must prefer the nearer of two numbers. isCode must refuse letters alone
 * or only three digits. ClipboardFilter tabs must sort text and image cards by kind.
 */
package com.melrorio.xime.clipboard

import org.junit.Assert.assertEquals
import org.junit.Test

class ClipboardRulesTest {
    @Test
    fun codeIsTakenNearItsKeywordAndNotFromDatesAmountsOrOtherSentences() {
        assertEquals("482913", VerificationCodeExtractor.extract("【银行】您的验证码是 482913，5分钟内有效。"))
        assertEquals("A7K29Q", VerificationCodeExtractor.extract("Your verification code is A7K29Q. Do not share it."))
        // no keyword, a keyword in another sentence, a year, a date, a word without digits
        assertEquals(null, VerificationCodeExtractor.extract("明天 3821 号房间见"))
        // Expected null because the only number sits in the sentence after the one with the
        // keyword.
        assertEquals(null, VerificationCodeExtractor.extract("验证码已发送。房间号 5521"))
        assertEquals(null, VerificationCodeExtractor.extract("验证码于 2026年 停用"))
        assertEquals(null, VerificationCodeExtractor.extract("code valid until 2026-12-16"))
        assertEquals(null, VerificationCodeExtractor.extract("your code HELLO"))
        // the nearer of two candidates wins
        assertEquals("7391", VerificationCodeExtractor.extract("订单 88213345 已付款，验证码 7391"))
        assertEquals(true, VerificationCodeExtractor.isCode("A7K29Q"))
        assertEquals(false, VerificationCodeExtractor.isCode("ABCDEF"))
        assertEquals(false, VerificationCodeExtractor.isCode("123"))
    }

    @Test
    fun boardTabsSortCardsByKind() {
        // Builds text cards that share one timestamp, so the pinned flag is the only way these
        // cards differ apart from their text.
        fun text(text: String, pinned: Boolean = false) = ClipboardCard.Text(ClipboardItem(text = text, timestamp = 1L, isPinned = pinned))
        val image = ClipboardCard.Image(ClipboardImage("content://media/1", "image/png", 1L))
        val link = text("见 https://example.org/a")
        val www = text("www.example.org")
        val phone = text("电话 13800138000")
        val room = text("房间 302")
        val pinned = text("常用地址", pinned = true)
        val cards = listOf(image, link, www, phone, room, pinned)
        assertEquals(cards, cards.filter { ClipboardFilter.ALL.matches(it) })
        assertEquals(listOf(pinned), cards.filter { ClipboardFilter.PINNED.matches(it) })
        // A bare www host counts as a link just as an https URL inside a sentence does, while the
        // room number 302 matches no tab but ALL and only the mobile number matches NUMBER.
        assertEquals(listOf(link, www), cards.filter { ClipboardFilter.LINK.matches(it) })
        assertEquals(listOf(phone), cards.filter { ClipboardFilter.NUMBER.matches(it) })
        assertEquals(listOf(image), cards.filter { ClipboardFilter.IMAGE.matches(it) })
    }
}
