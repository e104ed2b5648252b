/*
 * Records which main dictionaries, reverse dictionaries, presets, dependent schemas and grammar
 * models a schema refers to, and whether it needs the essay resource; equality, hashing and
 * toString cover all six fields.
 */
package com.melrorio.xime.settings;

import java.util.LinkedHashSet;

/** The resources a schema refers to. */
public final class SchemaRefs {
 /**
  * Each set keeps insertion order for toString, but two sets holding the same items compare equal
  * in any order.
  */
 public final LinkedHashSet mainDicts;
 public final LinkedHashSet reverseDicts;
 public final LinkedHashSet presets;
 public final boolean needsEssay;
 public final LinkedHashSet schemaDeps;
 public final LinkedHashSet grammarModels;
 public SchemaRefs(LinkedHashSet mainDicts, LinkedHashSet reverseDicts, LinkedHashSet presets, boolean needsEssay, LinkedHashSet schemaDeps, LinkedHashSet grammarModels) {
this.mainDicts = mainDicts;
this.reverseDicts = reverseDicts;
this.presets = presets;
this.needsEssay = needsEssay;
this.schemaDeps = schemaDeps;
this.grammarModels = grammarModels; }
 @Override
 public final boolean equals(Object o){
if ((this != o)) {
if (o instanceof SchemaRefs) {
SchemaRefs refs = (SchemaRefs) o;
if (this.mainDicts.equals(refs.mainDicts) && this.reverseDicts.equals(refs.reverseDicts)
&& this.presets.equals(refs.presets) && this.needsEssay == refs.needsEssay
&& this.schemaDeps.equals(refs.schemaDeps) && this.grammarModels.equals(refs.grammarModels)) {
return true;
} }
return false; }
return true;
 }
 @Override
 public final int hashCode(){
 // Folds the six fields into one hash by multiplying the running total by 31 before adding the
 // next field, so each field's position changes its weight in the result.
 int result = this.mainDicts.hashCode() * 31;
 result = (this.reverseDicts.hashCode() + result) * 31;
 result = (((this.presets.hashCode() + result) * 31) + Boolean.hashCode(this.needsEssay)) * 31;
 result = (this.schemaDeps.hashCode() + result) * 31;
 return this.grammarModels.hashCode() + result;
 }
 @Override
 public final String toString(){
 return "SchemaRefs(mainDicts=" + this.mainDicts + ", reverseDicts=" + this.reverseDicts + ", presets=" + this.presets
 + ", needsEssay=" + this.needsEssay + ", schemaDeps=" + this.schemaDeps + ", grammarModels=" + this.grammarModels + ")";
 }}
