/*
 * Shows text read-only in a WebView as plain text, with a single accept button that leaves the
 * screen. The text comes from file, which a caller may set before the view is created, or else
 * from the navigation arguments' textFile. A non-null text argument replaces whatever was read
 * from the file. wasCreatedViaNavControler records which of these two paths was taken, so that
 * navigateUp returns the same way.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import com.bralador.configapp.R
import com.bralador.configapp.views.BottomButtonBarView
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButtonBackground
import java.io.File
import java.io.FileReader

class TextPreviewFragment : BaseFragment() {
    override var titleStringResID: Int? = null
    var file: File? = null
    val args: TextPreviewFragmentArgs by navArgs()
    var textToPreview = ""
    var stringBuilder = StringBuilder()
    var wasCreatedViaNavControler = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_txt_file_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // No file set directly, so take it from the navigation arguments
        if (file == null){
            file = args.textFile
            wasCreatedViaNavControler = true

        }

        // Reads the whole file into memory at once. A null file leaves textToPreview as it was.
        file?.let {  file->
            val reader = FileReader(file)
            textToPreview = reader.readText()
            reader.close()
        }

        if (arguments != null) {
            args.text?.let { textToPreview = it.toString() }
        }

        requireView().findViewById<WebView>(R.id.webview).settings.useWideViewPort = true
        // The text/plain MIME type keeps the content from being interpreted as HTML.
        requireView().findViewById<WebView>(R.id.webview)
            .loadDataWithBaseURL(null, textToPreview, "text/plain", "UTF-8", null)

        //Footer Menu
        requireView().findViewById<BottomButtonBarView>(R.id.filePreviewBottomBar).addButton(
            ButtonConfig(
                context!!.getDrawable(R.drawable.ic_check),
                ContextCompat.getColor(context!!, R.color.white),
                null,
                CustomButtonBackground.BLUE,
                R.id.fragment_txt_file_preview_accept
            )
        ).setOnClickListener {
            navigateUp()
        }
    }

    override fun navigateUp() {
        // Fragments shown by setting file directly are popped from the fragment manager's back
        // stack instead of using the base class's navigation.
        if (wasCreatedViaNavControler){
            super.navigateUp()
        }else{
            fragmentManager?.popBackStack()

        }
    }

}
