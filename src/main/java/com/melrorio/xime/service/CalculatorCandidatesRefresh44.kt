/*
 * Updates calculator candidates only if the calculator engine is active.
 */
package com.melrorio.xime.service

internal fun ImeKeyRouter.refreshCalculatorCandidates44() {
    if (service.calculatorEngine.isActive()) updateCalculatorCandidates()
}
