/*
 * Runs QualaVoModule methods on a module taken from a freshly started MainActivity and asserts on
 * how each promise settles. ShadowGpu fixes the GL strings that getGPUInfo reads, and ShadowNoEgl,
 * enabled for one test, makes EGL setup fail. The baseband and kernel tests first write the files
 * named by the GETPROP_FILE and UNAME_FILE environment variables.
 */
package com.qualavo

import android.opengl.EGL14
import android.opengl.GLES20
import com.dalbera.RecordingPromise
import com.dalbera.startNativeModule
import com.facebook.react.bridge.Promise
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [QualaVoModuleTest.ShadowGpu::class])
class QualaVoModuleTest {

  /** The GPU stand-in: answers the GL strings that a test chooses. */
  @Implements(GLES20::class)
  class ShadowGpu : ShadowGLES20() {
    companion object {
      @JvmStatic
      @Implementation
      fun glGetString(name: Int): String? =
          mapOf(GLES20.GL_VENDOR to "Qualcomm", GLES20.GL_RENDERER to "Adreno 640", GLES20.GL_VERSION to "OpenGL ES 3.2")[name]
    }
  }

  /** An EGL without a driver, in place of Robolectric's own: every call fails. */
  @Implements(EGL14::class) class ShadowNoEgl

  /**
   * Each call starts a new activity, so it works on a new module and settles a new
   * RecordingPromise.
   */
  private fun call(method: (QualaVoModule, Promise) -> Unit) =
      RecordingPromise().also { method(startNativeModule(QualaVoModule.NAME) as QualaVoModule, it) }

  private fun baseband(properties: String): Any? {
    File(System.getenv("GETPROP_FILE")).writeText(properties)
    return call(QualaVoModule::getBasebandVersion).value
  }

  @Test
  fun basebandVersionComesFromGetprop() {
    assertEquals("M8998_1.0", baseband("gsm.version.baseband=M8998_1.0\nro.baseband=msm\n"))
  }

  @Test
  fun basebandVersionSkipsUnknownThenResolvesEmpty() {
    // The value unknown is passed over for the next property, and input with no baseband entry
    // resolves an empty string rather than rejecting.
    assertEquals("msm", baseband("gsm.version.baseband=unknown\nro.baseband=msm\n"))
    assertEquals("", baseband(""))
  }

  @Test
  fun gpuInfoResolvesGlStrings() {
    assertEquals(
        mapOf("vendor" to "Qualcomm", "renderer" to "Adreno 640", "version" to "OpenGL ES 3.2"),
        call(QualaVoModule::getGPUInfo).value)
  }

  @Test
  @Config(shadows = [ShadowNoEgl::class])
  fun gpuInfoRejectsWhenEglFails() {
    // This passes only if the module turns the exception from EGL setup into a rejection with this
    // code.
    assertEquals("E_GPU_INFO_ERROR", call(QualaVoModule::getGPUInfo).code)
  }

  @Test
  fun kernelVersionIsUnameRelease() {
    val uname = ProcessBuilder("uname", "-r").start().inputStream.bufferedReader().readLine().trim()
    assertEquals(uname, call(QualaVoModule::getKernelVersion).value)
    val release = File(System.getenv("UNAME_FILE"))
    try {
      release.writeText("4.19.113-perf+\n")
      // The trailing newline written to the file is absent from the resolved value.
      assertEquals("4.19.113-perf+", call(QualaVoModule::getKernelVersion).value)
    } finally {
      // Deleting the file returns to the state in which the first assertion held.
      release.delete()
    }
  }

  @Test
  fun seLinuxModeComesFromGetenforce() {
    assertEquals("Disabled", call(QualaVoModule::getSELinux).value)
  }

  @Test
  fun deviceIsRootedWhereSuIsFound() {
    assertEquals(true, call(QualaVoModule::isDeviceRooted).value)
  }
}
