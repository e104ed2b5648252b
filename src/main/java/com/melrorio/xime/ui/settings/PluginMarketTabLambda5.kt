/*
 * Each instance writes one fixed change into the MutableState it holds, chosen by classId. Most
 * branches set null, true or false, one toggles a Boolean, one increments an Int, and one stores a
 * fresh Entry. Every branch dereferences state with !!, so state must be non-null whenever the
 * instance is invoked.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

// State updates shared by several settings screens; classId selects the update.
class PluginMarketTabLambda5(private val state: MutableState<Any?>?, private val classId: Int) : Function0<Unit> {
    /**
     * Each call applies the same update again, so calling it twice sets the same value twice.
     */
    override operator fun invoke() {
        when (classId) {
      0 -> {
        state!!.value=null
      }
      1 -> {
        state!!.value=false
      }
      2 -> {
        state!!.value=false
      }
      3 -> {
        state!!.value=false
      }
      4 -> {
        state!!.value=true
      }
      5 -> {
        state!!.value=true
      }
      6 -> {
        state!!.value=null
      }
      7 -> {
        state!!.value=null
      }
      8 -> {
        state!!.value=false
      }
      9 -> {
        state!!.value=false
      }
      10 -> {
        // This inverts the current value, for example false becomes true; the state must hold a
        // Boolean.
        state!!.value=!(state.value as Boolean)
      }
      11 -> {
        state!!.value=false
      }
      12 -> {
        state!!.value=null
      }
      13 -> {
        state!!.value=false
      }
      14 -> {
        state!!.value=null
      }
      15 -> {
        // This resets the state to a new Entry built from -1 and two empty strings.
        state!!.value=PluginEntries.Entry(-1,"","")
      }
      16 -> {
        state!!.value=true
      }
      17 -> {
        state!!.value=false
      }
      18 -> {
        // This adds one to the stored Int, for example 4 becomes 5.
        state!!.value=(state.value) as Int + 1
      }
      19 -> {
        state!!.value=false
      }
      20 -> {
        state!!.value=true
      }
      21 -> {
        state!!.value=null
      }
      22 -> {
        state!!.value=null
      }
      23 -> {
        state!!.value=false
      }
      24 -> {
        state!!.value=false
      }
      25 -> {
        state!!.value=true
      }
      26 -> {
        state!!.value=false
      }
      27 -> {
        state!!.value=true
      }
      28 -> {
        state!!.value=false
      }
      else -> {
        // Any classId above 28 or below 0 sets false.
        state!!.value=false
      }
  }
    }
}
