/*
 * Holds the outcome of parsing a phrase import as two lists, the accepted entries and the skipped
 * ones, with equality, hashing and toString built from both lists.
 */
package com.melrorio.xime.settings;

import java.util.ArrayList;

/** Parse result: accepted [entries] and [skipped] ones. */
public final class PhraseImport$Result {
 public final ArrayList entries;
 public final ArrayList skipped;
 public PhraseImport$Result(ArrayList entries, ArrayList skipped) {
this.entries = entries;
this.skipped = skipped; }
 @Override
 public final boolean equals(Object o){
// Equal to itself, or to another Result whose entries and skipped lists both match element by
// element; any other object is unequal.
if ((this != o)) {
if (o instanceof PhraseImport$Result) {
PhraseImport$Result info = (PhraseImport$Result) o;
if (this.entries.equals(info.entries) && this.skipped.equals(info.skipped)) {
return true;
} }
return false; }
return true;
 }
 @Override
 public final int hashCode(){
 return (this.entries.hashCode() * 31) + this.skipped.hashCode();
 }
 @Override
 public final String toString(){ return "Result(entries=" + this.entries + ", skipped=" + this.skipped + ")"; }}
