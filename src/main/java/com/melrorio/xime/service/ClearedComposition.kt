/*
 * Holds a cleared composition's session, connection, surrounding text, revision, segments and
 * selection.
 */
package com.melrorio.xime.service

import android.view.inputmethod.InputConnection

data class ClearedComposition(val session: Long, val connection: InputConnection, val before: String, val after: String, val revision: Long, val partialSegments: List<String>, val selectedCount: Long, val selectedPinyin: String)
