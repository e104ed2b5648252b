/*
 * Builds a fixed list of LaTeX formula prompts for handwriting training by running a random
 * recursive grammar at three difficulty levels. prompts seeds one Random per level and asks a
 * fresh Gen for candidates until the level has 200 unique ones or 4000 tries have passed. It wraps
 * each candidate as a TrainingPrompt, then reorders the combined list. Gen builds strings by
 * nesting term, sum and operator calls, each drawing from the shared Random, so the output depends
 * on the exact order and number of draws.
 */
package com.melrorio.xime.handwriting.training

import kotlin.random.Random

/**
 * Deterministically generates the "data synthesis" prompt set.
 *
 * The generator only emits LaTeX *strings*. It never renders and never produces ink.
 *
 * Samples are produced by three procedural-grammar levels, up to 200 unique
 * formulas each. Each level is driven by one kotlin-stdlib [Random] with a
 * fixed per-level seed and a fixed pick-list ordering, so [prompts] yields the
 * same output on every call.
 */
object FormulaGenerator {

    /**
     * With 200 prompts per level, the final sort key index % 200 * 3 + index / 200 maps list
     * positions 0, 200 and 400 to keys 0, 1 and 2, and position 1 to key 3. This gives L1#0, L2#0,
     * L3#0, L1#1, and sortedBy keeps equal keys in their original order.
     */
    fun prompts(): List<TrainingPrompt> {
        val generated = ArrayList<TrainingPrompt>()
        for (level in 1..3) {
            // The seeds differ only by level, from 628,091,373 for level 1 to 628,091,375 for
            // level 3, all within Int range. Adding, removing or reordering any draw in Gen
            // changes every later formula of that level.
            val r = Random(20_261_012 * 31 + level)
            // Duplicates are removed only within a level, so the same string may appear under two
            // levels with different ids.
            val latexes = HashSet<String>()
            var idx = 0
            var attempts = 0
            // Up to 200 unique formulas per level, giving up after 4000 attempts.
            while (idx < 200 && attempts < 4000) {
                attempts++
                val candidate = Gen(r).formula(level)
                // Dedupe + sane length bounds.
                if (candidate.length in 4..100 && latexes.add(candidate)) {
                    generated.add(
                        TrainingPrompt(
                            id = "formula:generated:L$level:$idx",
                            type = TrainingPromptType.Formula,
                            label = latex(candidate),
                            latex = candidate,
                            source = "generated:L$level:seed20261012",
                        ),
                    )
                    // idx counts only accepted formulas, so it serves both as the id suffix and as
                    // the stop condition at 200.
                    idx++
                }
            }
        }
        // Interleave the levels: L1#0, L2#0, L3#0, L1#1, ...
        return generated.withIndex()
            .sortedBy { it.index % 200 * 3 + it.index / 200 }
            .map { it.value }
    }

    /**
     * Returns the candidate unchanged, so the label and latex of every prompt are the same string.
     */
    private fun latex(candidate: String): String = candidate

    // ---- procedural grammar ----

    private class Gen(private val rng: Random) {
        val variables = listOf("x", "y", "z", "a", "b", "c", "n", "k", "t", "m", "p", "q", "u", "v")
        val greek = listOf("\\alpha", "\\beta", "\\gamma", "\\theta", "\\lambda", "\\mu", "\\pi", "\\sigma", "\\omega", "\\varphi")
        val functions = listOf("\\sin", "\\cos", "\\tan", "\\ln", "\\log", "\\arctan", "\\exp")
        /**
         * "=" appears three times, so it is picked with probability 3/9.
         */
        val relations = listOf("=", "=", "=", "<", ">", "\\leq", "\\geq", "\\neq", "\\approx")

        /**
         * Draws a uniform index below list.size; an empty list would make nextInt throw.
         */
        private fun <T> pick(list: List<T>): T = list[rng.nextInt(list.size)]

        /**
         * Returns a decimal from 1 to max inclusive, which is 1 to 9 by default.
         */
        private fun num(max: Int = 9): String = "${rng.nextInt(1, max + 1)}"

        fun v(): String = pick(variables)

        fun atom(): String {
            // Draws from 0 to 3, so a number results for both 2 and 3, which is half of all atoms.
            val r = rng.nextInt(0, 4)
            return when (r) {
                0 -> v()
                1 -> greek.random(rng)
                else -> num()
            }
        }

