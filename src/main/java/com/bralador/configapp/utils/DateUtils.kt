/*
 * Builds the day.month.year hour:minute formatter for farm update and create dates.
 */
package com.bralador.configapp.utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {

    fun getFarmUpdateCreateDateFormatter(): SimpleDateFormat {
        return SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()) // 13.12.2019 12:12
    }
}
