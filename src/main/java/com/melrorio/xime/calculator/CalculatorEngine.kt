package com.melrorio.xime.calculator

import java.math.BigDecimal
import net.objecthunter.exp4j.ExpressionBuilder

/**
 * The calculator of the candidate bar: it keeps the arithmetic typed so far and offers its value
 * as candidates. It is active while the text holds an operator between numbers.
 */
class CalculatorEngine {
    /** The expression typed so far. */
    var expression: String = ""
        private set

    /** True while [expression] is a calculation (a number, an operator, and more). */
    @get:JvmName("active")
    val isActive: Boolean
        get() = isActive()

    fun isActive(): Boolean = CALCULATION.containsMatchIn(expression)

    fun append(text: String) {
        expression += text
    }

    fun backspace() {
        expression = expression.dropLast(1)
    }

    fun clear() {
        expression = ""
    }

    /** The value of [expression], or null when it is not a complete calculation. */
    fun evaluate(): String? {
        if (!isActive()) return null
        val source = expression.replace('×', '*').replace('÷', '/').replace('（', '(').replace('）', ')')
            .trimEnd('=', ' ')
        val value = try {
            ExpressionBuilder(source).build().evaluate()
        } catch (e: RuntimeException) {
            return null
        }
        if (value.isNaN() || value.isInfinite()) return null
        return BigDecimal(value).round(java.math.MathContext(12)).stripTrailingZeros().toPlainString()
    }

    /** The candidates to show: the value, then the whole equation. */
    fun candidates(): List<String> {
        val value = evaluate() ?: return emptyList()
        return listOf(value, "${expression.trimEnd('=', ' ')}=$value")
    }

    private companion object {
        val CALCULATION = Regex("[0-9.)]\\s*[-+*/×÷^%]\\s*[-0-9.(]")
    }
}
