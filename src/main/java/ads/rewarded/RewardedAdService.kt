/*
 * Declares the rewarded-ad operations callers use, plus a Factory whose create returns a
 * RewardedAdManager, which starts loading as soon as it is built.
 */
package ads.rewarded

import android.app.Activity
import android.content.Context

interface RewardedAdService {

    fun isLoaded(): Boolean
    fun isLoading(): Boolean

    fun show(activity: Activity)

    fun load(context: Context)

    fun setListener(listener: RewardedAdListener)

    companion object Factory {
        fun create(context: Context, listener: RewardedAdListener?): RewardedAdService {
            return RewardedAdManager(context, listener)
        }
    }
}
