@file:JvmName("EditorFlags")

package com.melrorio.xime.util

@JvmField
@Volatile
var clipboardSearch = false

@JvmField
@Volatile
var manual = false

@JvmField
@Volatile
var passwordField = false

@JvmField
@Volatile
var sensitiveEditor = false

/**
 * The keyboard's own text field (a tool panel's or the quick-send form's input) while it takes the
 * typing in place of the app's editor; null otherwise.
 */
@JvmField
@Volatile
var editText: android.widget.EditText? = null
