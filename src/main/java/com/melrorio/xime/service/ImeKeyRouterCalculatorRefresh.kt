/*
 * Refreshes calculator candidates only when the calculator engine is active.
 */
package com.melrorio.xime.service

private fun ImeKeyRouter.updateCalculatorCandidatesIfActive() {
    if (service.calculatorEngine.isActive) {
        updateCalculatorCandidates()
    }
}
