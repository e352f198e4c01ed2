/*
 * Checks that PlayerType is found by its stored id and maps each side to its opponent, and that
 * only two GameResult values count as unfinished.
 */
package com.selrivio.tigerandgoats.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelRulesTest {
    @Test
    fun playerTypeIsFoundByStoredIdAndKnowsItsOpponent() {
        assertEquals(PlayerType.TIGER, PlayerType.valueOf(1))
        assertEquals(PlayerType.GOAT, PlayerType.valueOf(2))
        assertEquals(PlayerType.NONE, PlayerType.valueOf(-1))
        // An id that matches no type returns null instead of throwing.
        assertNull(PlayerType.valueOf(7))
        assertEquals(PlayerType.GOAT, PlayerType.TIGER.opponent())
        assertEquals(PlayerType.TIGER, PlayerType.GOAT.opponent())
        assertEquals(PlayerType.NONE, PlayerType.NONE.opponent())
    }

    @Test
    fun onlyNoneAndInProcessAreUnfinished() {
        val unfinished = GameResult.values().filter { !it.isGameFinished() }
        // Comparing lists also checks declaration order, because values() returns the values in
        // that order.
        assertEquals(listOf(GameResult.NONE, GameResult.IN_PROCESS), unfinished)
        assertTrue(GameResult.PLAYER_ONE_LEFT.isGameFinished())
        assertFalse(GameResult.IN_PROCESS.isGameFinished())
    }
}
