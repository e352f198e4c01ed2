package com.selrivio.tigerandgoats.model

/**
 * The message sent to the opponent in an online game: a move, or, when draw is true, the game
 * ending as a draw (the move is then ignored).
 */
class OnlineGameData {
    var move: IntArray? = null
    var draw: Boolean = false
}
