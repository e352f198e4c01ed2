/*
 * Holds the close button drawable, loader drawable and font for the market's views. It is built
 * only through the nested Builder, whose setters each return the builder so calls chain before
 * build.
 */
package com.selrivio.inappmarket.data.entity

import android.graphics.Typeface

/**
 * Look of the market's views: close button and loader drawables, and the font.
 */
class IAMSDKTheme private constructor(
    val btnStoreClose: Int,
    val loaderIcon: Int,
    val fontTypeface: Typeface?
) {

    class Builder {
        /**
         * An unset drawable stays 0 and an unset font stays null; build passes these through
         * unchanged.
         */
        private var btnStoreClose: Int = 0
        private var loaderIcon: Int = 0
        private var fontTypeface: Typeface? = null

        fun btnStoreClose(drawableRes: Int) = apply { btnStoreClose = drawableRes }

        fun loaderIcon(drawableRes: Int) = apply { loaderIcon = drawableRes }

        fun fontTypeface(typeface: Typeface) = apply { fontTypeface = typeface }

        fun build(): IAMSDKTheme = IAMSDKTheme(btnStoreClose, loaderIcon, fontTypeface)
    }
}
