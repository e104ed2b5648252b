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
