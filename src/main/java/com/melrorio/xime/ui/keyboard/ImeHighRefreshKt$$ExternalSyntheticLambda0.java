package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;

import com.melrorio.xime.ui.i18n.UiTextKt;
import com.melrorio.xime.ui.settings.GuideText;
import com.melrorio.xime.ui.settings.PluginEntries;
import com.melrorio.xime.ui.settings.SettingsIllustrationsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A single Function2 class that serves many composable lambdas: classId picks a case and flag is
 * the one captured value. Each case either passes flag to a composable together with
 * Updater.updateChangedFlags(1), or draws one of two fixed text labels chosen by flag. Cases that
 * draw text first ask the GapComposer whether to run and otherwise skip to the end of the group.
 * Every branch returns Unit.
 */
public final class ImeHighRefreshKt$$ExternalSyntheticLambda0 implements Function2 {
    // Selects which composable this lambda renders.
    public final int classId;
    /**
     * The captured boolean that every case passes on or uses to choose its label.
     */
    public final boolean flag;

    public ImeHighRefreshKt$$ExternalSyntheticLambda0(int classId, boolean flag) {
        this.classId = classId;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int classId = this.classId;
        // z is reset to false on each call and set only by the text cases to say whether the
        // content must run.
        boolean z = false;
        Unit unit = Unit.INSTANCE;
        boolean flag = this.flag;
        switch (classId) {
            case 0:
                // The changed argument is only null-checked here, and the callee receives a fresh
                // mask from updateChangedFlags(1) instead of it. Case 1 does exactly the same as
                // case 0.
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                InfoPanelKt.HighRefreshWhile(flag, composer, Updater.updateChangedFlags(1));
                return unit;
            case 1:
                Composer composer2 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                InfoPanelKt.HighRefreshWhile(flag, composer2, Updater.updateChangedFlags(1));
                return unit;
            case 2:
                Composer composer3 = (Composer) composerArg;
                int intValue = (Integer) changedArg;
                // z is false only when the low two bits equal 2, so a mask of 2 lets the composer
                // skip while 3 forces the content to run.
                if ((intValue & 3) != 2) {
                    z = true;
                }
                GapComposer gapComposer3 = (GapComposer) composer3;
                if (gapComposer3.shouldExecute(intValue & 1, z)) {
                    UiTextKt.Text__4IGK_g(flag ? "粘贴或输入一段话" : "想写的字或词，空格隔开", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer3, 0, 0, 131070);
                } else {
                    // Skipping must still close the current group so the composer's group
                    // structure stays balanced.
                    gapComposer3.skipToGroupEnd();
                }
                return unit;
            case 3:
                Composer composer4 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                GuideText.BottomCandidatesLegend(flag, composer4, Updater.updateChangedFlags(1));
                return unit;
            case 4:
                Composer composer5 = (Composer) composerArg;
                int intValue2 = (Integer) changedArg;
                if ((intValue2 & 3) != 2) {
                    z = true;
                }
                GapComposer gapComposer5 = (GapComposer) composer5;
                if (gapComposer5.shouldExecute(intValue2 & 1, z)) {
                    UiTextKt.Text__4IGK_g(flag ? "取消 Z X C V 的撤销、剪切、复制、粘贴" : "Z X C V 设为撤销、剪切、复制、粘贴", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer5, 0, 0, 131070);
                } else {
                    gapComposer5.skipToGroupEnd();
                }
                return unit;
            case 5:
                Composer composer6 = (Composer) composerArg;
                int intValue3 = (Integer) changedArg;
                if ((intValue3 & 3) != 2) {
                    z = true;
                }
                GapComposer gapComposer6 = (GapComposer) composer6;
                if (gapComposer6.shouldExecute(intValue3 & 1, z)) {
                    UiTextKt.Text__4IGK_g(flag ? "删除目录" : "删除文件", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer6, 0, 0, 131070);
                } else {
                    gapComposer6.skipToGroupEnd();
                }
                return unit;
            case 6:
                Composer composer7 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                SettingsIllustrationsKt.DeleteRecoveryLegend(flag, composer7, Updater.updateChangedFlags(1));
                return unit;
            case 7:
                Composer composer8 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                SettingsIllustrationsKt.DeleteSkipsAssociationLegend(flag, composer8, Updater.updateChangedFlags(1));
                return unit;
            case 8:
                Composer composer9 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                SettingsIllustrationsKt.KeyboardSwipeCursorLegend(flag, composer9, Updater.updateChangedFlags(1));
                return unit;
            case 9:
                Composer composer10 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.EmailSuffixLegend(flag, composer10, Updater.updateChangedFlags(1));
                return unit;
            case 10:
                Composer composer11 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.SemicolonOnShiftLegend(flag, composer11, Updater.updateChangedFlags(1));
                return unit;
            case 11:
                Composer composer12 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.EvenMergedKeysLegend(flag, composer12, Updater.updateChangedFlags(1));
                return unit;
            case 12:
                Composer composer13 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.SplitRightGLegend(flag, composer13, Updater.updateChangedFlags(1));
                return unit;
            case 13:
                Composer composer14 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.CandidateSpacingLegend(flag, composer14, Updater.updateChangedFlags(1));
                return unit;
            case 14:
                Composer composer15 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.ShiftSyllableSplitLegend(flag, composer15, Updater.updateChangedFlags(1));
                return unit;
            case 15:
                Composer composer16 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.DoublePinyinAbbreviationLegend(flag, composer16, Updater.updateChangedFlags(1));
                return unit;
            case 16:
                Composer composer17 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                PluginEntries.CheckBadge(flag, composer17, Updater.updateChangedFlags(1));
                return unit;
            // Any classId outside 0 to 16, including negative values, takes this text branch.
            default:
                Composer composer18 = (Composer) composerArg;
                int intValue4 = (Integer) changedArg;
                if ((intValue4 & 3) != 2) {
                    z = true;
                }
                GapComposer gapComposer18 = (GapComposer) composer18;
                if (gapComposer18.shouldExecute(intValue4 & 1, z)) {
                    UiTextKt.Text__4IGK_g(flag ? "资源 ID" : "模型", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, gapComposer18, 0, 0, 131070);
                } else {
                    gapComposer18.skipToGroupEnd();
                }
                return unit;
        }
    }

    /**
     * This constructor takes flag first and classId in the last position.
     */
    public ImeHighRefreshKt$$ExternalSyntheticLambda0(boolean flag, int unused, int classId) {
        this.classId = classId;
        this.flag = flag;
    }
}
