/*
 * Binds the views of the anagram layout to typed properties. inflate builds the layout with no
 * parent and hands its root to the private constructor. The constructor's initialisers then look
 * up every view once, so the properties keep fixed references for the life of the binding.
 */
package app.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.R

/**
 * View binding of layout anagram.xml, written in the shape of a generated one.
 */
class AnagramBinding private constructor(val root: LinearLayout) {
    /**
     * Each lookup runs in declaration order while the binding is built. An id missing from the
     * layout makes the non-null assertion throw, and a view of another class fails on assignment.
     */
    val toolbar: Toolbar = root.findViewById<Toolbar>(R.id.toolbar)!!
    val wordsInput: EditText = root.findViewById<EditText>(R.id.wordsInput)!!
    val checkButton: Button = root.findViewById<Button>(R.id.checkButton)!!
    val clearButton: Button = root.findViewById<Button>(R.id.clearButton)!!
    val dictionaryButton: Button = root.findViewById<Button>(R.id.dictionaryButton)!!
    val dictionaryName: TextView = root.findViewById<TextView>(R.id.dictionaryName)!!
    val definitionButton: Button = root.findViewById<Button>(R.id.definitionButton)!!
    val resultLayout: LinearLayout = root.findViewById<LinearLayout>(R.id.resultLayout)!!
    val resultIcon: ImageView = root.findViewById<ImageView>(R.id.resultIcon)!!
    val resultText: TextView = root.findViewById<TextView>(R.id.resultText)!!
    val messageBar: LinearLayout = root.findViewById<LinearLayout>(R.id.messageBar)!!
    val icon: ImageView = root.findViewById<ImageView>(R.id.icon)!!
    val messageText: TextView = root.findViewById<TextView>(R.id.messageText)!!
    val actionButton: Button = root.findViewById<Button>(R.id.actionButton)!!
    val adContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.adContainer)!!
    val adBanner1: RelativeLayout = root.findViewById<RelativeLayout>(R.id.adBanner1)!!
    val adBanner2: RelativeLayout = root.findViewById<RelativeLayout>(R.id.adBanner2)!!
    val adBanner3: RelativeLayout = root.findViewById<RelativeLayout>(R.id.adBanner3)!!

    companion object {
        /**
         * With a null root, the top-level layout attributes of the layout are not applied. The
         * cast requires the layout's top view to be a LinearLayout.
         */
        fun inflate(inflater: LayoutInflater): AnagramBinding =
            AnagramBinding(inflater.inflate(R.layout.anagram, null, false) as LinearLayout)
    }
}
