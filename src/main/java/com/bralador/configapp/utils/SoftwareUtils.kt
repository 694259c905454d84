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
      var i = 0
      // The first component that differs decides; one that cannot be compared counts as equal.
      limitation.split(".").forEach {
        val comparison = try {
          Integer.parseInt(currentVersionCodes[i]).compareTo(Integer.parseInt(it))
        } catch (e: Exception) {
          e.printStackTrace()
          0
        }
        if (comparison != 0) return comparison > 0
        i++
      }
      return true
    }

    /**
     * Returns true if version < limitation value
     */
    fun isVersionLess(version: String?, limitation: String?): Boolean {
      if (version == null || limitation == null) return false

      //"1.11.B.002" is equal to "1.11.C.002"
      val currentVersionCodes: List<String> = version.split(".")
      var i = 0
      // The first component that differs decides; one that cannot be compared counts as equal.
      limitation.split(".").forEach {
        val comparison = try {
          Integer.parseInt(currentVersionCodes[i]).compareTo(Integer.parseInt(it))
        } catch (e: Exception) {
          e.printStackTrace()
          0
        }
        if (comparison != 0) return comparison < 0
        i++
      }
      return false
    }
  }
}
