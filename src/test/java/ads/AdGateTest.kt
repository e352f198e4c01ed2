package ads

import android.app.Application
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import com.selrivio.tigerandgoats.view.activity.AdBaseActivity
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdGateTest {
    class Screen : AdBaseActivity()

    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()

    @After
    fun dropTestKey() {
        IAMSecurityUtils.base64PublicKey = null
    }

    @Test
    fun adsTurnOffOnceRemoveAdsIsBought() {
        SelriVioIAMSDK.initSDK(RuntimeEnvironment.getApplication(), IAMClient.TIGER_AND_GOATS, AdGate.iamClientCallback(), null, "")
        // The catalogue as the market's down-sync stores it.
        IAMProductDao.insertAll(listOf(IAMProduct().apply {
            productId = "remove_ads"; productType = IAMProductType.REMOVE_ADS_PRODUCT
            currency = IAMCurrency.REAL_MONEY; status = IAMProductStatus.ACTIVE; isOneTimeProduct = true
        }))
        var refreshed = false
        SelriVioIAMSDK.getInstance()!!.registerDataRefreshCallback("test", object : IAMDataRefreshCallback {
            override fun onDataRefreshed() { refreshed = true }
        })
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val banner = FrameLayout(screen)
        screen.adManager.showBanner(screen, banner)
        assertFalse(AdGate.isAdFree())
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(1, banner.childCount)

        // Play reports the purchase, signed with the test's own key.
        IAMSecurityUtils.base64PublicKey = Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)
        val json = """{"orderId":"GPA.1","packageName":"com.selrivio.tigerandgoats","productId":"remove_ads",""" +
            """"purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"token-ra","acknowledged":false}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keyPair.private)
            update(json.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        refreshed = false
        SelriVioIAMSDK.getInstance()!!.iamGoogleService.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(json, signature))
        )
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (refreshed) return@repeat
            Thread.sleep(5)
        }
        if (!refreshed) fail("the market never processed the purchase")

        assertTrue(AdGate.isAdFree())
        screen.adManager.showBanner(screen, banner)
        assertEquals(View.GONE, banner.visibility)
        assertEquals(0, banner.childCount)
        assertFalse(AdGate.tryShowRemoveAds(screen, FrameLayout(screen), object : IAMStoreViewCallback {
            override fun iamLoadRewardAd() {}
            override fun iamClose() {}
            override fun notPermanentUser() {}
        }, 1, "test"))
    }
}
