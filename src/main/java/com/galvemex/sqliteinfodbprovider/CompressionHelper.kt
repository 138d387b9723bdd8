/*
 * Turns a stored item blob back into text. The blob starts with a one-byte format tag, where 3
 * means gzip, followed by a gzip stream of UTF-8 text. decompressUtf8Text first has
 * assertGzippedText check the tag and the gzip magic bytes. It then inflates everything after the
 * tag, joins the lines with "\n" and drops a leading byte order mark.
 */
package com.galvemex.sqliteinfodbprovider

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream

const val ChinookFormatHeaderSize = 1
const val ChinookFormatHeaderGZip = 3

const val UTF8_BOM = "\uFEFF"

@Suppress("NestedBlockDepth")
@Throws(IOException::class)
fun decompressUtf8Text(bytes: ByteArray): String {
    assertGzippedText(bytes)

    // Offset 1 and length size-1 skip the tag byte, so GZIPInputStream sees the gzip magic as its
    // first bytes.
    ByteArrayInputStream(bytes, ChinookFormatHeaderSize, bytes.size - ChinookFormatHeaderSize).use {
        GZIPInputStream(it).use { compressedBlob ->
            BufferedReader(InputStreamReader(compressedBlob, StandardCharsets.UTF_8)).use { bufferedReader ->
                return removeUtf8bom(bufferedReader.lineSequence().joinToString("\n"))
            }
        }
    }
}

private fun assertGzippedText(bytes: ByteArray) {
    if (bytes.size < ChinookFormatHeaderSize || bytes[0] != ChinookFormatHeaderGZip.toByte()) {
        throw Error("The returned item blob data does not match the Chinook header for GZip")
    }
    // The two bytes after the tag must match GZIP_MAGIC low byte first, then high byte. The size
    // check guarantees index 2 exists before it is read.
    if (bytes.size < ChinookFormatHeaderSize + 2 || bytes[1] != GZIPInputStream.GZIP_MAGIC.toByte() || bytes[2] != (GZIPInputStream.GZIP_MAGIC shr Byte.SIZE_BITS).toByte()) {
        throw Error("The returned item blob data does not provide the GZip magic number in the header")
    }
}

private fun removeUtf8bom(text: String): String =
    if (text.startsWith(UTF8_BOM)) {
        text.substring(1)
    } else {
        text
    }
