package com.melrorio.xime.settings

/** A symbol on the side column of the nine-key and stroke keyboards: the text it types. */
typealias SideSymbol = String
