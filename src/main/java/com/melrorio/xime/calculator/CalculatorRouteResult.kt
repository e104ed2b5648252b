/*
 * Sealed result type; its Handled case carries the text to commit.
 */
package com.melrorio.xime.calculator

internal sealed class CalculatorRouteResult {
    data class Handled(val commitText: String) : CalculatorRouteResult()
}
