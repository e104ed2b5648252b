/*
 * Suspending callback that refreshes the router's calculator candidates only while the calculator
 * engine reports active.
 */
package com.melrorio.xime.service

internal class ImeKeyRouterCalculatorLambda36(
    private val router: ImeKeyRouter
) : suspend () -> Unit {
    override suspend fun invoke() {
        val service = router.service
        if (service.calculatorEngine.isActive()) {
            router.updateCalculatorCandidates()
        }
    }
}
