/*
 * Turns print-command text into raw bytes, and compresses or decompresses zlib data.
 * decompressPrintCmd picks a decoding by an integer type, decompressPrintCmdList concatenates the
 * decoded pieces of a list, and inflaterByte reverses deflaterByte.
 */
package com.priberix.partner.framework.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

object BytesUtils {

    /**
     * For example, " 1, -2,3, " trims to "1, -2,3,", splits to ["1"," -2","3",""], drops the empty
     * piece and gives bytes [1,-2,3]. A value outside -128..127, such as "200", makes toByte throw
     * NumberFormatException.
     */
    fun commaSplitStringToBytes(text: String): ByteArray {
        return text.trim().split(",")
            .filter { it.isNotEmpty() }
            .map { it.trim().toByte() }
            .toByteArray()
    }

    /**
     * 根据打印命令解压方式解压打印命令
     */
    fun decompressPrintCmd(text: String, decompressionType: Int): ByteArray {
        // 1 means Base64 then zlib inflate, 2 means comma-separated decimal bytes, 3 means plain
        // Base64, and any other value returns the text's UTF-8 bytes unchanged.
        return when (decompressionType) {
            1 -> {
                val cmdZipBytes = Base64.decode(text, Base64.NO_WRAP)
                val decompressBytes = inflaterByte(cmdZipBytes)
                decompressBytes
            }
            2 -> {
                commaSplitStringToBytes(text)
            }
            3 -> {
                Base64.decode(text, Base64.NO_WRAP)
            }
            else -> {
                text.toByteArray()
            }
        }
    }

    /**
     * 合并并解压打印命令
     */
    fun decompressPrintCmdList(textList: List<String>, decompressionType: Int): ByteArray {
        // The 100 KiB value is only the starting capacity; the stream grows as pieces are written.
        val bos = ByteArrayOutputStream(1024 * 100)
        textList.forEach {
            // Each piece is decoded on its own, so with type 1 every list element must be a
            // complete Base64-encoded zlib stream.
            bos.write(decompressPrintCmd(it, decompressionType))
        }
        val decompressBytes = bos.toByteArray()
        return decompressBytes
    }


    /**
     * Produces a zlib-wrapped stream at the default level, which is the format inflaterByte reads
     * back.
     */
    fun deflaterByte(input: ByteArray): ByteArray {
        val baos = ByteArrayOutputStream()
        val compresser = Deflater()
        compresser.setLevel(Deflater.DEFAULT_COMPRESSION)
        compresser.setInput(input)
        // finish marks the input as complete, so the loop below drains all output and finished()
        // eventually becomes true.
        compresser.finish()
        val buf = ByteArray(1024 * 8)
        while (!compresser.finished()) {
            val i = compresser.deflate(buf)
            baos.write(buf, 0, i)
        }
        val output = baos.toByteArray()
        baos.closeQuietly()
        return output
    }

    fun inflaterByte(input: ByteArray): ByteArray {
        val baos = ByteArrayOutputStream()
        val decompresser = Inflater()
        decompresser.setInput(input)
        val buf = ByteArray(1024 * 8)
        // Loops until the end of the zlib stream; input truncated before that end, or needing a
        // preset dictionary, throws DataFormatException.
        while (!decompresser.finished()) {
            val i = decompresser.inflate(buf)
            if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                decompresser.end()
                throw DataFormatException("Incomplete zlib data")
            }
            baos.write(buf, 0, i)
        }
        val output = baos.toByteArray()
        baos.closeQuietly()
        return output
    }

}
