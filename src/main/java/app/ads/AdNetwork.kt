/*
 * Enumerates the two ad networks by name and holds no other data.
 */
package app.ads

enum class AdNetwork {
    ADMOB, IRON_SOURCE
}
