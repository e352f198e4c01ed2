/*
 * Holds a board point's coordinates together with the bead and hint views shown there, and
 * attaches or detaches those views in the given board ViewGroup.
 */
package com.selrivio.tigerandgoats.model

import android.view.View
import android.view.ViewGroup

class Point (val x: Float, val y: Float) {

    private var hintView: View? = null
    var bead: View? = null

    /**
     * offset is subtracted from both coordinates, e.g. a point at (100, 100) with offset 20 places
     * the view at (80, 80).
     */
    fun addBead(bead: View, boardView: ViewGroup, offset: Int) {
        this.bead = bead
        bead.x = (x - offset)
        bead.y = (y - offset)
        boardView.addView(bead)
    }

    /**
     * Removes any earlier hint first, so each point keeps at most one hint attached.
     */
    fun addHint(hintView: View, boardView: ViewGroup, offset: Int) {
        removeHint(boardView)
        boardView.addView(hintView)
        this.hintView = hintView
        this.hintView!!.x = (x - offset)
        this.hintView!!.y = (y - offset)
    }

    fun removeBead(boardView: ViewGroup) {
        bead?.run {
            boardView.removeView(this)
        }
    }

    fun removeHint(boardView: ViewGroup) {
        hintView?.run {
            boardView.removeView(this)
            hintView = null
        }
    }
}
