package com.melrorio.xime.ui.caption

/** Which controller a caption session reports to, and the start epoch that tells its segment ids apart. */
class CaptionSessionTag(val epoch: Long, val controller: CaptionController)
