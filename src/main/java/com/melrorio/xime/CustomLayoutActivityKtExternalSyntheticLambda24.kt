/*
 * Turns a one-argument String callback into a no-argument action by binding text when the object
 * is built. Every classId passes the same text to the same function. The branches differ only in
 * how a null function is handled: branches using !! throw a NullPointerException, and branches
 * using ?. do nothing.
 */
package com.melrorio.xime

class CustomLayoutActivityKtExternalSyntheticLambda24(
    val text: String,
    // Selects which captured lambda body runs.
    val classId: Int,
    val function: ((String) -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            // With !!, function must be non-null. A null one throws a NullPointerException when
            // the action runs, not when it is constructed.
            0 -> function!!.invoke(text)
            1 -> function!!.invoke(text)
            // With ?., the call is skipped quietly when function is null. Any classId above 28
            // behaves the same way.
            2 -> function?.invoke(text)
            3 -> function!!.invoke(text)
            4 -> function?.invoke(text)
            5 -> function!!.invoke(text)
            6 -> function?.invoke(text)
            7 -> function!!.invoke(text)
            8 -> function?.invoke(text)
            9 -> function!!.invoke(text)
            10 -> function?.invoke(text)
            11 -> function!!.invoke(text)
            12 -> function?.invoke(text)
            13 -> function!!.invoke(text)
            14 -> function?.invoke(text)
            15 -> function!!.invoke(text)
            16 -> function?.invoke(text)
            17 -> function!!.invoke(text)
            18 -> function?.invoke(text)
            19 -> function!!.invoke(text)
            20 -> function!!.invoke(text)
            21 -> function!!.invoke(text)
            22 -> function!!.invoke(text)
            23 -> function!!.invoke(text)
            24 -> function!!.invoke(text)
            25 -> function?.invoke(text)
            26 -> function?.invoke(text)
            27 -> function!!.invoke(text)
            28 -> function?.invoke(text)
            else -> function?.invoke(text)
        }
    }
}
