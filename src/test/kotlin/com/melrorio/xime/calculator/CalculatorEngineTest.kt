/*
 * Checks that CalculatorEngine offers the result, then the expression with its result, as
 * candidates, and offers nothing for input it cannot evaluate.
 */
package com.melrorio.xime.calculator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CalculatorEngineTest {
    @Test
    fun arithmeticGivesItsValueAsCandidates() {
        val engine = CalculatorEngine()
        engine.append("12")
        // A bare number is not yet a calculation, so the engine stays inactive until an operator
        // follows.
        assertFalse(engine.isActive())
        engine.append("+30×2")
        assertTrue(engine.isActive)
        // × binds before +, so the value is 12 + 60 = 72, not 42 × 2 = 84.
        assertEquals(listOf("72", "12+30×2=72"), engine.candidates())
    }

    @Test
    fun incompleteOrInvalidExpressionGivesNoCandidates() {
        val engine = CalculatorEngine()
        engine.append("1/0")
        // Division by zero gives no candidate, and the unclosed bracket below does the same.
        assertEquals(emptyList<String>(), engine.candidates())
        engine.clear()
        engine.append("3*(2")
        assertEquals(emptyList<String>(), engine.candidates())
    }
}
