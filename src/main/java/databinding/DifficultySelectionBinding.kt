/*
 * Holds one typed reference per view with an id in the inflated difficulty_selection layout: three
 * variant options, tiger and goat options, easy, medium and hard options with win, draw and lose
 * counts, a start view, a banner container and the app-open loader. Only inflate calls the private
 * constructor, which looks up every view at once, so a caller gets either a fully resolved binding
 * or an exception.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrivio.tigerandgoats.R

/**
 * View binding of res/layout/difficulty_selection.xml: its root and one property per view with an id.
 */
class DifficultySelectionBinding private constructor(val root: FrameLayout) {
    /**
     * Each property is resolved in declaration order during construction, and each !! makes a
     * missing id throw NullPointerException before inflate returns.
     */
    val rootLayout = root.findViewById<LinearLayout>(R.id.rootLayout)!!
    val tvVariantHeading = root.findViewById<TextView>(R.id.tvVariantHeading)!!
    /**
     * The three variant options share one pattern of five ids under their own prefix: option,
     * card, radio, image and selected image.
     */
    val variantOneOption = root.findViewById<LinearLayout>(R.id.variantOneOption)!!
    val variantOneCard = root.findViewById<LinearLayout>(R.id.variantOneCard)!!
    val ivVariantOneRadio = root.findViewById<ImageView>(R.id.ivVariantOneRadio)!!
    val ivVariantOne = root.findViewById<ImageView>(R.id.ivVariantOne)!!
    val ivVariantOneSelected = root.findViewById<ImageView>(R.id.ivVariantOneSelected)!!
    val variantTwoOption = root.findViewById<LinearLayout>(R.id.variantTwoOption)!!
    val variantTwoCard = root.findViewById<LinearLayout>(R.id.variantTwoCard)!!
    val ivVariantTwoRadio = root.findViewById<ImageView>(R.id.ivVariantTwoRadio)!!
    val ivVariantTwo = root.findViewById<ImageView>(R.id.ivVariantTwo)!!
    val ivVariantTwoSelected = root.findViewById<ImageView>(R.id.ivVariantTwoSelected)!!
    val variantThreeOption = root.findViewById<LinearLayout>(R.id.variantThreeOption)!!
    val variantThreeCard = root.findViewById<LinearLayout>(R.id.variantThreeCard)!!
    val ivVariantThreeRadio = root.findViewById<ImageView>(R.id.ivVariantThreeRadio)!!
    val ivVariantThree = root.findViewById<ImageView>(R.id.ivVariantThree)!!
    val ivVariantThreeSelected = root.findViewById<ImageView>(R.id.ivVariantThreeSelected)!!
    /**
     * The tiger and goat options follow that pattern with one added text view each, tvTiger and
     * tvGoat.
     */
    val tvPlayerTypeHeading = root.findViewById<TextView>(R.id.tvPlayerTypeHeading)!!
    val tigerOption = root.findViewById<LinearLayout>(R.id.tigerOption)!!
    val tigerCard = root.findViewById<LinearLayout>(R.id.tigerCard)!!
    val ivTigerRadio = root.findViewById<ImageView>(R.id.ivTigerRadio)!!
    val ivTiger = root.findViewById<ImageView>(R.id.ivTiger)!!
    val tvTiger = root.findViewById<TextView>(R.id.tvTiger)!!
    val ivTigerSelected = root.findViewById<ImageView>(R.id.ivTigerSelected)!!
    val goatOption = root.findViewById<LinearLayout>(R.id.goatOption)!!
    val goatCard = root.findViewById<LinearLayout>(R.id.goatCard)!!
    val ivGoatRadio = root.findViewById<ImageView>(R.id.ivGoatRadio)!!
    val ivGoat = root.findViewById<ImageView>(R.id.ivGoat)!!
    val tvGoat = root.findViewById<TextView>(R.id.tvGoat)!!
    val ivGoatSelected = root.findViewById<ImageView>(R.id.ivGoatSelected)!!
    val tvDifficultyHeading = root.findViewById<TextView>(R.id.tvDifficultyHeading)!!
    /**
     * Each difficulty option has an option, card, radio, label, a win, draw and lose label each
     * paired with a count view, and a selected image; medium and hard repeat the easy set id for
     * id, so another difficulty would need all eleven ids.
     */
    val easyOption = root.findViewById<LinearLayout>(R.id.easyOption)!!
    val easyCard = root.findViewById<LinearLayout>(R.id.easyCard)!!
    val ivEasyRadio = root.findViewById<ImageView>(R.id.ivEasyRadio)!!
    val tvEasy = root.findViewById<TextView>(R.id.tvEasy)!!
    val tvEasyWin = root.findViewById<TextView>(R.id.tvEasyWin)!!
    val tvEasyWinCount = root.findViewById<TextView>(R.id.tvEasyWinCount)!!
    val tvEasyDraw = root.findViewById<TextView>(R.id.tvEasyDraw)!!
    val tvEasyDrawCount = root.findViewById<TextView>(R.id.tvEasyDrawCount)!!
    val tvEasyLose = root.findViewById<TextView>(R.id.tvEasyLose)!!
    val tvEasyLoseCount = root.findViewById<TextView>(R.id.tvEasyLoseCount)!!
    val ivEasySelected = root.findViewById<ImageView>(R.id.ivEasySelected)!!
    val mediumOption = root.findViewById<LinearLayout>(R.id.mediumOption)!!
    val mediumCard = root.findViewById<LinearLayout>(R.id.mediumCard)!!
    val ivMediumRadio = root.findViewById<ImageView>(R.id.ivMediumRadio)!!
    val tvMedium = root.findViewById<TextView>(R.id.tvMedium)!!
    val tvMediumWin = root.findViewById<TextView>(R.id.tvMediumWin)!!
    val tvMediumWinCount = root.findViewById<TextView>(R.id.tvMediumWinCount)!!
    val tvMediumDraw = root.findViewById<TextView>(R.id.tvMediumDraw)!!
    val tvMediumDrawCount = root.findViewById<TextView>(R.id.tvMediumDrawCount)!!
    val tvMediumLose = root.findViewById<TextView>(R.id.tvMediumLose)!!
    val tvMediumLoseCount = root.findViewById<TextView>(R.id.tvMediumLoseCount)!!
    val ivMediumSelected = root.findViewById<ImageView>(R.id.ivMediumSelected)!!
    val hardOption = root.findViewById<LinearLayout>(R.id.hardOption)!!
    val hardCard = root.findViewById<LinearLayout>(R.id.hardCard)!!
    val ivHardRadio = root.findViewById<ImageView>(R.id.ivHardRadio)!!
    val tvHard = root.findViewById<TextView>(R.id.tvHard)!!
    val tvHardWin = root.findViewById<TextView>(R.id.tvHardWin)!!
    val tvHardWinCount = root.findViewById<TextView>(R.id.tvHardWinCount)!!
    val tvHardDraw = root.findViewById<TextView>(R.id.tvHardDraw)!!
    val tvHardDrawCount = root.findViewById<TextView>(R.id.tvHardDrawCount)!!
    val tvHardLose = root.findViewById<TextView>(R.id.tvHardLose)!!
    val tvHardLoseCount = root.findViewById<TextView>(R.id.tvHardLoseCount)!!
    val ivHardSelected = root.findViewById<ImageView>(R.id.ivHardSelected)!!
    /**
     * findViewById returns the first match in the tree, so each id must be unique in
     * difficulty_selection; bannerAdContainer shares its name with board_root's, but each binding
     * searches only its own layout.
     */
    val tvStartGameCTA = root.findViewById<TextView>(R.id.tvStartGameCTA)!!
    val bannerAdContainer = root.findViewById<FrameLayout>(R.id.bannerAdContainer)!!
    /**
     * This layout's loader has the id appOpenAdLayout, not board_root's appOpenAdLoader; bind
     * casts it to FrameLayout and needs appopenAdLoaderView inside it.
     */
    val appOpenAdLayout = AppOpenAdLoaderBinding.bind(root.findViewById(R.id.appOpenAdLayout)!!)

    companion object {
        // Inflates without attaching so the returned view is the layout's own root, then adds it
        // to parent only when attachToParent is true and parent is not null; with the defaults,
        // nothing is attached.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): DifficultySelectionBinding {
            val view = inflater.inflate(R.layout.difficulty_selection, parent, false)
            if (attachToParent) parent?.addView(view)
            // Throws ClassCastException unless difficulty_selection's top-level element is a
            // FrameLayout.
            return DifficultySelectionBinding(view as FrameLayout)
        }
    }
}
