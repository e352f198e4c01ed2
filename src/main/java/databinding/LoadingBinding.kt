/*
 * Exposes the loading overlay's views as typed properties, resolved once at construction. A
 * missing id or a wrong root type throws while the binding is being built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/loading.xml: its root and one property per view with an id.
 */
class LoadingBinding private constructor(val root: FrameLayout) {
    val loadingPopupBackground = root.findViewById<View>(R.id.loadingPopupBackground)!!
    val loadingPopupContainer = root.findViewById<LinearLayout>(R.id.loadingPopupContainer)!!
    val tvLoadingMessage = root.findViewById<TextView>(R.id.tvLoadingMessage)!!
    /**
     * This is the custom LoadingDotsView. startLoading animates only the dots already present, so
     * setDotsCount must run before it for anything to move.
     */
    val loadingDots = root.findViewById<LoadingDotsView>(R.id.loadingDots)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LoadingBinding {
            val view = inflater.inflate(R.layout.loading, parent, false)
            if (attachToParent) parent?.addView(view)
            return LoadingBinding(view as FrameLayout)
        }
    }
}
