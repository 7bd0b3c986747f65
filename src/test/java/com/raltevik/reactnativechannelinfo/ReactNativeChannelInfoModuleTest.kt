/*
 * Checks getChannelId against APKs built on demand: writeApk zips one entry, may splice in a
 * signing block with the channel JSON, and points the app's sourceDir at the file. A set channel
 * resolves, while an empty channel or a missing block rejects with its own message.
 */
package com.raltevik.reactnativechannelinfo

import com.dalbera.RecordingPromise
import com.dalbera.startNativeModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactNativeChannelInfoModuleTest {

  /** Makes the app's APK a small ZIP, with an APK Signing Block holding [channelJson] unless null. */
  private fun writeApk(channelJson: String?) {
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use {
      it.putNextEntry(ZipEntry("AndroidManifest.xml"))
      it.write(ByteArray(8))
    }
    var apk = bytes.toByteArray()
    if (channelJson != null) {
      val value = channelJson.toByteArray()
      // blockSize counts everything after the leading size field: the pair length, ID and value
      // (12 plus the value), then the trailing size and magic (24). For example, the 20-byte
      // {"channel":"huawei"} gives 56, and the whole block is 64 bytes.
      val blockSize = 12L + value.size + 24
      val block = ByteBuffer.allocate(8 + blockSize.toInt()).order(ByteOrder.LITTLE_ENDIAN)
          .putLong(blockSize).putLong(4L + value.size).putInt(0x71777777).put(value)
          .putLong(blockSize).put("APK Sig Block 42".toByteArray()).array()
      val zip = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN)
      // With no ZIP comment, the EOCD record is the last 22 bytes and its central directory offset
      // sits 6 bytes from the end; inserting the block shifts that directory by block.size.
      val centralDirOffset = zip.getInt(apk.size - 6)
      zip.putInt(apk.size - 6, centralDirOffset + block.size)
      apk = apk.copyOfRange(0, centralDirOffset) + block + apk.copyOfRange(centralDirOffset, apk.size)
    }
    val file = File.createTempFile("app", ".apk").apply { writeBytes(apk) }
    RuntimeEnvironment.getApplication().applicationInfo.sourceDir = file.path
  }

  private fun channelId() =
      RecordingPromise().also {
        (startNativeModule(ReactNativeChannelInfoModule.NAME) as ReactNativeChannelInfoModule).getChannelId(it)
      }

  @Test
  fun channelIdIsTheStampedChannel() {
    writeApk("""{"channel":"huawei"}""")
    assertEquals("huawei", channelId().value)
  }

  @Test
  fun channelIdRejectsEmptyOrMissingChannel() {
    writeApk("""{"channel":""}""")
    assertEquals("channel_id is empty", channelId().message)
    writeApk(null)
    assertEquals("channelInfo is null", channelId().message)
  }
}
