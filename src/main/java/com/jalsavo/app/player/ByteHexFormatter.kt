/*
 * Formats one byte as two lowercase hex digits, unsigned, so a byte of -1 becomes "ff".
 */
package com.jalsavo.app.player

private object ByteHexFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        return String.format("%02x", byte.toInt() and 0xff)
    }
}
