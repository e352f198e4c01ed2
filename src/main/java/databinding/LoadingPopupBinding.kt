package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/loading_popup.xml: its root and one property per view with an id.
 */
class LoadingPopupBinding private constructor(val root: FrameLayout) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LoadingPopupBinding {
            val view = inflater.inflate(R.layout.loading_popup, parent, false)
            if (attachToParent) parent?.addView(view)
            return LoadingPopupBinding(view as FrameLayout)
        }
    }
}
