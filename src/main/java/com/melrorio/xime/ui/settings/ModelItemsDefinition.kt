/*
 * Maps a list index to a value, with classId choosing what is returned for the element at that
 * index. Every branch reads items at the given index, so an index outside the list throws
 * IndexOutOfBoundsException in all of them. Branches 4 and 6 return a value taken from the
 * element, and all other branches return null.
 */
package com.melrorio.xime.ui.settings

import java.util.ArrayList

import kotlin.Pair
import kotlin.jvm.functions.Function1

/**
 * Keeps the given list by reference, so changes made to it later show up in later calls.
 */
class ModelItemsDefinition(
    private val items: ArrayList<*>,
    private val classId: Int,
) : Function1<Any?, Any?> {
    // The function argument is accepted but not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(function: Function1<*, *>, items: ArrayList<*>, classId: Int) : this(items, classId)

    /**
     * p1 must be a Number, and its toInt() is the index. For example, with items [("a", 1), ("b",
     * 2)], branch 4 returns "b" for p1 = 1. Branch 6 casts the element to String, so a non-String
     * element throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                items[(p1 as Number).toInt()]
                return null
            }
            1 -> {
                items[(p1 as Number).toInt()]
                return null
            }
            2 -> {
                items[(p1 as Number).toInt()]
                return null
            }
            3 -> {
                items[(p1 as Number).toInt()]
                return null
            }
            4 -> {
                return (items[(p1 as Number).toInt()] as Pair<*, *>).first
            }
            5 -> {
                items[(p1 as Number).toInt()]
                return null
            }
            6 -> {
                return items[(p1 as Number).toInt()] as String
            }
            7 -> {
                items[(p1 as Number).toInt()]
                return null
            }
            8 -> {
                items[(p1 as Number).toInt()]
                return null
            }
            else -> {
                items[(p1 as Number).toInt()]
                return null
            }
        }
    }
}
