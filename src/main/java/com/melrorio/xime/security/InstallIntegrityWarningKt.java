package com.melrorio.xime.security;

import android.content.Context;

import androidx.compose.material3.BadgeKt$$ExternalSyntheticLambda0;
import androidx.compose.material3.CardKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.GapComposerKt$$ExternalSyntheticLambda1;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.Thread_jvmKt;
import androidx.compose.runtime.saveable.SaverKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.AndroidUriHandler;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.window.DialogProperties;

import com.charleskorn.kaml.YamlMap$$ExternalSyntheticLambda1;
import com.melrorio.xime.CustomLayoutActivityKt$$ExternalSyntheticLambda3;
import com.melrorio.xime.MainActivity$$ExternalSyntheticLambda10;
import com.melrorio.xime.rime.RimeEngine$$ExternalSyntheticLambda2;
import com.melrorio.xime.ui.settings.ReleaseNotesScreenKt$ReleaseNotesContent$notes$2$1;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * 签名不匹配时弹一次提示（dismiss 后 session 内不再弹）。
 */
public abstract class InstallIntegrityWarningKt {
    public static final ComposableLambdaImpl _lambda$_998374954;
    public static final ComposableLambdaImpl lambda$1454116628;
    public static final ComposableLambdaImpl _lambda$_1183411281;
    public static final ComposableLambdaImpl lambda$42834510;

    static {
        BadgeKt$$ExternalSyntheticLambda0 lambda = new BadgeKt$$ExternalSyntheticLambda0(20);
        _lambda$_998374954 = new ComposableLambdaImpl(lambda, false, -998374954);
        BadgeKt$$ExternalSyntheticLambda0 lambda1 = new BadgeKt$$ExternalSyntheticLambda0(21);
        lambda$1454116628 = new ComposableLambdaImpl(lambda1, false, 1454116628);
        YamlMap$$ExternalSyntheticLambda1 lambda2 = new YamlMap$$ExternalSyntheticLambda1(16);
        _lambda$_1183411281 = new ComposableLambdaImpl(lambda2, false, -1183411281);
        YamlMap$$ExternalSyntheticLambda1 lambda3 = new YamlMap$$ExternalSyntheticLambda1(17);
        lambda$42834510 = new ComposableLambdaImpl(lambda3, false, 42834510);
    }

    /**
     * Shows the alert dialog only when the check says FOREIGN and it has not been dismissed. The
     * dismissed flag is saveable, so the dialog stays closed across recreation.
     */
    public static final void InstallIntegrityWarning(Composer composer, int changed) {
        GapComposer gapComposer = (GapComposer) composer;
        gapComposer.startRestartGroup(-681768325);
        RecomposeScopeImpl scope;
        YamlMap$$ExternalSyntheticLambda1 restart;
        // When the inputs are unchanged and skipping is allowed, all work is skipped and the group
        // is left as it was.
        if (gapComposer.shouldExecute(changed & 1, changed != 0)) {
            // The application context is used as the remember key, so an activity change alone
            // does not restart the check.
            Context applicationContext = ((Context) gapComposer.consume(AndroidCompositionLocals_androidKt.LocalContext))
                    .getApplicationContext();
            boolean contextChanged = gapComposer.changedInstance(applicationContext);
            Object producer = gapComposer.rememberedValue();
            NeverEqualPolicy empty = Composer$Companion.Empty;
            // The producer is rebuilt only on the first composition or when the context instance
            // changes.
            if (contextChanged || producer == empty) {
                producer = new ReleaseNotesScreenKt$ReleaseNotesContent$notes$2$1(applicationContext, null, 1);
                gapComposer.updateRememberedValue(producer);
            }
            // The state starts as null, and null is not FOREIGN. So nothing is drawn until the
            // check reports.
            State integrity = Updater.produceState(gapComposer, null, (Function2) producer);
            Object[] inputs = new Object[0];
            Object initialDismissed = gapComposer.rememberedValue();
            if (initialDismissed == empty) {
                initialDismissed = new RimeEngine$$ExternalSyntheticLambda2(16);
                gapComposer.updateRememberedValue(initialDismissed);
            }
            // rememberSaveable keeps the dismissed flag across configuration changes and
            // saved-state restore.
            MutableState dismissed = (MutableState) SaverKt.rememberSaveable(inputs, (Function0) initialDismissed,
                    gapComposer, 48);
            // The early return must still close the restart group and register a restart block.
            // Otherwise the composer's groups would be left unbalanced.
            if ((InstallIntegrity$Result) integrity.getValue() != InstallIntegrity$Result.FOREIGN
                    || (Boolean) dismissed.getValue()) {
                scope = gapComposer.endRestartGroup();
                if (scope != null) {
                    restart = new YamlMap$$ExternalSyntheticLambda1(changed, 18);
                    scope.block = restart;
                }
                return;
            }
            AndroidUriHandler uriHandler = (AndroidUriHandler) gapComposer.consume(CompositionLocalsKt.LocalUriHandler);
            DialogProperties properties = new DialogProperties(5);
            boolean dismissedChanged = gapComposer.changed(dismissed);
            Object onDismiss = gapComposer.rememberedValue();
            // The dismiss callback is rebuilt when the dismissed state object changes, so it never
            // writes to a stale state.
            if (dismissedChanged || onDismiss == empty) {
                onDismiss = new MainActivity$$ExternalSyntheticLambda10(dismissed, 24);
                gapComposer.updateRememberedValue(onDismiss);
            }
            CardKt.AlertDialog_Oix01E0((Function0) onDismiss,
                    Thread_jvmKt.rememberComposableLambda(-1793427149,
                    new GapComposerKt$$ExternalSyntheticLambda1(dismissed, uriHandler, 20), gapComposer), null,
                    Thread_jvmKt.rememberComposableLambda(659064433,
                    new CustomLayoutActivityKt$$ExternalSyntheticLambda3(dismissed, 6), gapComposer),
                    _lambda$_1183411281, lambda$42834510, null, 0L, 0L, 0L, 0L, properties, gapComposer,
                    1772592, 3072, 8084);
        } else {
            gapComposer.skipToGroupEnd();
        }
        // Registers the block that reruns this function with the same changed flags on
        // recomposition.
        scope = gapComposer.endRestartGroup();
        if (scope == null) {
            return;
        }
        restart = new YamlMap$$ExternalSyntheticLambda1(changed, 19);
        scope.block = restart;
    }
}
