/*
 * Shows the how-to-play screen. On creation it inflates the layout, colors it from the current app
 * theme, shows a banner ad, logs the screen view and wires the exit button. Pressing exit first
 * plays a click animation and then goes back through BackPressCallback. binding is assigned in
 * onCreate, so the theme code and the ad-view accessor depend on onCreate having run first.
 */
package com.selrivio.tigerandgoats.view.activity

import android.os.Bundle
import android.view.View

import analytics.Analytics
import app.theme.AppTheme
import ui.ClickFeedback

import databinding.HowToPlayBinding
import com.selrivio.tigerandgoats.model.GameVariant

class HowToPlayActivity : AdBaseActivity() {
    private lateinit var binding: HowToPlayBinding

    private fun applyTheme() {
        val theme = AppTheme.current()
        binding.container.background = resources.getDrawable(theme.screenBg)
        binding.variantIcon.setImageDrawable(
            resources.getDrawable(theme.getVariantIcon(GameVariant.VARIANT_TWO))
        )

        binding.tvHTPExitCTA.background = resources.getDrawable(theme.primaryButtonBg)
        binding.titleText.setTextColor(resources.getColor(theme.titleColor))
        binding.subtitleText.setTextColor(resources.getColor(theme.titleColor))
    }

    private fun onExitClick(view: View?) {
        // The click animates the button, then onBackPressed runs through BackPressCallback.
        ClickFeedback.animateClick(binding.tvHTPExitCTA, this, BackPressCallback(this))
    }

    /**
     * Gives the base class the app-open ad loader view from the binding, which is valid only after
     * onCreate has set binding.
     */
    public override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HowToPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyTheme()
        adManager().showBanner(this, binding.bannerAdContainer)
        Analytics.logScreen("HowToPlayScreen")
        binding.tvHTPExitCTA.setOnClickListener { view: View? -> this.onExitClick(view) }
    }
}
