/*
 * Receives a server time fetched for the market, or a failure signal.
 */
package com.selrivio.inappmarket.data.entity

interface IAMServerTimeCallback {

    fun onSuccess(time: Long)

    fun onFail()
}
