/*
 * Names the kind of change passed to postIAMDataRefresh, which only logs it.
 */
package com.selrivio.inappmarket.data.entity

enum class DataRefreshType {
    TRANSACTION_SYNC,
    WALLET_SYNC,
    BILLING_PURCHASE_UPDATE
}
