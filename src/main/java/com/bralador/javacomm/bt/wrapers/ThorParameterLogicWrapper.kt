/*
 * Forwards two calls to static functions of ThorParameterLogic: one builds an AutomationPlate from
 * a plate number, software product code, version and JSON stream; the other returns the plate
 * numbers.
 */
package com.bralador.javacomm.bt.wrapers

import com.bralador.thor.AutomationPlate
import com.bralador.thor.ThorParameterLogic
import com.bralador.thor.parsers.ThorParameterException

import java.io.InputStream

class ThorParameterLogicWrapper : ThorParameterLogic() {
    companion object {

        /**
         * Makes Java callers of this function handle the checked ThorParameterException that the
         * delegated call can throw.
         */
        @Throws(ThorParameterException::class)
        fun safeGetAutomationPlate(autoPlateNr: String, swProductCode: String, swVersion: String,
                                   jsonFile: InputStream): AutomationPlate {
            return ThorParameterLogic.getAutomationPlate(autoPlateNr,swProductCode,swVersion,jsonFile)
        }

        fun getAutoPlateNrs(): Array<String> {
            return ThorParameterLogic.getAutoPlateNrs()
        }
    }
}
