package databinding

import android.view.View
import android.widget.FrameLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/app_open_ad_loader.xml: its root and one property per view with an id.
 */
class AppOpenAdLoaderBinding private constructor(val root: FrameLayout) {
    val appopenAdLoaderView = root.findViewById<FrameLayout>(R.id.appopenAdLoaderView)!!

    companion object {
        fun bind(view: View): AppOpenAdLoaderBinding = AppOpenAdLoaderBinding(view as FrameLayout)
    }
}
