// Replacement for Walle's channel reader, which no registry here serves: reads the channel that is
// stamped into the APK Signing Block as the ID-value pair 0x71777777, a UTF-8 JSON object.
package com.meituan.android.walle

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

class ChannelInfo(val channel: String?)

object WalleChannelReader {
  private const val CHANNEL_PAIR_ID = 0x71777777
  private const val EOCD_SIGNATURE = 0x06054b50
  private const val EOCD_SIZE = 22
  private const val BLOCK_MAGIC = "APK Sig Block 42"

  /** Returns the APK's channel info, or null when the file, the signing block or the pair is missing. */
  @JvmStatic
  fun getChannelInfo(context: Context): ChannelInfo? {
    val apk = File(context.applicationInfo?.sourceDir ?: return null)
    if (!apk.isFile) return null
    val json = RandomAccessFile(apk, "r").use { readChannelPair(it) } ?: return null
    return ChannelInfo(JSONObject(json).optString("channel", null))
  }

  private fun read(file: RandomAccessFile, position: Long, size: Int): ByteBuffer {
    val buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
    file.seek(position)
    file.readFully(buffer.array())
    return buffer
  }

  private fun readChannelPair(file: RandomAccessFile): String? {
    // The end of central directory record closes the ZIP, after a comment of up to 64 KiB.
    val tailSize = minOf(file.length(), EOCD_SIZE + 0xFFFFL).toInt()
    val tail = read(file, file.length() - tailSize, tailSize)
    val eocd = (tailSize - EOCD_SIZE downTo 0).firstOrNull { tail.getInt(it) == EOCD_SIGNATURE } ?: return null
    val centralDirOffset = tail.getInt(eocd + 16).toLong() and 0xFFFFFFFFL
    // The signing block ends just before the central directory with its size and magic.
    if (centralDirOffset < 32) return null
    val footer = read(file, centralDirOffset - 24, 24)
    if (String(footer.array(), 8, 16, Charsets.US_ASCII) != BLOCK_MAGIC) return null
    val blockSize = footer.getLong(0)
    if (blockSize < 24 || blockSize > centralDirOffset - 8) return null
    val pairs = read(file, centralDirOffset - blockSize, (blockSize - 24).toInt())
    while (pairs.remaining() >= 12) {
      val valueSize = pairs.long - 4
      val id = pairs.int
      if (valueSize < 0 || valueSize > pairs.remaining()) return null
      if (id == CHANNEL_PAIR_ID) return String(pairs.array(), pairs.position(), valueSize.toInt(), Charsets.UTF_8)
      pairs.position(pairs.position() + valueSize.toInt())
    }
    return null
  }
}
