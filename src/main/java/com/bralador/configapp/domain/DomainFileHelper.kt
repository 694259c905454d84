/*
 * Finds, creates and names the files the app reads and writes on shared external storage, mostly
 * under FileHelper.MAIN_APP_EXTERNAL_FOLDER. getAppFolder and the farm folder helpers create
 * missing directories one level at a time and return null when that fails; the farm helpers build
 * <app folder>/<farm>/collected_files or backups on top of getAppFolder. Each create method
 * follows one pattern: check storage permissions, request them and return null if either is
 * missing, make sure the folder exists, then create an empty file whose name starts with a
 * timestamp from the shared formats. Device suffixes such as BM_2 come from getSuffix, either
 * directly or from two parameters through getSuffixFromParameters.
 */
package com.bralador.configapp.domain

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.utils.FileHelper
import com.bralador.thor.ThorApplicationParameters
import com.bralador.thor.parsers.ThorParameterException

import java.io.File
import java.io.FileInputStream
import java.io.FilenameFilter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

object DomainFileHelper {

    val BML_EXTENSION = ".bml"
    /**
     * Appended by createConnectivityParameterFile; the other timestamped names here get no
     * extension unless their base name already carries one.
     */
    val TXT_EXTENSION = ".txt"
    val FARM_PROFILE_EXTENSION = ".farm"
    val DEVICE_SOFTWARE_EXTENSION = ".lom"
    val ZIP_EXTENSION = ".zip"
    /**
     * Already ends in .txt, so createMilkingParameterFile adds no extension.
     */
    val MILKING_PARAMETERS_NAME = "milking_parameters_file.txt"
    val CONNECTIVITY_PARAMETERS_FILE_NAME = "connectivity_parameters_file"
    val PARAMETERS_FILE_NAME = "parameter_file"
    val APP_LOG_FILE_NAME = "app_log.txt"
    val LOG_FILE_NAME = "log_file"
    /**
     * Locale.UK keeps the digits and separators fixed whatever the device locale is, so generated
     * names keep the same shape on every device.
     */
    val defaultFileDateTimeFormat = SimpleDateFormat("yyyy.MM.dd_HH-mm-ss", Locale.UK)
    /**
     * Day-only format: files named with it resolve to the same name for every call on one day,
     * which createOrGetAppLogFile relies on to reuse the day's log.
     */
    val defaultFileDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.UK)

    /**
     * Maps the type code to a prefix and joins the place number, e.g. placeNo 3, type 2 gives
     * "IO_3"; any type other than 1 to 3 falls back to "MP".
     */
    fun getSuffix(placeNo: Int, type: Int): String {
        val value = when (type) {
            1 -> "BM"
            2 -> "IO"
            3 -> "CCM"
            else -> "MP"
        }
        //MP_1
        return "${value}_${placeNo}"
    }

    /**
     * The place number is the last three digits of the logical network value minus one, e.g. 1003
     * gives 3 - 1 = 2, and with a type of 1 the result is "BM_2". If either parameter lookup
     * throws, the plain "CCM" is returned with no place number.
     */
    fun getSuffixFromParameters(params: ThorApplicationParameters): String {
        return try {
            val logicalNetwork = params.getParameter("THOR_PARAM_COM_LOGICAL_NETWORK_0").value()
            val type = params.getParameter("THOR_PARAM_MILKING_USER_INTERFACE_LOCATION").value()
            val placeNo = (logicalNetwork % 1000) - 1
            getSuffix(placeNo, type)
        } catch (e: ThorParameterException) {
            e.printStackTrace()
            "CCM"
        }
    }


    /**
     * Matched by exact name, not by extension, in getJsonFileFromAppFolder.
     */
    val APPLICATION_PARAMETERS_FILE_NAME = "thor_param.json"
    /**
     * Returns null when the file is absent or cannot be opened; the caller owns the returned
     * stream and must close it.
     */
    fun getJsonFileInputStreamFromAppFolder(): FileInputStream? {
        return getJsonFileFromAppFolder()?.let {
            try {
                FileInputStream(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Looks only at the top level of the app folder; listFiles returns null when the folder cannot
     * be listed, which leaves the result null.
     */
    fun getJsonFileFromAppFolder(): File? {
        val androidFolder = getAppFolder()
        var jsonFile: File? = null
        if (androidFolder != null) {
            val files = androidFolder.listFiles(FilenameFilter { _, name ->
                name == APPLICATION_PARAMETERS_FILE_NAME
            })
            files?.let {
                it.firstOrNull()?.let { file ->
                    jsonFile = file
                }
            }
        }

        return jsonFile
    }

    /**
     * mkdir creates only the last path segment, so this yields null when a parent directory is
     * missing as well. An existing folder is returned without calling mkdir because the &&
     * short-circuits.
     */
    fun getAppFolder(): File? {
        val androidFolder = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)

        return if (androidFolder.exists().not() && androidFolder.mkdir().not()) {
            null
        } else {
            androidFolder
        }
    }

    /**
     * A null farm name puts collected_files straight under the app folder. The returns inside the
     * inline lambdas leave the whole function, so the final null is reached only when the app
     * folder is unavailable.
     */
    fun getFarmFilesFolder(farmName: String?): File? {
        getAppFolder()?.also { root ->
            val farmFolder = if (farmName != null) File(root, farmName) else root
            if (farmFolder.exists().not() && farmFolder.mkdir().not()) {
                return null
            }
            return File(farmFolder, "collected_files")
                    .also { file ->
                        if (file.exists().not() && file.mkdir().not()) {
                            return null
                        }
                    }
        }
        return null
    }

    /**
     * Same layout as getFarmFilesFolder but ending in a backups folder; a null farm name gives
     * <app folder>/backups.
     */
    fun getFarmBackupFilesFolder(farmName: String?): File? {
        getAppFolder()?.also { root ->
            val farmFolder = if (farmName != null) File(root, farmName) else root
            if (farmFolder.exists().not() && farmFolder.mkdir().not()) {
                return null
            }
            return File(farmFolder, "backups")
                    .also { file ->
                        if (file.exists().not() && file.mkdir().not()) {
                            return null
                        }
                    }
        }
        return null
    }

    /**
     * Matches ".bml" anywhere in the name, so "x.bml.txt" is also returned; subfolders are
     * searched too.
     */
    fun getBMLFiles(): List<File> {
        return getFilesWithNameContaining(BML_EXTENSION, true)
    }

    /**
     * Only files directly inside each searched folder are checked, not subfolders.
     */
    fun getSoftFiles(): List<File> {
        return getFilesWithNameContaining(DEVICE_SOFTWARE_EXTENSION)
    }

    /**
     * Searches each existing folder from getPossibleConfigFileFoldersAbsPaths in its listed order.
     * Only file names are tested, never directory names; in recursive mode directories are
     * descended into at any depth.
     */
    fun getFilesWithNameContaining(expression: String, recurrent: Boolean = false): List<File> {
        val files: MutableList<File> = mutableListOf()

        fun checkAndAdd(path: File) {
            if (path.name.contains(expression)) {
                files.add(path)
            }
        }

        // A path that is a plain file is tested itself; missing paths and folders that cannot be
        // listed add nothing.
        fun search(path: File) {
            if (path.exists()) {
                if (path.isDirectory) {
                    path.listFiles()?.forEach { content ->
                        if (recurrent) {
                            if (content.isDirectory) {
                                search(content)
                            } else {
                                if (!content.isDirectory) {
                                    checkAndAdd(content)
                                }
                            }
                        } else {
                            if (!content.isDirectory) {
                                checkAndAdd(content)
                            }
                        }
                    }
                } else {
                    checkAndAdd(path)
                }
            }
        }

        getPossibleConfigFileFoldersAbsPaths().forEach {
            search(File(it))
        }

        return files
    }

    /**
     * Returns the existing folders among three fixed subfolders of external storage and the app
     * folder, in that order; missing ones are left out, so the list can be empty.
     */
    fun getPossibleConfigFileFoldersAbsPaths(): List<String> {
        return mutableListOf<String>()
                .apply {
                    File("${Environment.getExternalStorageDirectory()}/bluetooth").apply {
                        if (exists()) add(this.absolutePath)
                    }
                    File("${Environment.getExternalStorageDirectory()}/Download").apply {
                        if (exists()) add(this.absolutePath)
                    }
                    File("${Environment.getExternalStorageDirectory()}/WhatsApp").apply {
                        if (exists()) add(this.absolutePath)
                    }
                    File(FileHelper.MAIN_APP_EXTERNAL_FOLDER).apply {
                        if (exists()) add(this.absolutePath)
                    }
                }
    }

    /**
     * Returns an empty list when root is missing or is not a directory; otherwise it keeps only
     * the direct children that pass the predicate.
     */
    fun getFilesInFolder(root: File, filterPredicate: (File) -> Boolean): List<File> {
        return if (root.exists() && root.isDirectory) {
            root.listFiles().filter(filterPredicate)
        } else {
            return mutableListOf()
        }
    }

    /**
     * Produces names like "yyyy.MM.dd_HH-mm-ss_log_file BM_2", with a space before the suffix and
     * no extension. createNewFile leaves an existing file of the same name untouched and throws if
     * the folder does not exist.
     */
    fun getLogFileFile(suffix: String, folder: File): File {
        val now = System.currentTimeMillis()

        return File(folder, "${defaultFileDateTimeFormat.format(now)}_${LOG_FILE_NAME} $suffix")
                .apply {
                    createNewFile()
                }
    }

    fun createBmlFile(activity: Activity,
                      folder: File = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)): File? {
        // If either permission is missing, both are requested with request code 1, as in every
        // create method here, and null is returned; the grant arrives later through the activity,
        // so the caller has to call again.
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1
            )
            return null
        }

        // Creates only the last folder level; a missing parent makes this return null.
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return null
            }
        }

        val now = System.currentTimeMillis()

        // Two calls in the same second produce the same name; createNewFile then leaves the
        // existing file, and that file is returned.
        val bmlFile = File(folder, "${defaultFileDateTimeFormat.format(now)}_thorconfig$BML_EXTENSION")

        bmlFile.createNewFile()
        return bmlFile
    }

    @Throws(IOException::class)
    fun createParameterFile(activity: Activity): File? {
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1
            )
            return null
        }

        // Always the app folder; there is no folder parameter here, unlike createBmlFile.
        val folder = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return null
            }
        }

        val now = System.currentTimeMillis()

        // No extension is added to this name.
        val parameterFile = File(folder, "${defaultFileDateTimeFormat.format(now)}_${PARAMETERS_FILE_NAME}")

        parameterFile.createNewFile()
        return parameterFile
    }

    fun createConnectivityParameterFile(activity: Activity,
                                        suffix: String? = null,
                                        folder: File = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)): File? {
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1
            )
            return null
        }

        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return null
            }
        }

        val now = System.currentTimeMillis()

        // The suffix is joined with an underscore only when it is non-empty, e.g. "IO_3" gives
        // "<time>_connectivity_parameters_file_IO_3.txt", while null or "" gives
        // "<time>_connectivity_parameters_file.txt".
        val connectionParaFile = File(folder,
                "${defaultFileDateTimeFormat.format(now)}_${CONNECTIVITY_PARAMETERS_FILE_NAME}${if (suffix.isNullOrEmpty().not()) "_${suffix}" else ""}$TXT_EXTENSION")

        connectionParaFile.createNewFile()
        return connectionParaFile
    }

    @Throws(IOException::class)
    fun createOrGetAppLogFile(activity: Activity): File? {
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1
            )
            return null
        }

        val folder = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return null
            }
        }

        val now = System.currentTimeMillis()

        // Uses the day-only format, so every call on the same day gets the same file, and existing
        // content is kept.
        val logFile = File(folder, "${defaultFileDateFormat.format(now)}_$APP_LOG_FILE_NAME")

        if (!logFile.exists()) {
            logFile.createNewFile()
        }

        return logFile
    }

    @Throws(IOException::class)
    fun createMilkingParameterFile(activity: Activity): File? {
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1
            )
            return null
        }

        val folder = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return null
            }
        }

        val now = System.currentTimeMillis()

        // Day-only name, so calls on the same day return the file created by the first call.
        val miilkingParameterFile = File(folder, "${defaultFileDateFormat.format(now)}_$MILKING_PARAMETERS_NAME")

        miilkingParameterFile.createNewFile()
        return miilkingParameterFile
    }

    @Throws(IOException::class)
    fun createFarmProfileBackupFile(activity: Activity, project: Project, backupPrefix: String = ""): File? {
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1
            )
            return null
        }

        // Falls back to the app folder itself when the per-farm backups folder cannot be made; the
        // check below then covers that fallback.
        val folder = getFarmBackupFilesFolder(project.farmName) ?: File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)

        if (!folder.exists()) {
            if (!folder.mkdir()) {
                return null
            }
        }

        val now = System.currentTimeMillis()

        // With farm "North" and prefix "auto_" this gives "<time>_North_auto_backup.farm", and
        // with the default empty prefix it gives "<time>_North_backup.farm". A null farm name
        // appears as the text "null".
        val farmProfileFile = File(folder, "${defaultFileDateTimeFormat.format(now)}_${project.farmName}_${backupPrefix}backup$FARM_PROFILE_EXTENSION")

        farmProfileFile.createNewFile()
        return farmProfileFile
    }
}
