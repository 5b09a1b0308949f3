package org.app.kotlinutil

private val EMPTY_ARRAY = arrayOf<Any?>()

private const val MAX_ARRAY_SIZE = Int.MAX_VALUE - 2

@JvmName("toArray")
fun toArray(collection: Collection<*>): kotlin.Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY

    val iter = collection.iterator()
    // A collection that reports a non-zero size but yields nothing still returns the shared empty
    // array.
    if (!iter.hasNext()) return EMPTY_ARRAY

    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iter.next()
        if (i < result.size) {
            // The iterator gave fewer elements than size reported, so the array is trimmed to the
            // count, e.g. 3 of 5 slots.
            if (!iter.hasNext()) return result.copyOf(i)
        } else {
            if (!iter.hasNext()) return result
            // The array grows to about 1.5 times its size, e.g. i=10 gives (31 ushr 1)=15. If
            // i*3+1 overflows, ushr keeps n non-negative. If n does not exceed i, the size is
            // pinned at MAX_ARRAY_SIZE, or OutOfMemoryError is thrown once i has already reached
            // it.
            var n = (i * 3 + 1) ushr 1
            if (n <= i) {
                if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                n = MAX_ARRAY_SIZE
            }
            result = result.copyOf(n)
        }
    }
}
@Suppress("UNCHECKED_CAST")
@JvmName("toArray")
fun toArray(collection: Collection<*>, array: kotlin.Array<Any?>?): kotlin.Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    val r = if (size == 0) {
        // When the input is empty, the first slot of the caller's array is nulled to mark the end.
        if (array.isNotEmpty()) array[0] = null
        array
    } else {
        val iter = collection.iterator()
        if (!iter.hasNext()) {
            if (array.isNotEmpty()) array[0] = null
            array
        } else {
            var result =
                if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as kotlin.Array<Any?>
            var i = 0
            while (true) {
                result[i++] = iter.next()
                if (i < result.size) {
                    if (!iter.hasNext()) {
                        if (result === array) {
                            // When the caller's array has spare room, a null after the last
                            // element marks the end.
                            array[i] = null
                            return array
                        }
                        return result.copyOf(i)
                    }
                } else {
                    if (!iter.hasNext()) {
                        return result
                    }
                    var n = (i * 3 + 1) ushr 1
                    if (n <= i) {
                        if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                        n = MAX_ARRAY_SIZE
                    }
                    result = result.copyOf(n)
                }
            }
        }
    }
    return r as kotlin.Array<Any?>
}

private fun Collection<*>.toArrayWith(
    empty: () -> Array<Any?>,
    array: (Int) -> Array<Any?>,
    copier: (Array<Any?>, Int) -> Array<Any?>
): Array<Any?> {
    val size = size
    if (size == 0) return empty.invoke()
    val iter = iterator()
    if (!iter.hasNext()) return empty.invoke()
    var result = array(size)
    var i = 0
    while (true) {
        result[i++] = iter.next()
        if (i < result.size) {
            if (!iter.hasNext()) return copier(result, i)
        } else {
            if (!iter.hasNext()) return result
            var n = (i * 3 + 1) ushr 1
            if (n <= i) {
                if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                n = MAX_ARRAY_SIZE
            }
            result = result.copyOf(n)
        }
    }
}
