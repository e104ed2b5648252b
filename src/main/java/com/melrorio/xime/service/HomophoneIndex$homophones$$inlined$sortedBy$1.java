/*
 * Comparator for integer keys that reads each key's readings and stored score from two HashMaps
 * kept in the observer's connectivityManager and networkCallback fields. compare scores both
 * arguments the same way, using the toned and syllable sets captured at construction, and compares
 * the two long scores, so a lower score sorts earlier. Nothing is written during a comparison.
 */
package com.melrorio.xime.service;

import coil.network.RealNetworkObserver;

import java.text.Normalizer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders keys by ascending score: the stored value (3500 when missing), tripled when none of
 * the key's readings is toned and multiplied by ten when its first reading, stripped of tone
 * marks, is not in the syllable set.
 */
public final class HomophoneIndex$homophones$$inlined$sortedBy$1 implements Comparator {
    public final RealNetworkObserver this$0;
    public final Set $toned$inlined;
    public final Set $syllables$inlined;

    public HomophoneIndex$homophones$$inlined$sortedBy$1(RealNetworkObserver observer, Set toned, Set syllables) {
        this.this$0 = observer;
        this.$toned$inlined = toned;
        this.$syllables$inlined = syllables;
    }

    public final int compare(Object first, Object second) {
        // Keys may arrive as any Number but are looked up as autoboxed Integers, so the maps only
        // match Integer keys.
        int firstKey = ((Number) first).intValue();
        HashMap readingsByKey = (HashMap) this.this$0.connectivityManager;
        HashMap scoresByKey = (HashMap) this.this$0.networkCallback;
        List readings = (List) readingsByKey.get(firstKey);
        // A key with no readings entry is treated as an empty list: neither toned nor valid, so
        // its base score is multiplied by 30.
        if(readings == null) {
            readings = EmptyList.INSTANCE;
        }

        Set toned = this.$toned$inlined;
        boolean firstToned = false;
        if(!readings.isEmpty()) {
            Iterator iterator = readings.iterator();

            while(iterator.hasNext()) {
                if(toned.contains((String)iterator.next())) {
                    firstToned = true;
                    break;
                }
            }
        }

        boolean firstValid = false;
        // Only the first reading is checked against the syllable set; later readings count only
        // for the toned test.
        String reading = (String)CollectionsKt.firstOrNull(readings);
        if(reading != null) {
            // NFD splits a marked letter into base plus combining marks, e.g. ǘ becomes u, U+0308,
            // U+0301; the loop then drops U+0301 but keeps U+0308.
            reading = Normalizer.normalize(reading, Normalizer.Form.NFD);
            StringBuilder builder = new StringBuilder();

            for(int index = 0, length = reading.length(); index < length; ++index) {
                char current = reading.charAt(index);
                // drop combining tone marks U+0300..U+0304 and U+030C
                if(('\u0300' > current || current >= '\u0305') && current != '\u030c') {
                    builder.append(current);
                }
            }

            // NFC recomposes what is left, so that example comes back as ü and matches only if the
            // set stores the composed form; Locale.ROOT below keeps lowercasing independent of
            // device locale.
            reading = Normalizer.normalize(builder.toString(), Normalizer.Form.NFC);
            reading = reading.toLowerCase(Locale.ROOT);
            firstValid = this.$syllables$inlined.contains(reading);
        }

        Integer firstStored = (Integer)scoresByKey.get(firstKey);
        long firstBase;
        if(firstStored != null) {
            firstBase = firstStored.intValue();
        } else {
            firstBase = 3500;
        }

        // Arithmetic is in long: a stored 100 with no toned reading and an unknown first reading
        // scores 100*3*10 = 3000, still below an unscored toned valid key at 3500.
        Long firstScore = firstBase * (firstToned ? 1 : 3) * (firstValid ? 1 : 10);

        // The second key goes through identical steps, so any change to scoring must be made in
        // both halves or the order stops being consistent.
        int secondKey = ((Number) second).intValue();
        readings = (List)readingsByKey.get(secondKey);
        if(readings == null) {
            readings = EmptyList.INSTANCE;
        }

        boolean secondToned = false;
        if(!readings.isEmpty()) {
            Iterator iterator = readings.iterator();

            while(iterator.hasNext()) {
                if(toned.contains((String)iterator.next())) {
                    secondToned = true;
                    break;
                }
            }
        }

        boolean secondValid = false;
        reading = (String)CollectionsKt.firstOrNull(readings);
        if(reading != null) {
            reading = Normalizer.normalize(reading, Normalizer.Form.NFD);
            StringBuilder builder = new StringBuilder();

            for(int index = 0, length = reading.length(); index < length; ++index) {
                char current = reading.charAt(index);
                if(('\u0300' > current || current >= '\u0305') && current != '\u030c') {
                    builder.append(current);
                }
            }

            reading = Normalizer.normalize(builder.toString(), Normalizer.Form.NFC);
            reading = reading.toLowerCase(Locale.ROOT);
            secondValid = this.$syllables$inlined.contains(reading);
        }

        Integer secondStored = (Integer)scoresByKey.get(secondKey);
        long secondBase;
        if(secondStored != null) {
            secondBase = secondStored.intValue();
        } else {
            secondBase = 3500;
        }

        // compareValues is negative when the first score is lower and zero on ties, leaving
        // equal-scored keys to the sort's own tie handling.
        return ComparisonsKt.compareValues(firstScore, secondBase * (secondToned ? 1 : 3) * (secondValid ? 1 : 10));
    }
}
