package com.melrorio.xime.ui.settings;

/**
 * Base type with no members. Message and Share extend it.
 */
public abstract class TrainingEvent {}
