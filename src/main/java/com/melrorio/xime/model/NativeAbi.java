/*
 * Maps the JVM's os.arch property, lowercased with the root locale, to an Android ABI name once at
 * class load; a missing property becomes an empty string and so falls through to the armeabi-v7a
 * default.
 */
package com.melrorio.xime.model;

import java.util.Locale;

/**
 * 设备的 native ABI，按 `os.arch` 推断；无法识别时按 armeabi-v7a 处理。
 */
public abstract class NativeAbi {

    public static final String current;

    static {
        String raw = System.getProperty("os.arch");
        if (raw == null) raw = "";
        String arch = raw.toLowerCase(Locale.ROOT);
        switch (arch) {
            case "aarch64", "arm64" -> current = "arm64-v8a";
            case "x86_64", "amd64" -> current = "x86_64";
            case "x86", "i386", "i486", "i586", "i686" -> current = "x86";
            default -> current = "armeabi-v7a";
        }
    }
}
