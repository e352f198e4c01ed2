/*
 * Reports whether a market request succeeded or failed, with no result data.
 */
package com.selrivio.inappmarket.data.entity

interface IAMRequestCallback {

    fun onSuccess()

    fun onFailure()
}
