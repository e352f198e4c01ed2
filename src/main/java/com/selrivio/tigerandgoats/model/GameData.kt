/*
 * Holds a saved board state with both players and the side to move, and checks that the board's
 * shape fits a game variant before use.
 */
package com.selrivio.tigerandgoats.model

class GameData(
    val positionStatus: IntArray, val playerOne: Player,
    val playerTwo: Player, val currentPlayerType: PlayerType) {
    /**
     * The board length must be 25 for VARIANT_ONE, 23 for VARIANT_TWO and 10 for any other
     * variant. Outside VARIANT_ONE, the current player must also be GOAT or TIGER, so a 23-entry
     * board with another player type fails.
     */
    fun isValid(gameVariant: GameVariant): Boolean {
        return when (gameVariant) {
            GameVariant.VARIANT_ONE -> {
                positionStatus.size == 25
            }
            GameVariant.VARIANT_TWO -> {
                if(positionStatus.size == 23){
                    when(currentPlayerType){
                        PlayerType.GOAT, PlayerType.TIGER -> true
                        else -> false
                    }
                } else{
                    false
                }
            }
            else -> {
                if(positionStatus.size == 10){
                    when(currentPlayerType){
                        PlayerType.GOAT, PlayerType.TIGER -> true
                        else -> false
                    }
                } else{
                    false
                }
            }
        }
    }
}
