/*
 * Drives a single-player game through the real activity UI and checks the results in
 * GameViewModel's gameState, which it reads directly. The first test covers moving, rotating,
 * timed falling, pausing, hard drop and exit. The second test ends games by repeated hard drops,
 * then checks the Game Over screen, its two buttons and the score each finished game saves. Time
 * is advanced by hand with advance, so falling is deterministic.
 */
package com.example.tetriz

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.tetriz.data.local.ScoreEntity
import com.example.tetriz.data.local.clearScores
import com.example.tetriz.data.model.GameMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class GameScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, not a stored value, so every use after a click reads the state as it is now.
     */
    private val state get() = rule.gameViewModel.gameState.value

    @Test
    fun controlsMoveRotateDropAndPauseTheFallingPiece() {
        // Each mode first shows a How to Play dialog. The game pad is only usable after "Got it!"
        // closes it.
        rule.onNodeWithText("Single Player").performClick()
        rule.onNodeWithText("How to Play").assertIsDisplayed()
        rule.onNodeWithText("Got it!").performClick()
        listOf("TETRIZ", "Player", "SCORE", "LEVEL", "LINES", "NEXT").forEach { rule.onNodeWithText(it).assertIsDisplayed() }

        val x = state.pieceOffsetX
        val y = state.pieceOffsetY
        // The pad's buttons are found by their click-action labels, through clickLabel. Left then
        // right returns the piece to its starting column x.
        rule.onNode(clickLabel("Move left")).performClick()
        assertEquals(x - 1, state.pieceOffsetX)
        rule.onNode(clickLabel("Move right")).performClick()
        assertEquals(x, state.pieceOffsetX)
        rule.onNode(clickLabel("Move down")).performClick()
        assertEquals(y + 1, state.pieceOffsetY)
        rule.onNode(clickLabel("Rotate")).performClick()
        // Rotation counts quarter turns from 0, so one press gives 1.
        assertEquals(1, state.currentPiece!!.rotation)

        // Pieces fall every getDropSpeed(1) = 800 ms, and not while paused.
        rule.advance(800)
        // One row comes from the earlier Move down and one from the single 800 ms fall.
        assertEquals(y + 2, state.pieceOffsetY)
        rule.onNodeWithText("PAUSE").performClick()
        rule.onNodeWithText("RESUME").assertIsDisplayed()
        // 2400 ms is three level-1 drop intervals, and the row must not change during any of them.
        rule.advance(2400)
        assertEquals(y + 2, state.pieceOffsetY)
        rule.onNodeWithText("RESUME").performClick()
        rule.onNodeWithText("PAUSE").assertIsDisplayed()
        rule.advance(800)
        assertEquals(y + 3, state.pieceOffsetY)

        // A hard drop locks the piece at the bottom, and the NEXT piece comes in.
        val next = state.nextPiece!!
        rule.onNode(clickLabel("Drop")).performClick()
        // Exactly one piece's 4 cells are filled, so the drop locked a piece and cleared no line.
        assertEquals(4, state.board.cells.flatten().count { it.isFilled })
        // The piece shown as NEXT before the drop becomes the current piece.
        assertEquals(next.type, state.currentPiece!!.type)

        rule.onNodeWithText("EXIT").performClick()
        rule.onNodeWithText("Single Player").assertIsDisplayed()
        // The game left behind falls no further, so it cannot end and save a score later.
        val leftAt = state.pieceOffsetY
        rule.advance(2400)
        assertEquals(leftAt, state.pieceOffsetY)
    }

    @Test
    fun gameOverShowsTheScoreSavesItAndOffersPlayAgainAndMenu() {
        // Emptying the store first lets single() below find exactly this game's score.
        runBlocking { clearScores(rule.activity) }
        rule.onNodeWithText("Single Player").performClick()
        rule.onNodeWithText("Got it!").performClick()
        dropUntilGameOver()
        val over = state
        // The Game Over screen shows the final score taken from the same state the test reads.
        rule.onNodeWithText("Final Score: ${over.score}").assertIsDisplayed()

        // Both buttons are pressed before the game loop next wakes, and each ended game is saved.
        rule.onNodeWithText("Play Again").performClick()
        assertFalse(state.isGameOver)
        assertEquals(GameMode.SINGLE_PLAYER, rule.gameViewModel.uiState.value.gameMode)
        // Saving happens off the click, so the test polls for up to 5 s until the score list has
        // an entry.
        rule.waitUntil(5_000) { rule.gameViewModel.uiState.value.scores.isNotEmpty() }
        val saved = rule.gameViewModel.uiState.value.scores.single()
        assertTrue(saved.id > 0)
        // The expected entry is the default name "Player", the score widened to Long, the level
        // and lines at game over, and the mode's name.
        assertEquals(ScoreEntity(saved.id, "Player", over.score.toLong(), over.level, over.lines, "SINGLE_PLAYER"), saved)

        // The pad is back on screen, so Play Again went straight into a new game with no dialog in
        // between.
        rule.onNode(clickLabel("Move left")).assertIsDisplayed()
        dropUntilGameOver()
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithText("Single Player").assertIsDisplayed()
        // Leaving through Menu also saves the second finished game, which makes two entries.
        rule.waitUntil(5_000) { rule.gameViewModel.uiState.value.scores.size == 2 }
    }

    /**
     * The counter caps the loop at 100 drops, so a game that never ends makes the assertion below
     * fail instead of looping forever.
     */
    private fun dropUntilGameOver() {
        var drops = 0
        while (!state.isGameOver && drops++ < 100) rule.onNode(clickLabel("Drop")).performClick()
        rule.onNodeWithText("Game Over!").assertIsDisplayed()
    }
}
