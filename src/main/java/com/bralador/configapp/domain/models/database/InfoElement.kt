/*
 * Lets an element supply a name and a details text, both resolved through a Context.
 */
package com.bralador.configapp.domain.models.database

import android.content.Context

interface InfoElement  {
        fun getName(c: Context):String
        fun getDetails(c: Context):String
}
