/*
 * Exposes the how-to-play screen's views as typed properties, found once at construction. It
 * includes a nested app-open ad loader binding built from the view with id appOpenAdLoader. Any id
 * missing from how_to_play.xml makes construction throw because of !!.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/how_to_play.xml: its root and one property per view with an id.
 */
class HowToPlayBinding private constructor(val root: FrameLayout) {
    val container = root.findViewById<LinearLayout>(R.id.container)!!
    val variantIcon = root.findViewById<ImageView>(R.id.variantIcon)!!
    val titleText = root.findViewById<TextView>(R.id.titleText)!!
    val subtitleText = root.findViewById<TextView>(R.id.subtitleText)!!
    val tvHTPExitCTA = root.findViewById<TextView>(R.id.tvHTPExitCTA)!!
    val bannerAdContainer = root.findViewById<FrameLayout>(R.id.bannerAdContainer)!!
    /**
     * This property is initialized last, so every plain view lookup above it has already succeeded
     * before bind is called.
     */
    val appOpenAdLoader = AppOpenAdLoaderBinding.bind(root.findViewById(R.id.appOpenAdLoader)!!)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): HowToPlayBinding {
            val view = inflater.inflate(R.layout.how_to_play, parent, false)
            if (attachToParent) parent?.addView(view)
            return HowToPlayBinding(view as FrameLayout)
        }
    }
}
