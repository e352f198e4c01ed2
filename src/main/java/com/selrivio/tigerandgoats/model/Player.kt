/*
 * Tracks one side's placed and in-hand piece counts, starting from the variant's initial numbers,
 * together with its seat position.
 */
package com.selrivio.tigerandgoats.model

class Player(val playerType: PlayerType, gameVariant: GameVariant, val position: Int) {

    var placedPieceCount = gameVariant.initialPlacedPieceCount(playerType)
    var unPlacedPieceCount : Int = gameVariant.initialUnplacedPieceCount(playerType)

    fun opponentPlayerType(): PlayerType {
        return playerType.opponent()
    }

    companion object {
        val PLAYER_ONE = 1
        val PLAYER_TWO = 2

        /**
         * Any value other than PLAYER_ONE, including invalid ones, maps to PLAYER_ONE.
         */
        fun opponentPosition(position: Int) : Int {
            return if(position == PLAYER_ONE) {
                PLAYER_TWO
            } else {
                PLAYER_ONE
            }
        }
    }
}
