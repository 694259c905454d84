/*
 * Plain holder for one progress row: a title, an optional payload, a progress value and the view
 * it is bound to.
 */
package com.bralador.configapp.sectionedrecyclerview

import com.bralador.configapp.views.HorizontalProgressView

open class ProgressDataItem(val title: String,
                       var item: Any? = null,
                       var progress: Float = 0.0f,
                       var horizontalProgressView: HorizontalProgressView? = null) {
}
