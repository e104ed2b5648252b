package com.melrorio.xime.ocr

/** The region box the live preview outlines; the live analysis only ever clears it (null). */
class OcrRegionBox
