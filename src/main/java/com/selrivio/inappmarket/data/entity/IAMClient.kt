package com.selrivio.inappmarket.data.entity

/**
 * The app that hosts the market.
 */
enum class IAMClient {
    TIGER_AND_GOATS
}
