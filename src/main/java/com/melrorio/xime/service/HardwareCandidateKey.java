/*
 * Ordinals follow declaration order, from LEFT at 0 through CANCEL at 7.
 */
package com.melrorio.xime.service;

/** 硬键在候选状态中的语义输入，不绑定具体 [KeyEvent.KEYCODE_*] 常量。 */
public enum HardwareCandidateKey {
   LEFT,
   RIGHT,
   UP,
   DOWN,
   SPACE,
   ENTER,
   DIGIT,
   CANCEL;
}
