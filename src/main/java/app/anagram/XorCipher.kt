/*
 * XORs every byte of the array in place with the mask.
 */
package app.anagram

import kotlin.experimental.xor

fun ByteArray.xor(mask: Byte) {
    for (i in 0 until size) {
        this[i] = (this[i] xor mask)
    }
}
