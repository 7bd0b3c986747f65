package com.qualavo

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * A React Native module that reports baseband, GPU, kernel, SELinux and root status, and always
 * settles each promise it receives.
 */
class QualaVoModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  // Helper method to check if root is available
  private fun isRootAvailable(): Boolean {
    val paths = arrayOf(
      "/system/bin/su",
      "/system/xbin/su",
      "/sbin/su",
      "/system/su",
      "/system/bin/.ext/.su",
      "/system/usr/we-need-root/su-backup",
      "/system/app/Superuser.apk",
      "/system/app/Kinguser.apk",
      "/data/local/bin/su",
      "/data/local/xbin/su",
      "/data/local/su",
      "/system/sbin/su",
      "/vendor/bin/su",
      "/su/bin/su"
    )
    
    // Check if any of these paths exist
    try {
      for (path in paths) {
        try {
          val file = File(path)
          // A file only counts when it both exists and is executable.
          if (file.exists() && file.canExecute()) {
            return true
          }
        } catch (e: SecurityException) {
          // Ignore security exceptions and continue checking
        }
      }
    } catch (e: Exception) {
      // Ignore and continue checking other indicators
    }
    
    // Try to execute 'which su' command
    var process: Process? = null
    try {
      val commands = arrayOf(
        arrayOf("/system/xbin/which", "su"),
        arrayOf("which", "su")
      )
      
      for (command in commands) {
        try {
          process = Runtime.getRuntime().exec(command)
          val timeout = 2L // seconds
          try {
            // waitFor with a timeout returns false if the process is still running, so that
            // command is dropped and the next one is tried.
            if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
              process.destroy()
              continue
            }
          } catch (e: NoSuchMethodError) {
            // Fall back to older API if waitFor with timeout is not available
            if (process.waitFor() != 0) {
              process.destroy()
              continue
            }
          }
          
          val reader = BufferedReader(InputStreamReader(process.inputStream))
          // Only the first output line is read, and any non-empty line means su was found.
          val path = reader.readLine()
          reader.close()
          process.destroy()
          
          if (path != null && path.isNotEmpty()) {
            return true
          }
        } catch (e: Exception) {
          // Ignore and try next command
        } finally {
          // Also runs on continue and return, destroying the process started in this iteration.
          try {
            process?.destroy()
          } catch (e: Exception) {}
        }
      }
    } catch (e: Exception) {
      // Ignore and continue checking other indicators
    }
    
    // Check Build tags for test-keys
    try {
      val buildTags = android.os.Build.TAGS
      if (buildTags != null && buildTags.contains("test-keys")) {
        return true
      }
    } catch (e: Exception) {
      // Ignore and continue
    }
    
    // Check for common root management apps
    try {
      val pm = reactContext.packageManager
      val rootApps = arrayOf(
        "com.noshufou.android.su",      // Superuser
        "eu.chainfire.supersu",        // SuperSU
        "com.koushikdutta.superuser",  // ClockworkMod Superuser
        "com.zachspong.temprootremovejb", // Temp Root Remove
        "com.ramdroid.appquarantine"   // App Quarantine
      )
      
      for (packageName in rootApps) {
        try {
          // getPackageInfo throws when the package is not installed, so reaching the next line
          // means it is present.
          pm.getPackageInfo(packageName, 0)
          return true
        } catch (e: Exception) {
          // Ignore and continue
        }
      }
    } catch (e: Exception) {
      // Ignore and continue
    }
    
    // Check for common root binaries
    try {
      val rootBinPaths = arrayOf(
        "/system/bin/busybox",
        "/system/xbin/busybox",
        "/sbin/busybox",
        "/vendor/bin/busybox",
        "/su/bin/busybox"
      )
      
      for (path in rootBinPaths) {
        val file = File(path)
        if (file.exists() && file.canExecute()) {
          return true
        }
      }
    } catch (e: Exception) {
      // Ignore and continue
    }
    
    // Try to execute a simple command as root
    try {
      // An exit code of 0 means su ran the command. When su is absent, exec throws and the catch
      // below treats that as not rooted.
      process = Runtime.getRuntime().exec(arrayOf("su", "-c", "exit"))
      val timeout = 1L // seconds
      val exitCode = try {
        if (process.waitFor(timeout, TimeUnit.SECONDS)) {
          process.exitValue()
        } else {
          process.destroy()
          // A timeout counts as failure through this non-zero code.
          1 // Default to non-zero exit code if timed out
        }
      } catch (e: NoSuchMethodError) {
        // Fall back to older API if waitFor with timeout is not available
        process.waitFor()
      }
      
      process.destroy()
      if (exitCode == 0) {
        return true
      }
    } catch (e: Exception) {
      // Command failed, likely not a rooted device
    } finally {
      try {
        process?.destroy()
      } catch (e: Exception) {}
    }
    
    // Check if system partition is writable (indicates root)
    try {
      val systemDir = File("/system")
      if (systemDir.canWrite()) {
        return true
      }
    } catch (e: Exception) {
      // Ignore and continue
    }
    
    return false
  }

  @ReactMethod
  fun getBasebandVersion(promise: Promise) {
    try {
      // Try multiple properties that might contain baseband version
      val props = arrayOf("gsm.version.baseband", "ro.baseband")
      
      // First try using getprop
      for (prop in props) {
        // Each property gets its own process, so with two properties the getprop step can wait up
        // to 4 s.
        var process: Process? = null
        try {
          process = Runtime.getRuntime().exec(arrayOf("getprop", prop))
          
          // Wait for the process with timeout
          val timeout = 2L // seconds
          try {
            if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
              process.destroy()
              continue // Try next property
            }
          } catch (e: NoSuchMethodError) {
            // Fall back to older API if waitFor with timeout is not available
            if (process.waitFor() != 0) {
              process.destroy()
              continue // Try next property
            }
          }
          
          val reader = BufferedReader(InputStreamReader(process.inputStream))
          val version = reader.readLine()?.trim()
          reader.close()
          process.destroy()
          
          // "unknown" in any letter case counts the same as no value, so the next property is
          // tried.
          if (!version.isNullOrEmpty() && !version.equals("unknown", ignoreCase = true)) {
            promise.resolve(version)
            return
          }
        } catch (e: Exception) {
          // Ignore and try next property
        } finally {
          try {
            process?.destroy()
          } catch (e: Exception) {}
        }
      }
      
      // If getprop fails, try reading from system properties file
      try {
        val buildPropFile = File("/system/build.prop")
        if (buildPropFile.exists() && buildPropFile.canRead()) {
          // useLines and forEach are inline, so this return leaves getBasebandVersion itself while
          // useLines still closes the file.
          buildPropFile.useLines { lines ->
            lines.forEach { line ->
              if (line.startsWith("gsm.version.baseband", ignoreCase = true) || 
                  line.startsWith("ro.baseband", ignoreCase = true)) {
                // The limit of 2 keeps any '=' inside the value, so "a=b=c" yields "b=c".
                val version = line.split("=", limit = 2).getOrNull(1)?.trim()
                if (!version.isNullOrEmpty() && !version.equals("unknown", ignoreCase = true)) {
                  promise.resolve(version)
                  return
                }
              }
            }
          }
        }
      } catch (e: Exception) {
        // Ignore and continue
      }
      
      // If we get here, no valid version was found
      promise.resolve("")
      
    } catch (e: SecurityException) {
      promise.reject("E_BASEBAND_SECURITY", "Security error: ${e.message}", e)
    } catch (e: Exception) {
      promise.reject("E_BASEBAND_VERSION", "Failed to get baseband version: ${e.message}", e)
    }
  }

  @ReactMethod
  fun getGPUInfo(promise: Promise) {
    try {
      // The helper is given the promise and settles it; only exceptions thrown out of it are
      // turned into rejections here.
      GpuInfoHelper.getGpuInfo(reactContext, promise)
    } catch (e: SecurityException) {
      promise.reject("E_GPU_INFO_SECURITY", "Security error: ${e.message}", e)
    } catch (e: Exception) {
      promise.reject("E_GPU_INFO_ERROR", "Failed to get GPU info: ${e.message}", e)
    }
  }
  
  @ReactMethod
  fun getKernelVersion(promise: Promise) {
    var process: Process? = null
    var reader: BufferedReader? = null
    
    try {
      // Try using uname -r for most reliable kernel version
      process = Runtime.getRuntime().exec(arrayOf("uname", "-r"))
      
      // Wait for the process with timeout
      val timeout = 3L // seconds
      val exitCode = try {
        if (process.waitFor(timeout, TimeUnit.SECONDS)) {
          process.exitValue()
        } else {
          process.destroy()
          promise.reject("E_KERNEL_VERSION_TIMEOUT", "Timeout while waiting for uname -r")
          return
        }
      } catch (e: NoSuchMethodError) {
        // Fall back to older API if waitFor with timeout is not available
        if (process.waitFor() == 0) {
          process.exitValue()
        } else {
          process.destroy()
          promise.reject("E_KERNEL_VERSION_TIMEOUT", "Timeout while waiting for uname -r")
          return
        }
      }
      
      // A non-zero exit or blank output falls through to /proc/version instead of rejecting.
      if (exitCode == 0) {
        reader = BufferedReader(InputStreamReader(process.inputStream))
        val kernelVersion = reader.readLine()?.trim()
        reader.close()
        
        if (!kernelVersion.isNullOrBlank()) {
          // Validate kernel version format (basic check)
          if (kernelVersion.matches("^\\p{Graph}+$".toRegex())) {
            promise.resolve(kernelVersion)
            return
          } else {
            promise.reject("E_KERNEL_VERSION_FORMAT", "Kernel version contains unexpected characters: $kernelVersion")
            return
          }
        }
      }
      
      // Fallback to /proc/version if uname fails
      try {
        // Ends the uname process before the variable is reused, so the finally block only has to
        // handle the cat process.
        process.destroy()
      } catch (e: Exception) {}
      process = Runtime.getRuntime().exec(arrayOf("cat", "/proc/version"))
      val catExitCode = try {
        if (process.waitFor(timeout, TimeUnit.SECONDS)) {
          process.exitValue()
        } else {
          process.destroy()
          promise.reject("E_KERNEL_VERSION_TIMEOUT", "Timeout while waiting for cat /proc/version")
          return
        }
      } catch (e: NoSuchMethodError) {
        // Fall back to older API if waitFor with timeout is not available
        if (process.waitFor() == 0) {
          process.exitValue()
        } else {
          process.destroy()
          promise.reject("E_KERNEL_VERSION_TIMEOUT", "Timeout while waiting for cat /proc/version")
          return
        }
      }
      
      reader = BufferedReader(InputStreamReader(process.inputStream))
      val procVersion = reader.readLine()?.trim()
      reader.close()
      
      if (catExitCode == 0 && !procVersion.isNullOrBlank()) {
        // Extract just the version number if possible
        val versionRegex = Regex("\\bversion\\s+(\\p{Graph}+)", RegexOption.IGNORE_CASE)
        val versionMatch = versionRegex.find(procVersion)
        val extractedVersion = versionMatch?.groupValues?.getOrNull(1)
        
        if (!extractedVersion.isNullOrBlank()) {
          // Validate extracted version format
          if (extractedVersion.matches("^\\p{Graph}+$".toRegex())) {
            promise.resolve(extractedVersion)
            return
          } else {
            promise.reject("E_KERNEL_VERSION_FORMAT_CAT", "Kernel version (from /proc/version) contains unexpected characters: $extractedVersion")
            return
          }
        } else {
          promise.reject("E_KERNEL_VERSION_PARSE", "Failed to parse kernel version from /proc/version: $procVersion")
          return
        }
      }
      
      // The error stream is only read on a non-zero exit, and only its first line goes into the
      // message.
      val message = if (catExitCode != 0) {
        val errorReader = BufferedReader(InputStreamReader(process.errorStream))
        val error = errorReader.readLine()
        errorReader.close()
        "cat /proc/version non-zero exit code $catExitCode: ${error ?: "unknown error"}"
      } else {
        "cat /proc/version output empty"
      }
      promise.reject("E_KERNEL_VERSION_CAT", message)
      return
    } catch (e: InterruptedException) {
      // Restores the interrupt flag that waitFor cleared, so later code on this thread still sees
      // the interrupt.
      Thread.currentThread().interrupt()
      promise.reject("E_KERNEL_VERSION_INTERRUPTED", "Interrupted waiting for process: ${e.message}")
      return
    } catch (e: IOException) {
      promise.reject("E_KERNEL_VERSION_IO", "IO error or command unavailable: ${e.message}")
      return
    } catch (e: Exception) {
      promise.reject("E_KERNEL_VERSION_ERROR", "Failed to get kernel version: ${e.message}")
      return
    } finally {
      // Runs on every early return above, so whichever reader and process were assigned last
      // always get released.
      try {
        reader?.close()
      } catch (e: Exception) {}
      try {
        process?.destroy()
      } catch (e: Exception) {}
    }
  }
  
  @ReactMethod
  fun getSELinux(promise: Promise) {
    var process: Process? = null
    var reader: BufferedReader? = null
    
    try {
      var mode: String? = null
      
      // Try to get SELinux status using getenforce command
      try {
        process = Runtime.getRuntime().exec(arrayOf("getenforce"))
        
        // Wait for the process with timeout
        val timeout = 2L // seconds
        val finished = try {
          process.waitFor(timeout, TimeUnit.SECONDS)
        } catch (e: NoSuchMethodError) {
          // Fall back to older API if waitFor with timeout is not available
          process.waitFor() == 0
        }
        
        // On the fallback path finished is already true only when the exit code was 0.
        if (finished && process.exitValue() == 0) {
          reader = BufferedReader(InputStreamReader(process.inputStream))
          val line = reader.readLine()?.trim()
          reader.close()
          mode = line
        }
      } catch (e: Exception) {
        // getenforce failed, try reading from file system
        try {
          // Closes the reader if the failure came after it was opened.
          reader?.close()
        } catch (e: Exception) {}
      } finally {
        try {
          process?.destroy()
        } catch (e: Exception) {}
      }
      
      // Fall back to the enforce file when getenforce gave nothing
      if (mode.isNullOrBlank()) {
        try {
          val enforceFile = File("/sys/fs/selinux/enforce")
          if (enforceFile.exists() && enforceFile.canRead()) {
            reader = BufferedReader(InputStreamReader(FileInputStream(enforceFile)))
            val enforce = reader.readLine()?.trim()
            reader.close()
            
            // The enforce file holds "1" or "0", and it is mapped to the same words getenforce
            // prints.
            mode = when (enforce) {
              "1" -> "Enforcing"
              "0" -> "Permissive"
              else -> null
            }
          }
        } catch (e: FileNotFoundException) {
          // SELinux might be disabled or not available
        } catch (e: SecurityException) {
          // Permission denied to read enforce file
          promise.reject("E_SELINUX_SECURITY", "Security error reading enforce: ${e.message}", e)
          return
        } catch (e: Exception) {
          // Other errors reading the file
          promise.reject("E_SELINUX_ENFORCE_READ_ERROR", "Failed to read selinux enforce file: ${e.message}", e)
          return
        }
      }
      
      // The match ignores case; a null or unrecognised mode resolves to "" and never rejects.
      val currentMode = when (mode?.trim()?.uppercase()) {
        "DISABLED" -> "Disabled"
        "PERMISSIVE" -> "Permissive"
        "ENFORCING" -> "Enforcing"
        else -> ""
      }
      promise.resolve(currentMode)
    } catch (e: SecurityException) {
      promise.reject("E_SELINUX_SECURITY", "Security error when getting SELinux status: ${e.message}", e)
    } catch (e: Exception) {
      promise.reject("E_SELINUX_ERROR", "Failed to get SELinux status: ${e.message}", e)
    } finally {
      try {
        reader?.close()
      } catch (e: Exception) {
        // Ignore cleanup errors
      }
      try {
        process?.destroy()
      } catch (e: Exception) {
        // Ignore cleanup errors
      }
    }
  }
  
  @ReactMethod
  fun isDeviceRooted(promise: Promise) {
    try {
      // This can block for several seconds because it spawns processes. The two which runs can
      // take up to 2 s each and su up to 1 s, about 5 s in all, plus any untimed fallback waits.
      promise.resolve(isRootAvailable())
    } catch (e: SecurityException) {
      promise.reject("E_ROOT_CHECK_SECURITY", "Security error: ${e.message}", e)
    } catch (e: Exception) {
      promise.reject("E_ROOT_CHECK_ERROR", "Failed to check root: ${e.message}", e)
    }
  }
  
  companion object {
    /**
     * JavaScript finds the module under this name, the value getName returns.
     */
    const val NAME = "QualaVo"
  }
}
