package com.melrorio.xime.keyboard;

import android.view.KeyEvent;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Ctrl shortcut labels, commands and synthetic key event sequences.
 */
public abstract class CtrlShortcuts {
    /** Display label for each Ctrl+letter shortcut. */
    public static final Map labels;
    /** Letter whose Ctrl shortcut each digit key triggers. */
    public static final Map<Character, Character> t9Letters;

    static {
        // Keys are lowercase letters, matching the lowercased letter that command() builds; 'C'
        // and 'c' name the same shortcut.
        kotlin.Pair[] pairArr = {new kotlin.Pair('a', "全选"), new kotlin.Pair('c', "复制"), new kotlin.Pair('v', "粘贴"), new kotlin.Pair('x', "剪切"), new kotlin.Pair('z', "撤销"), new kotlin.Pair('y', "重做"), new kotlin.Pair('s', "保存"), new kotlin.Pair('f', "查找"), new kotlin.Pair('w', "关闭"), new kotlin.Pair('t', "新页"), new kotlin.Pair('n', "新建"), new kotlin.Pair('o', "打开"), new kotlin.Pair('r', "刷新"), new kotlin.Pair('p', "打印"), new kotlin.Pair('b', "加粗"), new kotlin.Pair('i', "斜体")};
        labels = kotlin.collections.MapsKt.mapOf(pairArr);
        // Each digit 1 to 9 maps to a letter that also has an entry in labels, so a digit lookup
        // always finds a label.
        final kotlin.Pair[] pairArr2 = new kotlin.Pair[9];
        pairArr2[0] = new kotlin.Pair('1', 'w');
        pairArr2[1] = new kotlin.Pair('2', 'r');
        pairArr2[2] = new kotlin.Pair('3', 'y');
        pairArr2[3] = new kotlin.Pair('4', 'a');
        pairArr2[4] = new kotlin.Pair('5', 'x');
        pairArr2[5] = new kotlin.Pair('6', 'f');
        pairArr2[6] = new kotlin.Pair('7', 'z');
        pairArr2[7] = new kotlin.Pair('8', 'c');
        pairArr2[8] = new kotlin.Pair('9', 'v');
        t9Letters = kotlin.collections.MapsKt.mapOf(pairArr2);
    }

    /**
     * Ctrl+Enter as a soft-keyboard event sequence: Ctrl down, Enter down,
     * Enter up, Ctrl up.
     */
    public static List<KeyEvent> enterKeyEvents(long now) {
        // Action 0 is down and 1 is up; 113 is left Ctrl and 66 is Enter. Meta 12288 is CTRL_ON
        // plus CTRL_LEFT_ON, and it drops to 0 on the final Ctrl up. Device -1 is the virtual
        // keyboard, and flags 6 mark a soft-keyboard event that keeps touch mode.
        return kotlin.collections.CollectionsKt.listOf(new KeyEvent(now, now, 0, 113, 0, 12288, -1, 0, 6), new KeyEvent(now, now, 0, 66, 0, 12288, -1, 0, 6), new KeyEvent(now, now, 1, 66, 0, 12288, -1, 0, 6), new KeyEvent(now, now, 1, 113, 0, 0, -1, 0, 6));
    }

    /**
     * Shift+Enter as a soft-keyboard event sequence: Shift down, Enter down,
     * Enter up, Shift up.
     */
    public static List<KeyEvent> shiftEnterKeyEvents(long now) {
        // 59 is left Shift and meta 65 is SHIFT_ON plus SHIFT_LEFT_ON, cleared on the final Shift
        // up.
        return kotlin.collections.CollectionsKt.listOf(new KeyEvent(now, now, 0, 59, 0, 65, -1, 0, 6), new KeyEvent(now, now, 0, 66, 0, 65, -1, 0, 6), new KeyEvent(now, now, 1, 66, 0, 65, -1, 0, 6), new KeyEvent(now, now, 1, 59, 0, 0, -1, 0, 6));
    }

    /**
     * '\b' and '\n' get fixed names; toLowerCase would leave them unchanged.
     */
    public static String command(char letter) {
        char lowerCaseChar;
        if (letter == '\b') {
            return "ctrl:backspace";
        }
        if (letter != '\n') {
            lowerCaseChar = Character.toLowerCase(letter);
            return "ctrl:" + lowerCaseChar;
        }
        return "ctrl:enter";
    }

}
