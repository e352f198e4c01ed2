/*
 * Static entry points for banner ad view events, each taking an optional listener and the ad info;
 * every body is empty, so calls neither forward to the listener nor change any state.
 */
package ads.levelplay

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

// No-op default handlers for banner ad view events.
object LevelPlayBannerEvents {

    @JvmStatic
    fun onAdLoaded(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo
    ) {
    }

    @JvmStatic
    fun onAdDisplayed(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo
    ) {

    }

    @JvmStatic
    fun onAdDisplayFailed(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo,
        error: LevelPlayAdError
    ) {

    }

    @JvmStatic
    fun onAdClicked(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo
    ) {

    }

    @JvmStatic
    fun onAdExpanded(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo
    ) {

    }

    @JvmStatic
    fun onAdCollapsed(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo
    ) {

    }

}
