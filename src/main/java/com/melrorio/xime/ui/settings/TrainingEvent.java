/*
 * Events from a training screen: a Message carrying text or a Share carrying a Uri. Both compare
 * and hash by their single field, so two events with equal payloads are equal.
 */
package com.melrorio.xime.ui.settings;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;
import android.net.Uri;

public abstract class TrainingEvent {
    public static final class Message extends TrainingEvent {
        public final String text;

        public Message(String text) {
            this.text = text;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Message)) {
                return false;
            }
            Message message = (Message) obj;
            // Compares text with String.equals, so two messages with the same characters are equal
            // even when they are different objects.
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

    public static final class Share extends TrainingEvent {
        public final Uri uri;

        public Share(Uri uri) {
            this.uri = uri;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Share)) {
                return false;
            }
            // Equality delegates to Uri.equals and hashCode to Uri.hashCode, which keeps the two
            // consistent.
            return this.uri.equals(((Share) obj).uri);
        }

        @Override
        public final int hashCode() {
            return this.uri.hashCode();
        }

        @Override
        public final String toString() {
            // The payload text comes from Uri.toString.
            return "Share(uri=" + this.uri + ")";
        }
    }
}
