/*
 * Wraps single service operations as suspend lambdas that the caller can hold and run later.
 * Building a task has no effect until its lambda is invoked, and each lambda reads the service's
 * engine, handler or controller only when it runs.
 */
package com.melrorio.xime.service

import com.melrorio.xime.security.InstallIntegrity

internal fun discardClearUndoTask(service: XimeInputMethodService): suspend () -> Unit {
    return {
        service.rimeEngine.discardClearUndo()
    }
}

internal fun clearQueuedCompositionsTask(service: XimeInputMethodService): suspend () -> Unit {
    return {
        // The engine is read once, so both queues are cleared on the same instance.
        val rimeEngine = service.rimeEngine
        rimeEngine.clearQueuedComposition()
        rimeEngine.clearQueuedT9Composition()
    }
}

internal fun updateUITask(service: XimeInputMethodService): suspend () -> Unit {
    return {
        service.updateUI()
    }
}

internal fun postHandlerTask(service: XimeInputMethodService): suspend () -> Unit {
    // Unlike updateUITask, this only posts the refresh to the main handler and returns before the
    // refresh runs.
    return { service.mainHandler.post({ service.updateUI() }) }
}

internal fun restorePersistedSchemaOptionsTask(service: XimeInputMethodService): suspend () -> Unit {
    return {
        service.sessionController.restorePersistedSchemaOptions()
    }
}

internal fun reinitRimeTask(service: XimeInputMethodService): suspend () -> Unit {
    return {
        // The stored job reference is cleared before initRimeEngine(false) starts.
        service.rimeInitializationJob = null
        service.initRimeEngine(false)
    }
}

// Yields the integrity check result to the caller.
internal fun integrityCheckTask(service: XimeInputMethodService): suspend () -> Any? {
    return {
        InstallIntegrity.check(service)
    }
}

internal fun releaseT9Task(service: XimeInputMethodService): suspend () -> Unit {
    return {
        val rimeEngine = service.rimeEngine
        // The engine is given its current schema to check the T9 model against.
        rimeEngine.releaseT9ModelIfUnused(rimeEngine.getCurrentSchema())
    }
}
