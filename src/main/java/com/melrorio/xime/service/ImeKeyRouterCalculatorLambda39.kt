/*
 * Suspending callback that refreshes calculator candidates through the router, skipping the
 * refresh when the calculator engine is inactive.
 */
package com.melrorio.xime.service

internal class ImeKeyRouterCalculatorLambda39(
    private val router: ImeKeyRouter
) : suspend () -> Unit {
    override suspend fun invoke() {
        val service = router.service
        if (service.calculatorEngine.isActive()) {
            router.updateCalculatorCandidates()
        }
    }
}
