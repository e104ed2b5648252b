package com.melrorio.xime.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrorio.xime.util.PunctuationWidth;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Input policy of the focused field: its kind and, for number fields,
 * whether a sign and a decimal point are accepted.
 */
public final class EditorFieldPolicy {
    public enum Kind {
        TEXT, PASSWORD, VISIBLE_PASSWORD, NUMBER_PASSWORD,
        NUMBER, PHONE, DATE, TIME, DATETIME,
        ADDRESS,
        SEARCH_OR_ADDRESS,
    }

    /** A plain text field. */
    public static final EditorFieldPolicy Default = new EditorFieldPolicy(Kind.TEXT, false, false);

    @NonNull public final Kind kind;
    /** Whether a number field accepts a sign / a decimal point. */
    public final boolean signed;
    public final boolean decimal;

    /** Bit 0 of {@code defaults} replaces {@code kind} with TEXT; sign and
     *  decimal point are always off. */
    public EditorFieldPolicy(Kind kind, int defaults) {
        this((defaults & 1) != 0 ? Kind.TEXT : kind, false, false);
    }

    public EditorFieldPolicy(@NonNull Kind kind, boolean signed, boolean decimal) {
        this.kind = kind;
        this.signed = signed;
        this.decimal = decimal;
    }

    /** Converts fullwidth characters to halfwidth and returns the result if
     *  every character is allowed in this kind of field, otherwise "". */
    @Nullable
    public String typedLiteral(@NonNull String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The ideographic space becomes a plain ASCII space.
            if (c == '　') {
                out.append(' ');
            } else if (c >= '！' && c < '｟') {
                // Fullwidth forms U+FF01..U+FF5E shift by 0xFEE0 onto ASCII '!'..'~', e.g. 'Ａ'
                // (U+FF21) becomes 'A' (U+0041). '｟' (U+FF5F) is the first character outside the
                // range.
                out.append((char) (c - 0xFEE0));
            } else {
                out.append(PunctuationWidth.punctuationWidth(String.valueOf(c), false, false));
            }
        }
        String halfwidth = out.toString();
        Function1<Character, Boolean> accepts;
        // Kinds that share a branch share one character test: TEXT with SEARCH_OR_ADDRESS, and
        // PASSWORD and VISIBLE_PASSWORD with ADDRESS.
        switch (kind) {
            case TEXT:
            case SEARCH_OR_ADDRESS:
                accepts = c -> true;
                break;
            case PASSWORD:
            case VISIBLE_PASSWORD:
            case ADDRESS:
                accepts = c -> c >= ' ' && c <= '~';
                break;
            case NUMBER_PASSWORD:
                accepts = c -> c >= '0' && c <= '9';
                break;
            case NUMBER:
                // Digits and ',' are always accepted, '.' only when the policy is decimal and a
                // sign only when the policy is signed.
                accepts = c -> (c >= '0' && c <= '9') || (decimal && c == '.') || c == ','
                        || (signed && (c == '+' || c == '-'));
                break;
            case PHONE:
                accepts = c -> (c >= '0' && c <= '9') || "+*#(),-./;N ".indexOf(c) >= 0;
                break;
            case DATE:
                accepts = c -> (c >= '0' && c <= '9') || "/-.".indexOf(c) >= 0;
                break;
            case TIME:
                accepts = c -> (c >= '0' && c <= '9') || ":apmAPM ".indexOf(c) >= 0;
                break;
            case DATETIME:
                accepts = c -> (c >= '0' && c <= '9') || "/-.:apmAPM ".indexOf(c) >= 0;
                break;
            // Every current Kind has a case, so this is reached only if a new constant is added
            // without one.
            default:
                throw new NoWhenBranchMatchedException();
        }
        // One rejected character empties the whole result; nothing is filtered out piecemeal.
        // Empty input passes and returns "".
        for (int i = 0; i < halfwidth.length(); i++) {
            if (!accepts.invoke(halfwidth.charAt(i))) {
                // Null here only marks a rejection and becomes "" on return.
                halfwidth = null;
                break;
            }
        }
        return halfwidth == null ? "" : halfwidth;
    }

    /** Scoped fields other than addresses and passwords lock native input. */
    public boolean getLocksNativeInput() {
        // Since TEXT is never scoped, this is true only for NUMBER_PASSWORD, NUMBER, PHONE, DATE,
        // TIME and DATETIME.
        return getScoped() && kind != Kind.ADDRESS && kind != Kind.SEARCH_OR_ADDRESS
                && kind != Kind.VISIBLE_PASSWORD && kind != Kind.PASSWORD;
    }

    /** Every kind except plain text is scoped. */
    public boolean getScoped() {
        return kind != Kind.TEXT;
    }

    /**
     * All patterns ignore case. The CJK alternatives have no word boundaries, so they also match
     * inside longer text.
     */
    public static final Regex searchHint =
            new Regex("\\bsearch\\b|搜索|搜尋|搜寻|検索|검색", RegexOption.IGNORE_CASE);
    public static final Regex addressHint = new Regex(
            "https?://|\\b(?:url|uri|website|web address|link)\\b"
                    + "|网址|網址|地址|链接|連結", RegexOption.IGNORE_CASE);
    public static final Regex alternative =
            new Regex("\\bor\\b|或|または|하거나", RegexOption.IGNORE_CASE);
    public static final Regex addressOnlyHint = new Regex(
            "(?:(?:https?://|www\\.)\\S*|(?:(?:enter|paste|type)\\s+(?:(?:an?|the|your)\\s+)?)?"
                    + "(?:(?:website|server|callback|search engine)\\s+)?"
                    + "(?:url|uri|website|(?:web )?address|link)|(?:请|請)?"
                    + "(?:输入|輸入|填写|填寫|粘贴|貼上)?\\s*(?:网站|網站|服务器|伺服器|回调|回呼|"
                    + "搜索引擎|搜尋引擎)?\\s*(?:网址|網址|地址|链接|連結|url|uri))[:：]?",
            RegexOption.IGNORE_CASE);

    /**
     * Equality covers all three fields; hashCode must use the same fields.
     */
    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof EditorFieldPolicy)) return false;
        EditorFieldPolicy that = (EditorFieldPolicy) o;
        if (kind != that.kind) return false;
        if (signed != that.signed) return false;
        return decimal == that.decimal;
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so the value differs between runs and must not be
        // persisted.
        int result = kind.hashCode() * 31 + Boolean.hashCode(signed);
        return result * 31 + Boolean.hashCode(decimal);
    }

    @Override
    public String toString() {
        return "EditorFieldPolicy(kind=" + kind + ", signed=" + signed
                + ", decimal=" + decimal + ")";
    }
}
