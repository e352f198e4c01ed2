/*
 * Lists game outcomes and says which of them end a game: NONE and IN_PROCESS do not, while the
 * other six do, including connection loss and a player leaving.
 */
package com.selrivio.tigerandgoats.model

enum class GameResult {
    NONE {
        override fun isGameFinished(): Boolean {
            return false
        }
    },
    IN_PROCESS {
        override fun isGameFinished(): Boolean {
            return false
        }
    },
    DRAW {
        override fun isGameFinished(): Boolean {
            return true
        }
    },
    PLAYER_ONE_WON {
        override fun isGameFinished(): Boolean {
            return true
        }
    },
    PLAYER_TWO_WON {
        override fun isGameFinished(): Boolean {
            return true
        }
    },
    CONNECTION_LOST {
        override fun isGameFinished(): Boolean {
            return true
        }
    },
    PLAYER_TWO_LEFT {
        override fun isGameFinished(): Boolean {
            return true
        }
    },
    PLAYER_ONE_LEFT {
        override fun isGameFinished(): Boolean {
            return true
        }
    };

    /**
     * Each entry must override this, so a new outcome cannot be added without deciding whether it
     * ends the game.
     */
    abstract fun isGameFinished(): Boolean
}
