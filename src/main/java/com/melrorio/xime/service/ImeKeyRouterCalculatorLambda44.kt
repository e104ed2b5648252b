/*
 * Suspending callback that asks the router to refresh calculator candidates, but only when the
 * calculator engine is active.
 */
package com.melrorio.xime.service

internal class ImeKeyRouterCalculatorLambda44(
    private val router: ImeKeyRouter
) : suspend () -> Unit {
    override suspend fun invoke() {
        val service = router.service
        if (service.calculatorEngine.isActive()) {
            router.updateCalculatorCandidates()
        }
    }
}
