package com.selrivio.tigerandgoats.model

/**
 * The message sent to the opponent in an online game: a move, or, when draw is true, the game
 * ending as a draw (the move is then ignored). Callers read the flag as draw and as isDraw.
 */
class OnlineGameData {
    var move: IntArray? = null
    var draw: Boolean = false
    var isDraw: Boolean
        @JvmName("isDrawFlag") get() = draw
        @JvmName("setDrawFlag") set(value) { draw = value }
}
