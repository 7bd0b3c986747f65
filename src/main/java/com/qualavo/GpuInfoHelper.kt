/*
 * Brings up EGL on the default display just long enough to read the GPU's GL strings and resolve
 * the promise with them as a map. It initializes the display, picks a config that allows ES 2
 * contexts and pbuffer surfaces, and creates a context and a 1x1 pbuffer from that config. It then
 * makes both current on the calling thread, which glGetString needs. Nested finally blocks undo
 * these steps in reverse, so a throw after initialization still frees whatever already exists.
 */
package com.qualavo

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise

/**
 * Reads the GPU's vendor, renderer and version from an OpenGL ES 2 context current on a 1x1
 * offscreen pbuffer. Throws when EGL fails, so the caller rejects.
 */
object GpuInfoHelper {

  fun getGpuInfo(context: Context, promise: Promise) {
    val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    if (display == EGL14.EGL_NO_DISPLAY) {
      throw IllegalStateException("eglGetDisplay failed")
    }
    val version = IntArray(2)
    // The major and minor versions land in slots 0 and 1 of the same array.
    if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
      throw IllegalStateException("eglInitialize failed: ${EGL14.eglGetError()}")
    }
    try {
      val configs = arrayOfNulls<EGLConfig>(1)
      val configCount = IntArray(1)
      val configAttributes = intArrayOf(
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
        EGL14.EGL_NONE
      )
      // A successful call can still match no config, so configCount is checked as well.
      if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] == 0) {
        throw IllegalStateException("eglChooseConfig failed: ${EGL14.eglGetError()}")
      }
      val eglContext = EGL14.eglCreateContext(
        display, configs[0], EGL14.EGL_NO_CONTEXT,
        intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
      )
      if (eglContext == EGL14.EGL_NO_CONTEXT) {
        throw IllegalStateException("eglCreateContext failed: ${EGL14.eglGetError()}")
      }
      val surface = EGL14.eglCreatePbufferSurface(
        display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
      )
      // The surface check sits inside this try so that a failed pbuffer still destroys the
      // context.
      try {
        if (surface == EGL14.EGL_NO_SURFACE || !EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
          throw IllegalStateException("eglMakeCurrent failed: ${EGL14.eglGetError()}")
        }
        val info = Arguments.createMap()
        info.putString("vendor", GLES20.glGetString(GLES20.GL_VENDOR))
        info.putString("renderer", GLES20.glGetString(GLES20.GL_RENDERER))
        info.putString("version", GLES20.glGetString(GLES20.GL_VERSION))
        // Releases the context from the thread before the finally block destroys it.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        promise.resolve(info)
      } finally {
        if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, eglContext)
      }
    } finally {
      EGL14.eglTerminate(display)
    }
  }
}
