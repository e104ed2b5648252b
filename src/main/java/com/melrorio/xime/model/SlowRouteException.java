/*
 * An IOException subtype carrying only a message, so any IOException handler also catches it.
 */
package com.melrorio.xime.model;

import java.io.IOException;

public final class SlowRouteException extends IOException {
    public SlowRouteException(String message) {
        super(message);
    }
}
