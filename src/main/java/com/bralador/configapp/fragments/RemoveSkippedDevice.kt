package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

/**
 * Removes the device by reference, then at most one further entry with the same id; a missing item
 * is a no-op.
 */
object RemoveSkippedDevice : Function2<ConfigurableDevice?, MutableList<SubSectionItem>, Unit> {
    override fun invoke(device: ConfigurableDevice?, list: MutableList<SubSectionItem>) {
        @Suppress("UNCHECKED_CAST")
        (list as MutableCollection<SubSectionItem?>).remove(device as? SubSectionItem)

        // A different instance of the same device may still be listed, so match by id as well
        list.find {
            it is ConfigurableDevice && it.id == device?.id
        }?.let {
            list.remove(it)
        }
    }
}
