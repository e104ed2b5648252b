/*
 * Holds four coroutine bodies, selected by classId, that read one state (capturing) and update
 * another (tableMenu). Branches 0 to 2 set tableMenu to false when capturing reads true, or when a
 * model-management or schema-market UI state has finished loading. The last branch passes
 * tableMenu's Boolean to the camera torch. capturing is loosely typed, so each branch casts it to
 * the type it expects, and a mismatch throws ClassCastException. invoke runs the body once and
 * returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.ocr

import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.compose.runtime.MutableState
import com.melrorio.xime.camera.CameraPreviewSession
import com.melrorio.xime.viewmodel.ModelManagementUiState
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

// classId picks which of the merged coroutine bodies runs.
internal class OcrCameraPanelCaptureState(
    val classId: Int,
    val capturing: MutableState<*>,
    val tableMenu: MutableState<Boolean>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return OcrCameraPanelCaptureState(classId, capturing, tableMenu, completion as Continuation<Any?>)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val unit = Unit
        (create(scope, continuation) as OcrCameraPanelCaptureState).invokeSuspend(Result.success(unit))
        return unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        // In every branch, state is tableMenu and state1 is capturing.
        val state = tableMenu
        val state1 = capturing
        when (classId) {
            0 -> {
            result.getOrThrow()
            val list = OCR_TABLE_CHOICES
            if (state1.value as Boolean) {
                state.value = false
            }
            return unit
        }
            1 -> {
            result.getOrThrow()
            // Closes the menu only once loading has finished. While isLoading is true, the menu is
            // left as it is.
            if (!(state1.value as ModelManagementUiState).isLoading) {
                state.value = false
            }
            return unit
        }
            2 -> {
            result.getOrThrow()
            if (!(state1.value as SchemaMarketUiState).isLoading) {
                state.value = false
            }
            return unit
        }
            else -> {
            result.getOrThrow()
            // The torch is set only when a session exists, is still active and exposes a camera
            // with a control. A null or inactive link at any step skips it silently. For example,
            // with an active session, tableMenu true turns the torch on and false turns it off.
            val value = state1.value as CameraPreviewSession?
            if (value != null) {
                val booleanValue = state.value
                if (value.active.get()) {
                    val camera: Camera? = value.camera
                    if (camera != null) {
                        val cameraControl: CameraControl? = camera.cameraControl
                        if (cameraControl != null) {
                            cameraControl.enableTorch(booleanValue)
                        }
                    }
                }
            }
            return unit
        }
        }
    }
}
