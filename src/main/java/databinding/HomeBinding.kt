/*
 * Gives the home screen's views as typed properties, resolved once while the binding is built from
 * an inflated home tree. The views hold a player profile block, five card tiles in two panels, a
 * row of menu tiles, share, help and rate icons, a banner ad container and a popup container. An
 * app-open ad loader sub-layout is bound as its own nested binding. Callers get an instance only
 * through inflate and then use root as the screen's content. Because each lookup is forced with
 * !!, removing or renaming any listed id in home.xml makes construction throw.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/home.xml: its root and one property per view with an id.
 */
class HomeBinding private constructor(val root: FrameLayout) {
    /**
     * clRoot is the ConstraintLayout inside the FrameLayout root, so root and clRoot are two
     * different views.
     */
    val clRoot = root.findViewById<ConstraintLayout>(R.id.clRoot)!!
    val userProfileView = root.findViewById<LinearLayout>(R.id.userProfileView)!!
    val ivUserImage = root.findViewById<ImageView>(R.id.ivUserImage)!!
    val signedInBadge = root.findViewById<View>(R.id.signedInBadge)!!
    val tvPlayerName = root.findViewById<TextView>(R.id.tvPlayerName)!!
    val tvPlayerScore = root.findViewById<TextView>(R.id.tvPlayerScore)!!
    val clUndo = root.findViewById<ConstraintLayout>(R.id.clUndo)!!
    val tvRewardPoints = root.findViewById<TextView>(R.id.tvRewardPoints)!!
    val ivSettings = root.findViewById<ImageView>(R.id.ivSettings)!!
    val accentColorView = root.findViewById<View>(R.id.accentColorView)!!
    val regionalView = root.findViewById<View>(R.id.regionalView)!!
    /**
     * Each of the first four tiles has the same five views: a ConstraintLayout container, an
     * ImageView, a card View, a TextView named buttonBg and a hint View. The fifth tile,
     * clMoreGames, has no hint view.
     */
    val panelFirst = root.findViewById<LinearLayout>(R.id.panelFirst)!!
    val clOnline = root.findViewById<ConstraintLayout>(R.id.clOnline)!!
    val ivCardFirst = root.findViewById<ImageView>(R.id.ivCardFirst)!!
    val cardFirst = root.findViewById<View>(R.id.cardFirst)!!
    val buttonBgFirst = root.findViewById<TextView>(R.id.buttonBgFirst)!!
    val hintBgFirst = root.findViewById<View>(R.id.hintBgFirst)!!
    val clSinglePlayer = root.findViewById<ConstraintLayout>(R.id.clSinglePlayer)!!
    val ivCardSecond = root.findViewById<ImageView>(R.id.ivCardSecond)!!
    val cardSecond = root.findViewById<View>(R.id.cardSecond)!!
    val buttonBgSecond = root.findViewById<TextView>(R.id.buttonBgSecond)!!
    val hintBgSecond = root.findViewById<View>(R.id.hintBgSecond)!!
    val animatedView = root.findViewById<View>(R.id.animatedView)!!
    val panelSecond = root.findViewById<LinearLayout>(R.id.panelSecond)!!
    val clPlayWithFriends = root.findViewById<ConstraintLayout>(R.id.clPlayWithFriends)!!
    val ivCardThird = root.findViewById<ImageView>(R.id.ivCardThird)!!
    val cardThird = root.findViewById<View>(R.id.cardThird)!!
    val buttonBgThird = root.findViewById<TextView>(R.id.buttonBgThird)!!
    val hintBgThird = root.findViewById<View>(R.id.hintBgThird)!!
    val clMultiPlayer = root.findViewById<ConstraintLayout>(R.id.clMultiPlayer)!!
    val ivCardFourth = root.findViewById<ImageView>(R.id.ivCardFourth)!!
    val cardFourth = root.findViewById<View>(R.id.cardFourth)!!
    val buttonBgFourth = root.findViewById<TextView>(R.id.buttonBgFourth)!!
    val hintBgFourth = root.findViewById<View>(R.id.hintBgFourth)!!
    val clMoreGames = root.findViewById<ConstraintLayout>(R.id.clMoreGames)!!
    val ivCardFifth = root.findViewById<ImageView>(R.id.ivCardFifth)!!
    val cardFifth = root.findViewById<View>(R.id.cardFifth)!!
    val buttonBgFifth = root.findViewById<TextView>(R.id.buttonBgFifth)!!
    /**
     * These six menu tiles are ConstraintLayout containers with no child views exposed here, so
     * their contents are reached only through the container.
     */
    val clLeaderboard = root.findViewById<ConstraintLayout>(R.id.clLeaderboard)!!
    val clInvitation = root.findViewById<ConstraintLayout>(R.id.clInvitation)!!
    val clTheme = root.findViewById<ConstraintLayout>(R.id.clTheme)!!
    val clMatchHistory = root.findViewById<ConstraintLayout>(R.id.clMatchHistory)!!
    val clWatchAd = root.findViewById<ConstraintLayout>(R.id.clWatchAd)!!
    val clRemoveAds = root.findViewById<ConstraintLayout>(R.id.clRemoveAds)!!
    val ivShare = root.findViewById<ImageView>(R.id.ivShare)!!
    val ivHowToPlay = root.findViewById<ImageView>(R.id.ivHowToPlay)!!
    val ivRateUs = root.findViewById<ImageView>(R.id.ivRateUs)!!
    /**
     * bannerAdContainer and popupView are FrameLayouts, so views built at run time can be added to
     * them with addView.
     */
    val bannerAdContainer = root.findViewById<FrameLayout>(R.id.bannerAdContainer)!!
    val popupView = root.findViewById<FrameLayout>(R.id.popupView)!!
    /**
     * Unlike the other properties, this one is a nested binding. The view with id appopenAdLoader
     * is looked up and passed to AppOpenAdLoaderBinding.bind. The !! makes a missing include fail
     * here, before bind runs.
     */
    val appopenAdLoader = AppOpenAdLoaderBinding.bind(root.findViewById(R.id.appopenAdLoader)!!)

    companion object {
        // Inflates with attachToRoot false, so parent only shapes layout params. The view is added
        // to parent only when attachToParent is true and parent is non-null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): HomeBinding {
            val view = inflater.inflate(R.layout.home, parent, false)
            if (attachToParent) parent?.addView(view)
            return HomeBinding(view as FrameLayout)
        }
    }
}
