package com.bralador.configapp.utils

class SoftwareUtils {

  companion object {
    /**
     * Returns true, if version >= limitation
     */
    fun isVersionEqualOrGreater(version: String?, limitation: String?): Boolean {
      if (version == null || limitation == null) return false

      //"1.11.B.002" is equal to "1.11.C.002"
      val currentVersionCodes: List<String> = version.split(".")
      var result = false
      var i = 0
      limitation.split(".").forEach {
        result = try {
          Integer.parseInt(it) <= Integer.parseInt(currentVersionCodes[i])
        } catch (e: Exception) {
          e.printStackTrace()
          false
        }
        i++
      }
      return result
    }

    /**
     * Returns true if version < limitation value
     */
    fun isVersionLess(version: String?, limitation: String?): Boolean {
      if (version == null || limitation == null) return false

      //"1.11.B.002" is equal to "1.11.C.002"
      val currentVersionCodes: List<String> = version.split(".")
      var result = false
      var i = 0
      limitation.split(".").forEach {
        result = try {
          Integer.parseInt(it) > Integer.parseInt(currentVersionCodes[i])
        } catch (e: Exception) {
          e.printStackTrace()
          false
        }
        i++
      }
      return result
    }
  }
}
