package com.melrorio.xime.ui.keyboard
