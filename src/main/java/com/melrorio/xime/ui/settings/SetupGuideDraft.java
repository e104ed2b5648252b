/*
 * A lifecycle ViewModel that holds a setup guide's in-progress state, so scroll positions,
 * answers, facts and results survive configuration changes while the guide is alive.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.foundation.ScrollState;
import androidx.lifecycle.ViewModel;

import com.melrorio.xime.model.SetupAnswers;
import com.melrorio.xime.model.SetupFacts;
import com.melrorio.xime.model.SetupGuideResult;
import com.melrorio.xime.model.SetupMoreChoices;
import com.melrorio.xime.model.SetupMoreFacts;

import java.util.List;
import java.util.Set;

import kotlin.collections.EmptySet;

public final class SetupGuideDraft extends ViewModel {
    public final ScrollState scroll = new ScrollState(0);
    public final ScrollState moreScroll = new ScrollState(0);
    /**
     * This field and the others after it, apart from removeIds, stay null until assigned, so
     * readers must handle null.
     */
    public SetupAnswers answers;
    public SetupMoreChoices moreAnswers;
    public boolean allowMetered;
    public boolean hideDoublePinyin;
    public SetupFacts facts;
    public SetupMoreFacts moreFacts;
    public SetupGuideResult result;
    public List moreResult;
    public Set removable;
    /**
     * Starts as the empty set, so it can be read before anything is assigned.
     */
    public Set removeIds = EmptySet.INSTANCE;
}
