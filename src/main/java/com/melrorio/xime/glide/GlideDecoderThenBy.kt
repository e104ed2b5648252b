package com.melrorio.xime.glide
