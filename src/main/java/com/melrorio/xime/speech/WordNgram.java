/*
 * Reads a bigram language model directly from a ByteBuffer using absolute reads only. An 8-byte
 * magic selects either a compact layout (16-bit fixed-point scores, 3-byte keys) or a full layout
 * (float scores, int keys), and the header supplies each table's byte offset. id hashes a word to
 * its index. bigram combines per-word records, each word's sorted successor list and backoff
 * weights to score a word pair. triBegin and value read further tables through the same offsets.
 */
package com.melrorio.xime.speech;

import java.nio.ByteBuffer;

import kotlin.text.Charsets;


public final class WordNgram {
    public final ByteBuffer map;
    public final boolean compact;
    public final int shift;
    public final double unseenLower;
    public final double unseenMl;
    /**
     * Slot count of the word hash table; it must be a power of two so that a mask can replace
     * modulo.
     */
    public final long capacity;
    public final int hashOffset, wordOffset, beginOffset, nextOffset, logpOffset, backoffOffset;
    public final int triLoOffset;
    public final int triNextOffset;
    public final int triLogpOffset;
    public final int triBeginOffset;
    public final int triBaseOffset;
    public WordNgram(ByteBuffer map) {
        this.map = map;
        byte[] version = new byte[8];
        for (int i = 0; i < 8; i++) {
            version[i] = (byte) map.get(i);
        }
        String ver = new String(version, Charsets.US_ASCII);
        this.compact = ver.equals("CYT9NGR3");
        if (!compact && !ver.equals("CYT9NGR2")){
            throw new IllegalArgumentException("不是九键词组模型");
        }

        int order = map.getInt(8);
        // The header order must be 3 for the compact format and 2 for the full one.
        if (order!=1+(compact?2:1)) {
            throw new IllegalArgumentException("九键词组模型版本不对");
        }

        map.getInt(12);
        this.capacity = map.getLong(40);
        // the hash table size must be a power of two
        if (capacity <= 0 || (capacity & (capacity - 1)) != 0) {
            throw new IllegalArgumentException("九键词组模型损坏");
        }

        this.unseenLower = map.getFloat(48);
        this.unseenMl = map.getFloat(52);
        // table offsets are stored in the header as 8-byte values
        if (compact) {
            this.shift = map.getInt(56);
            // The compact header keeps shift at 56, so each table offset sits 8 bytes later than
            // in the full header.
            this.hashOffset = offsetOf(this, 64);
            this.wordOffset = offsetOf(this, 72);
            this.beginOffset = offsetOf(this, 80);
            this.nextOffset = offsetOf(this, 88);
            this.logpOffset = offsetOf(this, 96);
            this.backoffOffset = offsetOf(this, 104);
            this.triBaseOffset = offsetOf(this, 112);
            this.triLoOffset = offsetOf(this, 120);
            this.triNextOffset = offsetOf(this, 128);
            this.triLogpOffset = offsetOf(this, 136);
            this.triBeginOffset = 0;
        } else {
            this.shift = 0;
            this.hashOffset = offsetOf(this, 56);
            this.wordOffset = offsetOf(this, 64);
            this.beginOffset = offsetOf(this, 72);
            this.nextOffset = offsetOf(this, 80);
            this.logpOffset = offsetOf(this, 88);
            this.backoffOffset = offsetOf(this, 96);
            this.triBeginOffset = offsetOf(this, 104);
            this.triNextOffset = offsetOf(this, 112);
            this.triLogpOffset = offsetOf(this, 120);
            this.triLoOffset = 0;
            this.triBaseOffset = 0;
        }
    }

    public static final int offsetOf(WordNgram wordNgram, int p) {
        ByteBuffer m = wordNgram.map;
        long offset = m.getLong(p);
        // Out-of-range offsets mean a damaged model.
        if (0 > offset || offset > m.capacity() ) {
            throw new IllegalArgumentException("九键词组模型损坏");
        }
        return (int)offset;
    }

