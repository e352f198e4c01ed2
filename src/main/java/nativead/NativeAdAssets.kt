package nativead

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** The views of a native ad layout that the ad's assets are bound into. */
class NativeAdAssets(
    val media: View,
    val headline: TextView,
    val callToAction: View,
    val appIcon: ImageView,
    val stars: View,
    val advertiser: TextView
)
