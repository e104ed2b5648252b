/*
 * Maps a classId onto one argument for the optional onAction callback: a digit string, a command
 * word such as delete, space or clear_all, or an integer step.
 */
package com.melrorio.xime.ui.keyboard

private class T9KeyClickAction(
    private val classId: Int,
    private val onAction: ((Any) -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        // Several classIds share an argument (4, 5, 6 and 23 all send delete), and any classId
        // outside 0..28 sends 0. Branches using ?. do nothing when onAction is null, while
        // branches using !! require it to be set and throw NullPointerException otherwise.
        when (classId) {
            0 -> { onAction?.let { it("2") } }
            1 -> { onAction?.let { it("space") } }
            2 -> { onAction?.let { it("edit") } }
            3 -> { onAction!!.let { it("clear_all") } }
            4 -> { onAction!!.let { it("delete") } }
            5 -> { onAction!!.let { it("delete") } }
            6 -> { onAction?.let { it("delete") } }
            7 -> { onAction!!.let { it("clear_all") } }
            8 -> { onAction!!.let { it("undo_clear") } }
            9 -> { onAction!!.let { it("space") } }
            10 -> { onAction?.let { it("space") } }
            11 -> { onAction?.let { it("edit") } }
            12 -> { onAction?.let { it("3") } }
            13 -> { onAction?.let { it("4") } }
            14 -> { onAction?.let { it("5") } }
            15 -> { onAction?.let { it("6") } }
            16 -> { onAction?.let { it("7") } }
            17 -> { onAction?.let { it("8") } }
            18 -> { onAction?.let { it("9") } }
            19 -> { onAction!!.let { it("0") } }
            20 -> { onAction!!.let { it("ime_switch") } }
            21 -> { onAction?.let { it("ime_switch") } }
            22 -> { onAction!!.let { it("clear_composition") } }
            23 -> { onAction?.let { it("delete") } }
            24 -> { onAction!!.let { it("clear_all") } }
            25 -> { onAction!!.let { it("undo_clear") } }
            26 -> { onAction?.let { it("clear") } }
            // Only classes 27 and 28 pass an Int, -1 and 1, which is why the callback takes Any
            // rather than String.
            27 -> { onAction!!.let { it(-1) } }
            28 -> { onAction!!.let { it(1) } }
            else -> { onAction?.let { it("0") } }
        }
    }
}
