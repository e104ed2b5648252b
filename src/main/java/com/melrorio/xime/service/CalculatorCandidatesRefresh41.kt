/*
 * Calls updateCalculatorCandidates only while the calculator engine reports active.
 */
package com.melrorio.xime.service

internal fun ImeKeyRouter.refreshCalculatorCandidates41() {
    if (service.calculatorEngine.isActive()) updateCalculatorCandidates()
}
