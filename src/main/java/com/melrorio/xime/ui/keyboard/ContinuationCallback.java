/*
 * Packs many small callbacks into one class whose behaviour is chosen by classId, with two untyped
 * slots, call and continuation, whose real types depend on that id. As an OkHttp Callback, it
 * resumes a coroutine continuation with the response or with the failure. As a Function1, invoke
 * switches on classId to do one of several jobs: cancel a call, clear a pending signal, handle key
 * events for text fields, focus or buttons, remove an awaiter, allocate a snapshot, or turn a list
 * index into a call to an item lambda. Each instance must be built with objects whose types match
 * the casts in its own case, or the cast throws ClassCastException.
 */
package com.melrorio.xime.ui.keyboard;

import android.view.InputDevice;
import android.view.KeyEvent;

import androidx.camera.camera2.impl.LowLightBoostControl;
import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.HandleState;
import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.material3.CardKt;
import androidx.compose.material3.TooltipStateImpl;
import androidx.compose.runtime.Latch;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.MutableSnapshot;
import androidx.compose.runtime.snapshots.SnapshotIdSet;
import androidx.compose.runtime.snapshots.SnapshotKt;
import androidx.compose.ui.focus.FocusOwner;
import androidx.compose.ui.focus.FocusOwnerImpl;
import androidx.compose.ui.input.key.Key;
import androidx.compose.ui.input.key.Key_androidKt;
import androidx.compose.ui.platform.DelegatingSoftwareKeyboardController;
import androidx.compose.ui.platform.SoftwareKeyboardController;

import com.charleskorn.kaml.YamlMap$$ExternalSyntheticLambda1;
import com.melrorio.xime.settings.MarketSchemeItem;
import com.melrorio.xime.ui.caption.Turn$$ExternalSyntheticLambda0;
import com.melrorio.xime.ui.keyboard.CandidatePageKt$$ExternalSyntheticLambda39;
import com.melrorio.xime.ui.keyboard.CommonSymbolKeyboardLayoutKt$$ExternalSyntheticLambda6;
import com.melrorio.xime.ui.settings.DictionaryItem;
import com.melrorio.xime.ui.settings.KeyTipsPageKt$$ExternalSyntheticLambda1;
import com.melrorio.xime.ui.settings.OfflineModelCardKt$$ExternalSyntheticLambda1;
import com.melrorio.xime.ui.settings.SettingsSearchKt$$ExternalSyntheticLambda2;
import com.melrorio.xime.update.AppUpdater$$ExternalSyntheticLambda0;
import com.melrorio.xime.viewmodel.ModelItemState;
import com.melrorio.xime.viewmodel.ModelManagementViewModel;
import com.melrorio.xime.viewmodel.SchemaMarketViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Result$Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletableDeferredImpl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

/**
 * The constructors do not check the slot types; each branch casts call and continuation to what it
 * expects.
 */
public final class ContinuationCallback implements Function1, Callback {
    /**
     * Selects the invoke case; ids 0 to 26 have their own case, and any other value uses the
     * default list-index case.
     */
    public final int classId;
    public final Object call;
    public final Object continuation;

    /**
     * Builds the key-button variant: classId is fixed at 4, pairing the click lambda with the
     * pressed state.
     */
    public ContinuationCallback(CommonSymbolKeyboardLayoutKt$$ExternalSyntheticLambda6 call, boolean z,
            MutableState continuation) {
        this.classId = 4;
        this.call = call;
        this.continuation = continuation;
    }

    public ContinuationCallback(Object call, Object continuation, int classId) {
        this.classId = classId;
        this.call = call;
        this.continuation = continuation;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // A failure on a call that was already cancelled is dropped without resuming; otherwise
        // the continuation resumes with the exception wrapped as a failed result.
        if (call.isCanceled()) {
            return;
        }
        ((CancellableContinuationImpl)continuation).resumeWith(new Result$Failure(exception));
    }

