/*
 * Runs an input block in the owner context plus the command-validity element for this admission
 * and epoch, then rechecks acceptance inside.
 */
package com.melrorio.xime.rime

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun T9InputController.enqueueInput(ownerContext: CoroutineContext, admission: Long, epoch: Long, block: suspend (CoroutineScope, Long, Long) -> Unit) = withContext(ownerContext + commandValidity(admission, epoch)) { enqueueInputBlock(this, admission, epoch, block) }
