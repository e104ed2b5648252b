package com.melrorio.xime.ui.settings;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

/**
 * Equality and hash depend only on text. A null text makes equals and hashCode throw.
 */
public final class TrainingEvent$Message extends TrainingEvent {
    public final String text;

    public TrainingEvent$Message(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrainingEvent$Message)) {
            return false;
        }
        TrainingEvent$Message message = (TrainingEvent$Message) obj;
        return this.text.equals(message.text);
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public final String toString() {
        return MapInfo$$ExternalSyntheticOutline0.m("Message(text=", this.text, ")");
    }
}
