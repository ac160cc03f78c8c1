package com.example.tetriz

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.tetriz.data.model.Cell
import com.example.tetriz.data.model.GameBoard
import com.example.tetriz.data.model.GameState
import com.example.tetriz.data.model.Piece
import com.example.tetriz.data.model.PieceType
import com.example.tetriz.domain.TetrisAI
import com.example.tetriz.presentation.viewmodel.GameViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VsComputerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val state get() = rule.gameViewModel.gameState.value

    /** Each placed piece leaves 4 filled cells or a tenth of a cleared line. */
    private fun placedPieces() = (state.board.cells.flatten().count { it.isFilled } + 10 * state.lines) / 4

    private fun startVsComputer() {
        rule.onNodeWithText("VS Computer").performClick()
        rule.onNodeWithText("The AI opponent is an automatic AI system").assertIsDisplayed()
        rule.onNodeWithText("Got it!").performClick()
    }

    @Test
    fun theComputerPlacesEveryPieceAndThePlayerCannotMoveThem() {
        startVsComputer()
        rule.onNodeWithText("PAUSE").assertIsDisplayed()
        rule.onNodeWithText("EXIT").assertIsDisplayed()
        listOf("Move left", "Move right", "Move down", "Rotate", "Drop").forEach {
            rule.onNode(clickLabel(it)).assertDoesNotExist()
        }
        val before = state
        rule.gameViewModel.run { moveLeft(); moveRight(); moveDown(); rotate(); hardDrop() }
        assertSame(before, state)

        // The computer moves every 500 ms and drops 100 ms later.
        rule.advance(600)
        assertEquals(1, placedPieces())
        rule.advance(6000)
        assertTrue(placedPieces() >= 8)
    }

    @Test
    fun aPauseBetweenTheComputersMoveAndItsDropHoldsThePiece() {
        startVsComputer()
        // The dialog's close takes about 100 ms of the computer's first 500, so by 450 ms the piece
        // has moved and its drop is due 100 ms after that move.
        rule.advance(450)
        rule.onNodeWithText("PAUSE").performClick()
        rule.advance(100)
        rule.onNodeWithText("RESUME").assertIsDisplayed()
        assertEquals(0, placedPieces())

        rule.onNodeWithText("RESUME").performClick()
        rule.advance(600)
        assertEquals(1, placedPieces())
    }

    @Test
    fun aColumnThatCannotBeReachedStillGetsThePiecePlaced() {
        startVsComputer()
        // Column 6 stands in the way of the column that the computer wants, 7.
        val blocked = state.copy(
            board = GameBoard(cells = List(20) { y -> List(10) { x -> Cell(isFilled = (x == 6 && y >= 1) || (y >= 18 && x !in 7..8)) } }),
            currentPiece = Piece.create(PieceType.O),
            pieceOffsetX = 4,
            pieceOffsetY = 0
        )
        assertEquals(7, TetrisAI().findBestMove(blocked)!!.x)
        @Suppress("UNCHECKED_CAST")
        val gameState = GameViewModel::class.java.getDeclaredField("_gameState")
            .apply { isAccessible = true }.get(rule.gameViewModel) as MutableStateFlow<GameState>
        gameState.value = blocked

        // The O stops at column 6 and is dropped where it stands.
        rule.advance(600)
        assertTrue(listOf(4 to 16, 5 to 16, 4 to 17, 5 to 17).all { (x, y) -> state.board.cells[y][x].isFilled })
    }
}
