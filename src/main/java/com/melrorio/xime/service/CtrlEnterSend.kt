/*
 * Holds the text before and after the cursor as one immutable value.
 */
package com.melrorio.xime.service

class CtrlEnterSend {
    internal data class Snapshot(val beforeCursor: String, val afterCursor: String)
}
