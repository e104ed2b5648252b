/*
 * Checked exception that carries the file kept after saving to Downloads failed.
 */
package com.melrorio.xime.settings;

import java.io.File;

/** 未能保存到「下载」文件夹时抛出；kept 为留存下来的文件。 */
public final class ExportSaveException extends Exception {
    public final File kept;

    public ExportSaveException(File f) {
        super("没能保存到「下载」文件夹");
        kept = f;
    }
}
