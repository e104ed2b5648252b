/*
 * Five deletion targets, from WAIT through DOCUMENT, carrying no extra data.
 */
package com.melrorio.xime.service;

public enum DeletionTarget {
    WAIT,
    COMPOSITION,
    ENGLISH,
    CANDIDATES,
    DOCUMENT;
}