        /**
         * d bounds the nesting depth, and d <= 0 falls back to a single atom. Case 5 recurses
         * twice, so the string can roughly double at each depth.
         */
        fun operator(d: Int): String {
            if (d <= 0) return atom()
            val r = rng.nextInt(0, 6)
            return when (r) {
                0 -> "\\sqrt{${operator(d - 1)}}"
                1 -> "${v()}^{${operator(d - 1)}}"
                2 -> "${v()}_{${operator(d - 1)}}"
                3 -> "\\hat{${v()}}"
                4 -> "\\bar{${v()}}"
                else -> "${operator(d - 1)}${operator(d - 1)}"
            }
        }

        /**
         * At d <= 0, only operator(0), a number or a variable appears. Deeper calls wrap term(d -
         * 1) in fractions, functions, scripts or sums; for example, term(1) with draw 0 yields
         * \frac{term(0)}{term(0)}.
         */
        fun term(d: Int): String {
            if (d <= 0) {
                val r = rng.nextInt(0, 5)
                return when (r) {
                    0 -> "\\frac{${operator(0)}}{${operator(0)}}"
                    1 -> "${functions.random(rng)} ${operator(0)}"
                    2 -> operator(0)
                    3 -> num()
                    else -> v()
                }
            }
            val r = rng.nextInt(0, 7)
            return when (r) {
                0 -> "\\frac{${term(d - 1)}}{${term(d - 1)}}"
                1 -> "${functions.random(rng)} ${term(d - 1)}"
                2 -> "${term(d - 1)}_{${operator(0)}}"
                3 -> "${term(d - 1)}^{${operator(0)}}"
                4 -> "${term(d - 1)}${v()}"
                // v() is evaluated before pick chooses among v(), "n" and "i", so a Random value
                // is consumed even when the index letter is n or i.
                5 -> "\\sum_{${pick(listOf(v(), "n", "i"))}=${num()}}^{${num()}} ${term(d - 1)}"
                else -> v()
            }
        }

        fun sum(d: Int): String {
            // Produces one to three terms, and every term after the first gets a prefix.
            val count = rng.nextInt(1, 4)
            return (0 until count).joinToString("") { i ->
                var s = term(d)
                if (i != 0) {
                    val prefix = pick(listOf(" + ", " - ", " "))
                    // A plain space between terms is rendered as an explicit product.
                    s = if (prefix == " ") " \\cdot $s" else "$prefix$s"
                }
                s
            }
        }

        /**
         * Any level other than 1 or 2 uses the level 3 grammar.
         */
        fun formula(level: Int): String = when (level) {
            1 -> when (rng.nextInt(0, 4)) {
                0 -> "${atom()} ${pick(relations)} ${sum(0)}"
                1 -> term(1)
                2 -> "${v()} ${pick(relations)} ${term(1)}"
                else -> sum(1)
            }
            2 -> when (rng.nextInt(0, 4)) {
                0 -> "${sum(1)} ${pick(relations)} ${sum(2)}"
                1 -> "${operator(1)} ${pick(relations)} ${term(1)}"
                2 -> "f(${pick(variables)}) = ${sum(2)}"
                else -> operator(1)
            }
            else -> when (rng.nextInt(0, 6)) {
                0 -> {
                    val name = pick(listOf("A", "B", "M"))
                    val env = pick(listOf("pmatrix", "bmatrix", "vmatrix"))
                    // Rows and columns are each 2 or 3, and every cell is operator(0), a single
                    // atom.
                    val rows = rng.nextInt(0, 2) + 2
                    val cols = rng.nextInt(0, 2) + 2
                    val matrix = "\\begin{$env} " +
                        (0 until rows).joinToString(" \\\\ ") {
                            (0 until cols).joinToString(" & ") { operator(0) }
                        } +
                        " \\end{$env}"
                    "$name = $matrix"
                }
                1 -> {
                    val variable = pick(listOf("x", "t"))
                    val branches = rng.nextInt(0, 2) + 2
                    // The list is built once per formula before the branches, so its num() draw
                    // happens even if that condition is never chosen. Branches pick independently
                    // and may repeat a condition.
                    val conditions = listOf(
                        "$variable < 0",
                        "$variable \\geq 0",
                        "$variable = 0",
                        "$variable > ${num()}",
                        "0 < $variable < 1",
                        "\\text{otherwise}",
                    )
                    "f($variable) = \\begin{cases} " +
                        (0 until branches).joinToString(" \\\\ ") { "${term(1)} & ${pick(conditions)}" } +
                        " \\end{cases}"
                }
                2 -> "\\iint_{D} ${sum(1)} \\, dx \\, dy ${pick(relations)} ${term(2)}"
                3 -> "\\frac{\\partial ${pick(listOf("f", "u", "z"))}}{\\partial ${pick(listOf("x", "y", "t"))}} = ${sum(2)}"
                4 -> "${operator(2)} = ${term(2)}"
                else -> "${sum(2)} ${pick(relations)} ${operator(1)}"
            }
        }
    }
}
