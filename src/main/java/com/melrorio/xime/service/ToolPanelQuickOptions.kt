package com.melrorio.xime.service
