package ads.appopen

import android.os.Handler
import android.os.Looper
import com.selrivio.tigerandgoats.view.activity.AdBaseActivity

/**
 * The app-open ad, with a stand-in ad network (no network here): a load fills at once, and a shown
 * ad covers the screen's app-open loader view for SHOW_MILLIS, then closes. Listeners hear of
 * loads and closes on the main looper. One ad shows once; the next showAd loads another.
 */
object AdManager {
    private const val SHOW_MILLIS = 3000L

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<AdListener>()

    @Volatile
    private var loaded = false

    @Volatile
    private var loading = false

    private var showing = false

    fun addListener(listener: AdListener) {
        listeners.add(listener)
    }

    fun isLoaded(): Boolean = loaded

    /** Callable from any thread; listeners hear onAdLoaded on the main looper. */
    @Synchronized
    fun load() {
        if (loaded || loading) return
        loading = true
        handler.post {
            loading = false
            loaded = true
            listeners.toList().forEach { it.onAdLoaded() }
        }
    }

    /** Shows the loaded ad on the activity if it may show one now; with no ad loaded, loads one. */
    fun showAd(activity: AdBaseActivity) {
        if (showing || !activity.canShowAd()) return
        if (!loaded) {
            load()
            return
        }
        if (!activity.coverWithAd()) return
        loaded = false
        showing = true
        handler.postDelayed({
            showing = false
            listeners.toList().forEach { it.onAdClosed() }
        }, SHOW_MILLIS)
    }
}
