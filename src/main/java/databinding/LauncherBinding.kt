/*
 * Exposes the launcher screen's views as typed properties resolved when the binding is built. The
 * properties are a background, two texts, a progress bar, a maintenance text and a nested app-open
 * ad loader binding. Each lookup is forced with !!.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/launcher.xml: its root and one property per view with an id.
 */
class LauncherBinding private constructor(val root: FrameLayout) {
    val splashBackground = root.findViewById<View>(R.id.splashBackground)!!
    val titleText = root.findViewById<TextView>(R.id.titleText)!!
    val subtitleText = root.findViewById<TextView>(R.id.subtitleText)!!
    val progressBar = root.findViewById<ProgressBar>(R.id.progressBar)!!
    val maintenanceView = root.findViewById<TextView>(R.id.maintenanceView)!!
    val appOpenAdLoader = AppOpenAdLoaderBinding.bind(root.findViewById(R.id.appOpenAdLoader)!!)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LauncherBinding {
            // Passing false to inflate keeps the tree detached; it is attached to parent only
            // through addView below.
            val view = inflater.inflate(R.layout.launcher, parent, false)
            if (attachToParent) parent?.addView(view)
            return LauncherBinding(view as FrameLayout)
        }
    }
}
