/*
 * Suspending callback that refreshes the router's calculator candidates, and does nothing unless
 * the calculator engine is active.
 */
package com.melrorio.xime.service

internal class ImeKeyRouterCalculatorLambda41(
    private val router: ImeKeyRouter
) : suspend () -> Unit {
    override suspend fun invoke() {
        val service = router.service
        if (service.calculatorEngine.isActive()) {
            router.updateCalculatorCandidates()
        }
    }
}
