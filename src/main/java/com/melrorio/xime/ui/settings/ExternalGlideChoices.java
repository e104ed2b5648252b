/*
 * Holds two lists, schemes and encodings; the constructor takes schemes first even though
 * encodings is declared first.
 */
package com.melrorio.xime.ui.settings;

import java.util.List;

public final class ExternalGlideChoices {
    public final List encodings;
    public final List schemes;

    public ExternalGlideChoices(List schemes, List encodings) {
        this.schemes = schemes;
        this.encodings = encodings;
    }
}
