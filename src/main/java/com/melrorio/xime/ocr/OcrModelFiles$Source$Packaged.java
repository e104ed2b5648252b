package com.melrorio.xime.ocr;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;

/**
 * The buffers and the characters list are stored by reference, so later changes to the list show
 * through this object.
 */
public final class OcrModelFiles$Source$Packaged {
    public final MappedByteBuffer detection;
    public final MappedByteBuffer recognition;
    public final ArrayList<String> characters;

    public OcrModelFiles$Source$Packaged(MappedByteBuffer detection, MappedByteBuffer recognition, ArrayList<String> characters) {
        this.detection = detection;
        this.recognition = recognition;
        this.characters = characters;
    }
}
