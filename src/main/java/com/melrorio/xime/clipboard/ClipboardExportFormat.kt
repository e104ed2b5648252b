package com.melrorio.xime.clipboard

/** Export file formats; ClipboardExport.write picks the writer by ordinal (TXT, MD, JSON). */
enum class ClipboardExportFormat(val label: String, val extension: String, val mimeType: String) {
    TXT("纯文本", "txt", "text/plain"),
    MD("Markdown", "md", "text/markdown"),
    JSON("JSON", "json", "application/json"),
}
