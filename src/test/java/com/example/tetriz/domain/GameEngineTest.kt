/*
 * Unit-tests GameEngine's rules on hand-built states: blocked moves, rotation, locking, line
 * clears and scoring, drop speed and game over. It also tests TetrisAI's choice of landing. The
 * boards are 20 rows by 10 columns, with row 0 at the top. Each state's next piece is a T, so what
 * spawns after a lock is known.
 */
package com.example.tetriz.domain

import com.example.tetriz.data.model.Cell
import com.example.tetriz.data.model.GameBoard
import com.example.tetriz.data.model.GameState
import com.example.tetriz.data.model.Piece
import com.example.tetriz.data.model.PieceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class GameEngineTest {
    private val engine = GameEngine()

    /**
     * The predicate gets the column x and the row y, and fills the cells for which it returns
     * true.
     */
    private fun board(filled: (x: Int, y: Int) -> Boolean) =
        GameBoard(cells = List(20) { y -> List(10) { x -> Cell(isFilled = filled(x, y)) } })

    /**
     * The rotation is set on the piece directly, so a piece can start already turned without
     * calling rotatePiece.
     */
    private fun state(type: PieceType, x: Int, y: Int, board: GameBoard = GameBoard(), rotation: Int = 0) =
        GameState(board = board, currentPiece = Piece.create(type).copy(rotation = rotation),
            nextPiece = Piece.create(PieceType.T), pieceOffsetX = x, pieceOffsetY = y)

    @Test
    fun blockedMovesAndRotationsChangeNothing() {
        val atWall = state(PieceType.O, 0, 5)
        // A blocked move returns the very same state object, not an equal copy.
        assertSame(atWall, engine.movePiece(atWall, Direction.LEFT))
        assertEquals(1, engine.movePiece(atWall, Direction.RIGHT).pieceOffsetX)

        // A quarter turn clockwise, and no wall kick when the turned piece would leave the board.
        val t = engine.rotatePiece(state(PieceType.T, 3, 5))
        // The T's flat top turned a quarter clockwise gives the column with the bump on its right.
        assertEquals(listOf(listOf(0, 1, 0), listOf(0, 1, 1), listOf(0, 1, 0)), t.currentPiece!!.rotatedShape)
        val lowI = state(PieceType.I, 3, 17)
        assertSame(lowI, engine.rotatePiece(lowI))
    }

    @Test
    fun blockedDownLocksThePieceAndSpawnsTheNext() {
        // At row 18 the O already rests on the floor, so a DOWN move locks it instead of moving
        // it.
        val locked = engine.movePiece(state(PieceType.O, 0, 18), Direction.DOWN)
        assertTrue(listOf(0 to 18, 1 to 18, 0 to 19, 1 to 19).all { (x, y) -> locked.board.cells[y][x].isFilled })
        assertEquals(PieceType.T, locked.currentPiece!!.type)
        // The next piece spawns at column 4, row 0.
        assertEquals(4 to 0, locked.pieceOffsetX to locked.pieceOffsetY)
    }

    @Test
    fun fullRowsClearAndScoreByTheLevelBeforeTheLock() {
        // Four rows full but for column 0, filled by an upright I: 800 x level 3.
        val four = engine.hardDrop(state(PieceType.I, -2, 0, board { x, y -> y >= 16 && x > 0 }, rotation = 1)
            .copy(level = 3, score = 10))
        assertEquals(10 + 2400, four.score)
        assertEquals(4, four.lines)
        assertTrue(four.board.cells.flatten().none { it.isFilled })

        // One row at level 1 gives 100, and the tenth line raises the level.
        val one = engine.hardDrop(state(PieceType.I, -2, 0, board { x, y -> y == 19 && x > 0 }, rotation = 1)
            .copy(lines = 9))
        // The score uses level 1, the level before this lock: one line gives 100.
        assertEquals(100, one.score)
        assertEquals(10, one.lines)
        // Reaching 10 lines raises the level from 1 to 2.
        assertEquals(2, one.level)
        // Only row 19 clears. The I's other three cells shift down and stay in column 0.
        assertEquals(3, one.board.cells.count { row -> row[0].isFilled })
    }

    @Test
    fun dropSpeedFallsSeventyAPerLevelToItsFloor() {
        // Each level takes 70 ms off 800. Level 11 gives 800 - 700 = 100, and higher levels stay
        // at that floor of 100.
        assertEquals(800L, engine.getDropSpeed(1))
        assertEquals(730L, engine.getDropSpeed(2))
        assertEquals(100L, engine.getDropSpeed(11))
        assertEquals(100L, engine.getDropSpeed(30))
    }

    @Test
    fun theGameEndsWhenTheNextPieceCannotSpawn() {
        // The O locks, but the T cannot spawn at column 4 because row 0 is filled at columns 3 to
        // 6.
        val over = engine.hardDrop(state(PieceType.O, 0, 5, board { x, y -> y == 0 && x in 3..6 }))
        assertTrue(over.isGameOver)
        assertNull(over.currentPiece)
        // A finished game does not advance: tick returns the same object.
        assertSame(over, engine.tick(over))
    }

    @Test
    fun theComputerWeighsEachLandingWithItsFullRowsStillInPlace() {
        val gap = state(PieceType.O, 4, 0, board { x, y -> y == 19 && x !in 3..4 })
        // The only gap in row 19 is at columns 3 and 4, and the O fills it at rotation 0.
        assertEquals(AIMove(rotation = 0, x = 3), TetrisAI().findBestMove(gap))

        // Scored with its full row still in place, closing row 18 over the gap at (1, 19) loses to
        // filling column 1 to the floor.
        val buried = state(PieceType.L, 4, 0, board { x, y -> (y == 18 && x !in 1..2) || (y == 19 && x != 1 && x != 9) })
        // The chosen L turns three quarters and stands at column 0.
        assertEquals(AIMove(rotation = 3, x = 0), TetrisAI().findBestMove(buried))
    }
}
