/*
 * Backs up the default Realm database as a date-stamped file in a database folder under the app's
 * external folder, and restores a chosen backup over the live database file. Both run through
 * FileHelper.executeOrRequestFilePermission, so without storage permission they only request it
 * and do nothing else. A restore copies the backup to a temp file, renames it over the database,
 * then relaunches the app and exits the process.
 */
package com.bralador.configapp.utils

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.bralador.configapp.R
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object DBFileHelper {
  const val DB_FOLDER = "database"
  const val DB_BACKUP_FILE_EXTENSION = ".realm"
  const val DB_BACKUP_FILE = "matool_db_backup.realm"
  /**
   * Minute resolution: two backups made in the same minute get the same name, and the check below
   * deletes the earlier one before copying.
   */
  val DB_BACKUP_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd_HH:mm")

  fun getDBRootFolder(): File {
    val mainFolder = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)
    val folder = File(mainFolder, DB_FOLDER)
    if (!folder.exists()) {
      folder.mkdirs()
    }
    return folder
  }

  /**
   * Returns the new backup file, or null when permission was missing or the copy failed.
   */
  fun createDBbackup(activity: Activity) = FileHelper.executeOrRequestFilePermission(activity) {
    // obtain the Realm instance
    val realm = Realm.getDefaultInstance()
    var dbBackupFile: File? = null
    try {
      // destination path (database folder)
      dbBackupFile = File(
        getDBRootFolder(),
        DB_BACKUP_DATE_FORMAT.format(Date()) +
            "_" +
            DB_BACKUP_FILE
      )
      if (dbBackupFile.exists()) {
        dbBackupFile.delete()
      }
      realm.writeCopyTo(dbBackupFile) // copy the database
    } catch (e: Exception) { // Realm reports a failed copy with its own (unchecked) exception
      e.printStackTrace()
      dbBackupFile = null
    } finally {
      // close the Realm instance
      realm.close()
    }
    dbBackupFile
  }

  fun restoreDBbackup(activity: Activity, backupFile: File) {
    FileHelper.executeOrRequestFilePermission(activity) {
      // obtain the Realm instance
      val realm = Realm.getDefaultInstance()
      try {
        if (backupFile.exists()) {
          val dbFile = File(realm.path)
          // The backup is copied beside the database first, and only a successful rename replaces
          // the live file; after a failed copy the catch deletes the temp file.
          val tmpFile = File(dbFile.path + ".tmp")
          copy(backupFile, tmpFile)
          if (!tmpFile.renameTo(dbFile)) {
            throw IOException("Could not replace database file")
          }
          // Relaunching and exiting makes the next process open the replaced file; the !! throws
          // if the package has no launch intent.
          val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
          activity.startActivity(intent)
          System.exit(0)
        }
      } catch (e: IOException) {
        e.printStackTrace()
        File(realm.path + ".tmp").delete()
        // Toasts have to be shown on the main thread.
        activity.runOnUiThread {
          Toast.makeText(activity, R.string.import_db_fail, Toast.LENGTH_LONG).show()
        }
      } finally {
        // close the Realm instance
        realm.close()
      }
      null
    }
  }

  /**
   * Overwrites dst in 1 KB chunks; use closes both streams even when a read or write throws.
   */
  @Throws(IOException::class)
  fun copy(src: File, dst: File) {
    FileInputStream(src).use { `in` ->
      FileOutputStream(dst).use { out ->
        // Transfer bytes from in to out
        val buf = ByteArray(1024)
        var len: Int = -1
        while (`in`.read(buf).also { len = it } > 0) {
          out.write(buf, 0, len)
        }
      }
    }
  }
}
