package com.selrivio.inappmarket.data.entity

/**
 * Told on the main thread when the market's purchases or wallet have changed.
 */
interface IAMDataRefreshCallback {

    fun onDataRefreshed()
}