    /**
     * Any HTTP response, error statuses included, resumes normally here; only transport failures
     * reach onFailure.
     */
    @Override
    public void onResponse(Call call, Response response) {
        ((CancellableContinuationImpl)continuation).resumeWith(response);
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            // Cancels the stored call, and any Throwable thrown by cancel is swallowed, so this
            // branch never throws.
            case 0:
                Throwable throwable = (Throwable)obj;
                try {
                    ((RealCall)call).cancel();
                } catch (Throwable ignored) {
                }
                return Unit.INSTANCE;
            case 1:
                Throwable throwable1 = (Throwable)obj;
                CompletableDeferredImpl completableDeferredImpl = (CompletableDeferredImpl)call;
                LowLightBoostControl lowLightBoostControl = (LowLightBoostControl)this.continuation;
                // Clears the signal only if it is still the same deferred, so a newer signal
                // stored in the meantime is kept.
                if (completableDeferredImpl == lowLightBoostControl._updateSignal) {
                    lowLightBoostControl._updateSignal = null;
                }
                return Unit.INSTANCE;
            case 2:
                KeyEvent keyEvent = ((androidx.compose.ui.input.key.KeyEvent)obj).nativeKeyEvent;

                LegacyTextFieldState textState = (LegacyTextFieldState)call;
                // The event is consumed (true) only when the selection handles are showing and the
                // event has key code 4 and type 1, in which case the selection is dropped;
                // anything else passes through.
                if (textState.getHandleState() == HandleState.Selection &&
                        keyEvent.getKeyCode() == 4 &&
                        Key_androidKt.getType_ZmokQxo(keyEvent) == 1) {
                    ((TextFieldSelectionManager)this.continuation).deselect__kEHs6E$foundation(null);
                    return true;
                }
                return false;
            case 3:
                KeyEvent keyEvent2 = ((androidx.compose.ui.input.key.KeyEvent)obj).nativeKeyEvent;
                FocusOwner focusOwner = (FocusOwner)call;
                InputDevice device = keyEvent2.getDevice();
                // Only devices that support source 513 qualify, and virtual devices are accepted
                // only when the event source equals 33554433; otherwise the event is left
                // unhandled.
                if (device != null && device.supportsSource(513) && (!device.isVirtual() || keyEvent2.getSource() == 33554433)) {
                    // Acts on type 2 events from any source except 257: key codes 19 to 22 each
                    // move focus in one of four directions, and code 23 shows the software
                    // keyboard.
                    if (Key_androidKt.getType_ZmokQxo(keyEvent2) == 2 && keyEvent2.getSource() != 257) {
                        if (BasicTextKt._access$isKeyCode_YhN2O0w(19, keyEvent2)) return ((FocusOwnerImpl) focusOwner).moveFocus_aToIllA(5, true);
                        else if (BasicTextKt._access$isKeyCode_YhN2O0w(20, keyEvent2)) return ((FocusOwnerImpl) focusOwner).moveFocus_aToIllA(6, true);
                        else if (BasicTextKt._access$isKeyCode_YhN2O0w(21, keyEvent2)) return ((FocusOwnerImpl) focusOwner).moveFocus_aToIllA(3, true);
                        else if (BasicTextKt._access$isKeyCode_YhN2O0w(22, keyEvent2)) return ((FocusOwnerImpl) focusOwner).moveFocus_aToIllA(4, true);
                        else if (BasicTextKt._access$isKeyCode_YhN2O0w(23, keyEvent2)) {
                            // Returns true for code 23 even when no keyboard controller is
                            // attached, so the event is consumed either way.
                            SoftwareKeyboardController softwareKeyboardController = ((LegacyTextFieldState) this.continuation).keyboardController;
                            if (softwareKeyboardController != null) {
                                ((DelegatingSoftwareKeyboardController) softwareKeyboardController).show();
                            }
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            case 4:
                KeyEvent keyEvent3 = ((androidx.compose.ui.input.key.KeyEvent)obj).nativeKeyEvent;
                MutableState pressedState = (MutableState)this.continuation;
                CommonSymbolKeyboardLayoutKt$$ExternalSyntheticLambda6 commonSymbolKeyboardLayoutKt$$ExternalSyntheticLambda6 = (CommonSymbolKeyboardLayoutKt$$ExternalSyntheticLambda6) call;

                // Only type 1 events from an enter-style key or the spacebar fire the click
                // lambda.
                if (Key_androidKt.getType_ZmokQxo(keyEvent3) == 1) {
                    if (CardKt.isEnterMinusSpacebar_ZmokQxo(keyEvent3) || Key.equals_impl0(Key_androidKt.Key(keyEvent3.getKeyCode()), Key.Spacebar)) {
                        commonSymbolKeyboardLayoutKt$$ExternalSyntheticLambda6.invoke();
                    }
                }
                // The pressed state is reset on every event, and false is returned so the event
                // keeps propagating.
                pressedState.setValue(Boolean.FALSE);
                return Boolean.FALSE;
            case 5:
                KeyEvent keyEvent4 = ((androidx.compose.ui.input.key.KeyEvent)obj).nativeKeyEvent;
                MutableState mutableState = (MutableState) this.continuation;

                // Resets the state to false only while the tooltip is hidden; returning false lets
                // the event pass on.
                if (!((TooltipStateImpl)call).isVisible()) {
                    mutableState.setValue(Boolean.FALSE);
                }
                return Boolean.FALSE;
            case 6:
                Throwable throwable2 = (Throwable)obj;
                Latch latch = (Latch)call;
                Object lock = latch.lock;
                CancellableContinuationImpl cancellableContinuationImpl = (CancellableContinuationImpl)this.continuation;
                // The awaiter is removed while holding the latch's own lock object.
                synchronized (lock) {
                    latch.awaiters.remove(cancellableContinuationImpl);
                }
                return Unit.INSTANCE;
            case 7:
                SnapshotIdSet snapshotIdSet = (SnapshotIdSet) obj;
                long l;
                // The id is read and the global counter advanced under the global snapshot lock,
                // so concurrent callers never get the same id; for example, a counter of 5 yields
                // id 5 and leaves 6.
                synchronized (SnapshotKt.lock) {
                    l = SnapshotKt.nextSnapshotId++;
                }
                // The two stored functions are passed in order to the new snapshot, together with
                // the invalid set given as the argument.
                return new MutableSnapshot(l, snapshotIdSet, (Function1) call, (Function1) this.continuation);
            case 8:
                // The argument is a list index; the stored lambda gets the index and the element
                // at that index, so index 2 passes 2 and list.get(2). An index outside the list
                // throws IndexOutOfBoundsException, and the later index cases follow the same
                // pattern.
                int intValue = ((Number) obj).intValue();
                return ((YamlMap$$ExternalSyntheticLambda1) call).invoke(intValue, ((List) this.continuation).get(intValue));
            case 9:
                int intValue2 = ((Number) obj).intValue();
                return ((CandidatePageKt$$ExternalSyntheticLambda39) call).invoke(intValue2, ((List) this.continuation).get(intValue2));
            case 10:
                int intValue3 = ((Number) obj).intValue();
                // This variant passes only the element, not the index.
                return ((Turn$$ExternalSyntheticLambda0) call).invoke(((List) this.continuation).get(intValue3));
            case 11:
                Boolean checked = (Boolean) obj;
                // Unboxing throws NullPointerException on a null argument before the callback
                // runs; the callback then receives the dictionary item's id and the boxed flag.
                checked.booleanValue();

                ((Function2) call).invoke(((DictionaryItem) this.continuation).id, checked);
                return Unit.INSTANCE;
            case 12:
                int intValue4 = ((Number) obj).intValue();
                return ((CandidatePageKt$$ExternalSyntheticLambda39) call).invoke(intValue4, ((List) this.continuation).get(intValue4));
            case 13:
                int intValue5 = ((Number) obj).intValue();
                // The continuation must be an ArrayList here, not just any List, or the cast
                // fails.
                return ((CandidatePageKt$$ExternalSyntheticLambda39) call).invoke(intValue5, ((ArrayList) this.continuation).get(intValue5));
            case 14:
                int intValue6 = ((Number) obj).intValue();
                return ((KeyTipsPageKt$$ExternalSyntheticLambda1) call).invoke(intValue6, ((ArrayList) this.continuation).get(intValue6));
            case 15:
                int intValue7 = ((Number) obj).intValue();
                return ((KeyTipsPageKt$$ExternalSyntheticLambda1) call).invoke(intValue7, ((List) this.continuation).get(intValue7));
            case 16:
                int intValue8 = ((Number) obj).intValue();
                return ((KeyTipsPageKt$$ExternalSyntheticLambda1) call).invoke(intValue8, ((ArrayList) this.continuation).get(intValue8));
            case 17:
                int intValue9 = ((Number) obj).intValue();
                return ((OfflineModelCardKt$$ExternalSyntheticLambda1) call).invoke(intValue9, ((ArrayList) this.continuation).get(intValue9));
            case 18:
                int intValue10 = ((Number) obj).intValue();
                return ((AppUpdater$$ExternalSyntheticLambda0) call).invoke(((ArrayList) this.continuation).get(intValue10));
            // Forwards the chosen version string and the model's id to the view model.
            case 19:
                ((ModelManagementViewModel) call).selectVersion(((ModelItemState) this.continuation).model.id, (String) obj);
                return Unit.INSTANCE;
            case 20:
                int intValue11 = ((Number) obj).intValue();
                return ((AppUpdater$$ExternalSyntheticLambda0) call).invoke(((List) this.continuation).get(intValue11));
            // Same as case 19 but for a market scheme, keyed by the scheme's id.
            case 21:
                ((SchemaMarketViewModel) call).selectVersion(((MarketSchemeItem) this.continuation).scheme.id, (String) obj);
                return Unit.INSTANCE;
            case 22:
                int intValue12 = ((Number) obj).intValue();
                return ((AppUpdater$$ExternalSyntheticLambda0) call).invoke(((List) this.continuation).get(intValue12));
            case 23:
                int intValue13 = ((Number) obj).intValue();
                return ((AppUpdater$$ExternalSyntheticLambda0) call).invoke(((List) this.continuation).get(intValue13));
            case 24:
                int intValue14 = ((Number) obj).intValue();
                return ((SettingsSearchKt$$ExternalSyntheticLambda2) call).invoke(((List) this.continuation).get(intValue14));
            case 25:
                int intValue15 = ((Number) obj).intValue();
                return ((OfflineModelCardKt$$ExternalSyntheticLambda1) call).invoke(intValue15, ((List) this.continuation).get(intValue15));
            case 26:
                int intValue16 = ((Number) obj).intValue();
                return ((OfflineModelCardKt$$ExternalSyntheticLambda1) call).invoke(intValue16, ((ArrayList) this.continuation).get(intValue16));
            // Any classId above 26, or below 0, lands here and is treated as a list index for the
            // stored card lambda.
            default:
                int intValue17 = ((Number) obj).intValue();
                return ((OfflineModelCardKt$$ExternalSyntheticLambda1) call).invoke(intValue17, ((List) this.continuation).get(intValue17));
        }
    }
}
