/*
 * Carries the outcome of an uninstall: whether it succeeded, how many files were deleted, whether
 * a manifest existed, and a message. Equality, hashing and toString cover all four fields.
 */
package com.melrorio.xime.settings;

/**
 * Outcome of an uninstall attempt.
 */
public final class UninstallResult {
 public final boolean success;
 public final int deletedFiles;
 public final boolean manifestExisted;
 public final String message;
 // Bit 2 of defaults leaves deletedFiles at 0; bit 4 sets manifestExisted.
 public UninstallResult(String message, int deletedFiles, int defaults, boolean success) {
// Example: deletedFiles 5 with defaults 6 (bits 2 and 4 set) stores 0 files and manifestExisted
// true, while defaults 0 keeps 5 files and manifestExisted false.
int files = (defaults & 2) != 0 ? 0 : deletedFiles;
boolean existed = (defaults & 4) != 0;
this.success = success;
this.deletedFiles = files;
this.manifestExisted = existed;
this.message = message; }
 @Override
 public final boolean equals(Object o){
if ((this != o)) {
if (o instanceof UninstallResult) {
UninstallResult result = (UninstallResult) o;
if (this.success == result.success && this.deletedFiles == result.deletedFiles
&& this.manifestExisted == result.manifestExisted && this.message.equals(result.message)) {
return true;
} }
return false; }
return true;
 }
 @Override
 public final int hashCode(){
 // Combines the same four fields that equals compares, in declaration order with the multiplier
 // 31, so equal results give equal hashes.
 int result = Boolean.hashCode(this.success) * 31;
 result = (Integer.hashCode(this.deletedFiles) + result) * 31;
 result = (result + Boolean.hashCode(this.manifestExisted)) * 31;
 return this.message.hashCode() + result;
 }
 @Override
 public final String toString(){
 return "UninstallResult(success=" + this.success + ", deletedFiles=" + this.deletedFiles + ", manifestExisted="
 + this.manifestExisted + ", message=" + this.message + ")";
 }}
