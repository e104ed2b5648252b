package com.melrorio.xime.settings

/**
 * Patch lines under one key; empty lines mean nothing applies.
 */
class SpellingPatchesPart(val key: String, val lines: List<String>)
