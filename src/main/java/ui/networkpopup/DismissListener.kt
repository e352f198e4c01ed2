/*
 * Declares one no-argument callback, onDismiss, for implementers to supply.
 */
package ui.networkpopup

interface DismissListener {
    fun onDismiss()
}