    public final double bigram(int f, int n) {
        // A negative first id means an unknown word: the result is unseenLower if the second word
        // is unknown too, otherwise the second word's unigram score.
        if (f<0) return n<0 ? this.unseenLower : this.entry(n, 0);
        if (n>=0) {
            // begin[f] and begin[f+1] bound f's successors in the next table; a hit returns the
            // pair's score from the parallel logp table.
            int offset=this.beginOffset+ f*4;
            int begin=this.map.getInt(offset);
            int end=this.map.getInt(offset+4);
            int i=this.find(this.nextOffset, begin,end,n);
            if (i>=0) return value(this.logpOffset,i);
        }
        // Without a hit, backs off: f's weight from part 2, plus n's unigram score or unseenLower
        // for an unknown n.
        double bo=this.entry(f, 2);
        return bo+(n>=0 ? this.entry(n, 0):this.unseenLower);
    }

    public final double entry(int idx, int part) {
        // In compact mode a record is three shorts scaled by 1/1024, so a stored -2048 reads as
        // -2.0; otherwise it is floats in a 16-byte record.
        return this.compact ? this.map.getShort(this.wordOffset+6* idx +2*part)/1024.0:
                this.map.getFloat(this.wordOffset+16* idx +4*part);
    }

    // binary search for key in [begin, end); entries are 3-byte little-endian in compact mode
    public final int find(int base, int begin, int end, int key) {
        // Returns the absolute index m, not one relative to begin, so callers can index parallel
        // tables with it; returns -1 when the key is absent.
        int l=begin, h=end- 1;
        while(l<=h) {
            int m=(l+h)>>>1, v=this.compact ?this.map.get(base+3* m)&255 | (this.map.get(base+3* m+1)&255)<<8 | (this.map.get(base+3* m+2)&255)<<16:
                    this.map.getInt(base+4* m);
            if (v<key) l=m+1;
            else if (v>key) h=m-1;
            else return m;
        }
        return -1;
    }

    // FNV-1a hash lookup with linear probing
    public final int id(String word) {
        // Uses the 64-bit FNV-1a basis and prime; a hash of 0 becomes 1 because 0 marks an empty
        // slot.
        long h=-3750763034362895579L;
        byte [] wordByte = word.getBytes(Charsets.UTF_8);
        for (byte b:wordByte) {
            h=(h^(b&255))*1099511628211L;
        }
        if (h==0) h=1;

        long mask=this.capacity-1, slot=h & mask;
        while(true) {
            if (this.compact) {
                long v=this.map.getLong(this.hashOffset+8*(int)slot);
                if (v==0) return -1;
                // A compact slot holds the top 40 hash bits above a 24-bit id+1, so a match masks
                // the low bits and subtracts one; probing continues until a match or an empty
                // slot.
                if (v>>>24==h>>>24) return (int)((v&16777215)-1);
            } else {
                int p=this.hashOffset+16*(int)slot;
                long v=this.map.getLong(p);
                // A full slot is 16 bytes: the whole hash, then the int id at offset 8.
                if (v==h) return this.map.getInt(p+8);
                if (v==0) return -1;
            }
            slot=(slot+1)&mask;
        }
    }

    public final int triBegin(int f) {
        // In compact mode, a 32-bit base per block of 2^shift entries is added to an unsigned
        // 16-bit offset per entry; with shift 8, f = 300 reads base[1] + lo[300].
        return this.compact ?this.map.getInt(this.triBaseOffset+4*(f>>>this.shift))+(this.map.getShort(this.triLoOffset+2*f)&65535):
                this.map.getInt(this.triBeginOffset+4*f);
    }

    public final double value(int base, int i) {
        // Uses the same scaling as entry, over a flat score table.
        return this.compact ?this.map.getShort(base+2*i)/1024.0: this.map.getFloat(base+4*i);
    }
}
