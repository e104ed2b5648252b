package com.melrorio.xime.ui.menubar
