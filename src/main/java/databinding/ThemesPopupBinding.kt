/*
 * Exposes the theme picker popup's views as typed properties, resolved once at construction. Two
 * theme options each pair a LinearLayout row with an ImageView selection mark, alongside a title
 * and a close icon. Each lookup ends in !!, so a missing id fails at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/themes_popup.xml: its root and one property per view with an id.
 */
class ThemesPopupBinding private constructor(val root: FrameLayout) {
    val clThemesPopupRoot = root.findViewById<ConstraintLayout>(R.id.clThemesPopupRoot)!!
    val themesBackground = root.findViewById<View>(R.id.themesBackground)!!
    val themesFrame = root.findViewById<LinearLayout>(R.id.themesFrame)!!
    val tvThemesTitle = root.findViewById<TextView>(R.id.tvThemesTitle)!!
    /**
     * Each option row has its own selection ImageView. Showing one theme as chosen means updating
     * both marks, since nothing here links them.
     */
    val themeOneOption = root.findViewById<LinearLayout>(R.id.themeOneOption)!!
    val ivThemeOneSelected = root.findViewById<ImageView>(R.id.ivThemeOneSelected)!!
    val themeTwoOption = root.findViewById<LinearLayout>(R.id.themeTwoOption)!!
    val ivThemeTwoSelected = root.findViewById<ImageView>(R.id.ivThemeTwoSelected)!!
    val ivThemesClose = root.findViewById<ImageView>(R.id.ivThemesClose)!!

    companion object {
        /**
         * parent, when given, only supplies layout params unless attachToParent is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ThemesPopupBinding {
            val view = inflater.inflate(R.layout.themes_popup, parent, false)
            if (attachToParent) parent?.addView(view)
            return ThemesPopupBinding(view as FrameLayout)
        }
    }
}
