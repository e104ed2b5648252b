/*
 * Holds a package name and the elapsed-realtime stamp that VoicePillResume checks.
 */
package com.melrorio.xime.service

data class VoicePillResumeMark(val packageName: String, val atMs: Long)
