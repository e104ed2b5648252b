package com.melrorio.xime.model

/** Where model downloads are fetched from: decided from the SIM and time zone, or chosen by the user. */
enum class DownloadRegion { AUTO, CHINA, OVERSEAS }
