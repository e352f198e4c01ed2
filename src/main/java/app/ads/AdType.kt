/*
 * Enumerates the four ad formats by name and holds no other data.
 */
package app.ads

enum class AdType {
    INTERSTITIAL, REWARD, BANNER, APP_OPEN
}
