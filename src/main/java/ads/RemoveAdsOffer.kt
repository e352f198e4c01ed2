/*
 * Builds the offer card in code and drives one purchase request. addTo replaces root's children
 * with the card, and Buy marks the request active and passes this object to the market as its
 * callback. A finished request and Close both clear the flag and call owner.iamClose(). A failure
 * clears it but leaves the card up for another try.
 */
package ads

import analytics.Analytics
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService

/**
 * The market's remove-ads offer (no layout for it exists, so it is built here): its price when
 * Play has given one, Buy, which asks the market's billing service for the purchase, and Close.
 * A failed request is told to the user; the screen closes the offer through owner.iamClose().
 */
internal class RemoveAdsOffer(
    private val activity: Activity,
    private val owner: IAMStoreViewCallback,
    private val source: String
) : IAMGoogleService.ProductPurchaseRequestCallback {
    /**
     * True from a Buy tap until the request fails or finishes or the offer is closed;
     * isPurchaseRequestActive reports it to the market.
     */
    private var active = false

    fun addTo(root: ViewGroup) {
        val density = activity.resources.displayMetrics.density
        // 16 dp in pixels, truncated: at density 2.75 that is 44 px.
        val pad = (16 * density).toInt()
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.WHITE)
            // A clickable card consumes taps on its own background, so they do not reach views
            // beneath it.
            isClickable = true
        }
        card.addView(text("Remove Ads", Color.BLACK))
        // Blank when the market has no remove-ads product.
        card.addView(text(IAMHelperService.removeAdsProduct()?.formattedPrice ?: "", Color.DKGRAY))
        card.addView(button("Buy") { buy() })
        card.addView(button("Close") { close() })
        // Whatever root held before is dropped, so the card is its only child.
        root.removeAllViews()
        root.addView(card, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        ))
        Analytics.logEvent("RemoveAdsOffer", "RemoveAdsOffer", "RemoveAdsOfferShown", "RemoveAdsOfferShown$source")
    }

    private fun text(value: String, color: Int) = TextView(activity).apply {
        text = value
        gravity = Gravity.CENTER
        setTextColor(color)
    }

    private fun button(label: String, action: () -> Unit) = text(label, Color.WHITE).apply {
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32))
        val pad = (8 * activity.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setOnClickListener { action() }
    }

    private fun buy() {
        // With no market instance, Buy takes the failure path with a null error, so the user still
        // sees the toast.
        val sdk = SelriVioIAMSDK.getInstance() ?: return purchaseRequestFailed(null)
        Analytics.logEvent("RemoveAdsOffer", "RemoveAdsOffer", "RemoveAdsBuyClick", "RemoveAdsBuyClick$source")
        active = true
        sdk.iamGoogleService.processProductPurchaseRequest(REMOVE_ADS_PRODUCT_ID, this)
    }

    private fun close() {
        active = false
        owner.iamClose()
    }

    override fun purchaseRequestFailed(errorCode: IAMPurchaseRequestError?) {
        active = false
        // errorCode may be null (see buy); the logged value is then empty.
        Analytics.logEvent("RemoveAdsOffer", "RemoveAdsOffer", "RemoveAdsPurchaseFailed", errorCode?.errorLabel() ?: "")
        Toast.makeText(activity, "The purchase is not available now.", Toast.LENGTH_LONG).show()
    }

    override fun purchaseRequestFinished() {
        // Success closes the offer just as the Close button does.
        close()
    }

    override fun requestingActivity(): Activity = activity

    override fun isPurchaseRequestActive(): Boolean = active

    companion object {
        // The product id the market's remove-ads check reads.
        const val REMOVE_ADS_PRODUCT_ID = "remove_ads"
    }
}
