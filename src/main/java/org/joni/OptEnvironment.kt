package org.joni

class OptEnvironment {
    @JvmField
    var enc: Cloneable? = null
    @JvmField
    var mmd: Any? = null
    @JvmField
    var options: Int = 0
    @JvmField
    var caseFoldFlag: Int = 0
    @JvmField
    var scanEnv: Any? = null

    constructor() {
        mmd = MinMaxLen()
    }

    /**
     * Heap-mode constructor: mmd holds keys by heap position, enc maps position to handle, and
     * scanEnv maps handle to position while chaining free handles, each slot i starting at i+1; i
     * must be at least 1, or doubling keeps size zero.
     */
    constructor(i: Int) {
        mmd = LongArray(i)
        enc = IntArray(i)
        scanEnv = IntArray(i) { it + 1 }
    }

    /* Inserts a value into the indexed min-heap and returns its handle. */
    fun add(len: Long): Int {
        // Key and handle arrays double together so they stay equal in length.
        if (options + 1 > (mmd as LongArray).size) {
            val newSize = 2 * (mmd as LongArray).size
            val tmp = LongArray(newSize)
            (mmd as LongArray).copyInto(tmp, 0, 0, (mmd as LongArray).size)
            mmd = tmp

            val tmp2 = IntArray(newSize)
            (enc as IntArray).copyInto(tmp2, 0, 0, (enc as IntArray).size)
            enc = tmp2
        }

        val t = options++
        if (caseFoldFlag >= (scanEnv as IntArray).size) {
            val newSize = 2 * (scanEnv as IntArray).size
            val tmp = IntArray(newSize)
            for (i in 0..newSize - 1)
                tmp[i] = i + 1
            (scanEnv as IntArray).copyInto(tmp, 0, 0, (scanEnv as IntArray).size)
            scanEnv = tmp
        }
        // Pops a handle: head 0 with scanEnv[0]=1 gives k=0 and new head 1.
        val k = caseFoldFlag
        caseFoldFlag = (scanEnv as IntArray)[caseFoldFlag]
        (mmd as LongArray)[t] = len
        (enc as IntArray)[t] = k
        (scanEnv as IntArray)[k] = t
        var i = t
        while (i > 0) {
            // Parent of i is (i+1)/2-1, e.g. 4 gives 1.
            val j = (i + 1 shr 1) - 1
            if ((mmd as LongArray)[j] <= len) {
                break
            }
            swap(j, i)
            i = j
        }
        return k
    }

    fun swap(i: Int, j: Int) {
        val tmp = (mmd as LongArray)[i]
        (mmd as LongArray)[i] = (mmd as LongArray)[j]
        (mmd as LongArray)[j] = tmp
        val tmp2 = (enc as IntArray)[i]
        (enc as IntArray)[i] = (enc as IntArray)[j]
        (enc as IntArray)[j] = tmp2
        (scanEnv as IntArray)[(enc as IntArray)[i]] = i
        (scanEnv as IntArray)[(enc as IntArray)[j]] = j
    }
}
