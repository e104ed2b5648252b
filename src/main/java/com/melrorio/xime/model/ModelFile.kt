/*
 * Describes a downloadable file by name, URL, SHA-256 hash, byte size and mirror list, with
 * shorter constructors delegating to the primary one.
 */
package com.melrorio.xime.model

data class ModelFile(val name: String, val downloadUrl: String, val sha256: String, val sizeBytes: Long, val mirrors: List<String>) {
  /**
   * Omitting mirrors gives an empty list.
   */
  constructor(name: String, downloadUrl: String, sha256: String, sizeBytes: Long): this(name, downloadUrl, sha256, sizeBytes, emptyList())

  /** The catalog's form, with the size first. */
  constructor(sizeBytes: Long, name: String, downloadUrl: String, sha256: String, mirrors: List<String>): this(name, downloadUrl, sha256, sizeBytes, mirrors)
}
