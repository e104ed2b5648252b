package com.melrorio.xime.ocr;

import java.io.File;

/**
 * dir is stored as given, with no null or existence check here.
 */
public final class OcrModelFiles$Source$Directory {
    public final File dir;

    public OcrModelFiles$Source$Directory(File dir) {
        this.dir = dir;
    }
}
