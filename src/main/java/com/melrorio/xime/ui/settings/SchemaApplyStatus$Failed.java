/*
 * Pairs a status message with an error flag; three shared instances cover the applied, applying
 * and pending messages, and each of them has isError set to false.
 */
package com.melrorio.xime.ui.settings;

public final class SchemaApplyStatus$Failed {
    public static final SchemaApplyStatus$Failed INSTANCE = new SchemaApplyStatus$Failed("已生效", false);
    public static final SchemaApplyStatus$Failed APPLYING = new SchemaApplyStatus$Failed("正在应用…", false);
    public static final SchemaApplyStatus$Failed PENDING = new SchemaApplyStatus$Failed("还没生效，稍等自动应用", false);
    public final String text;
    public final boolean isError;

    public SchemaApplyStatus$Failed(String text, boolean isError) {
        this.text = text;
        this.isError = isError;
    }
}
