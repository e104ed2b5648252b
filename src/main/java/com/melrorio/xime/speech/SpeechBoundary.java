package com.melrorio.xime.speech;

/** What ended an attempt: a pause, the length limit, or a real stop. */
public enum SpeechBoundary { PAUSE, LIMIT, STOP }
