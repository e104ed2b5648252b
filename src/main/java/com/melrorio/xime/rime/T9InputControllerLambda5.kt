package com.melrorio.xime.rime

// classId 0 handles a Throwable, any other id enqueues a literal input block.
class T9InputControllerLambda5(private val controller: T9InputController, private val classId: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                // The error handler's result is returned unchanged.
                return T9InputController.handleEnqueueError(controller, p1 as Throwable)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                controller.enqueueLiteralInput(p1 as suspend () -> Unit)
                // The literal branch returns Unit to fulfil the Function1 contract.
                return kotlin.Unit
            }
        }
    }
}
