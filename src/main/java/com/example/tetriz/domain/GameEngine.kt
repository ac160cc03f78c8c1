/*
 * Applies player and gravity actions to a GameState by returning copies of it. Move, rotate, hard
 * drop and tick ignore input while the game is over, paused or has no current piece. A blocked
 * downward step or a hard drop goes through lockPiece, which merges the piece, clears lines,
 * rescores and spawns the queued piece.
 */
package com.example.tetriz.domain

import com.example.tetriz.data.model.GameBoard
import com.example.tetriz.data.model.GameState
import com.example.tetriz.data.model.Piece
import com.example.tetriz.data.model.PieceType

class GameEngine {

    fun movePiece(state: GameState, direction: Direction): GameState {
        if (state.isGameOver || state.isPaused || state.currentPiece == null) return state

        val newOffsetX = state.pieceOffsetX + direction.dx
        val newOffsetY = state.pieceOffsetY + direction.dy

        // A blocked sideways step leaves the state unchanged. A blocked DOWN step locks the piece
        // where it is.
        return if (state.board.isValidPosition(state.currentPiece, newOffsetX, newOffsetY)) {
            state.copy(pieceOffsetX = newOffsetX, pieceOffsetY = newOffsetY)
        } else if (direction == Direction.DOWN) {
            lockPiece(state)
        } else {
            state
        }
    }

    fun rotatePiece(state: GameState): GameState {
        if (state.isGameOver || state.isPaused || state.currentPiece == null) return state

        val rotatedPiece = state.currentPiece.copy(
            rotation = (state.currentPiece.rotation + 1) % 4
        )

        // No other offsets are tried, so a rotation blocked by a wall or the stack is simply
        // refused.
        return if (state.board.isValidPosition(rotatedPiece, state.pieceOffsetX, state.pieceOffsetY)) {
            state.copy(currentPiece = rotatedPiece)
        } else {
            state
        }
    }

    fun hardDrop(state: GameState): GameState {
        if (state.isGameOver || state.isPaused || state.currentPiece == null) return state

        var newOffsetY = state.pieceOffsetY
        // The loop probes one row ahead, so it stops on the last valid row. The piece locks even
        // if it could not move at all.
        while (state.board.isValidPosition(state.currentPiece, state.pieceOffsetX, newOffsetY + 1)) {
            newOffsetY++
        }

        val droppedState = state.copy(pieceOffsetY = newOffsetY)
        return lockPiece(droppedState)
    }

    fun tick(state: GameState): GameState {
        if (state.isGameOver || state.isPaused || state.currentPiece == null) return state
        return movePiece(state, Direction.DOWN)
    }

    private fun lockPiece(state: GameState): GameState {
        if (state.currentPiece == null) return state

        val newBoard = state.board.placePiece(
            state.currentPiece,
            state.pieceOffsetX,
            state.pieceOffsetY
        )

        val (clearedBoard, linesCleared) = newBoard.clearLines()

        val newScore = state.score + calculateScore(linesCleared, state.level)
        val newLines = state.lines + linesCleared
        // Level comes from total lines, e.g. 23 lines gives level 3. The score above still uses
        // the level held before this lock, so clearing 4 lines at level 2 adds 1600.
        val newLevel = (newLines / 10) + 1

        val nextPiece = state.nextPiece ?: Piece.random()
        val newNextPiece = Piece.random()
        // On a board 10 wide this spawns at x = 4, the same column startGame uses.
        val newOffsetX = (clearedBoard.width / 2) - 1
        val newOffsetY = if (nextPiece.type == PieceType.I) -1 else 0

        // If the next piece cannot fit at its spawn point, the game ends and currentPiece becomes
        // null. That turns every guarded action into a no-op.
        val isGameOver = !clearedBoard.isValidPosition(nextPiece, newOffsetX, newOffsetY)

        return state.copy(
            board = clearedBoard,
            currentPiece = if (isGameOver) null else nextPiece,
            nextPiece = newNextPiece,
            pieceOffsetX = if (isGameOver) 0 else newOffsetX,
            pieceOffsetY = if (isGameOver) 0 else newOffsetY,
            score = newScore,
            level = newLevel,
            lines = newLines,
            isGameOver = isGameOver
        )
    }

    private fun calculateScore(linesCleared: Int, level: Int): Int = when (linesCleared) {
        1 -> 100 * level
        2 -> 300 * level
        3 -> 500 * level
        4 -> 800 * level
        else -> 0
    }

    fun getDropSpeed(level: Int): Long {
        // Level 1 gives 800 and each level takes off 70. From level 11 upward the value stays at
        // 100.
        return maxOf(100L, 800L - (level - 1) * 70L)
    }

    fun startGame(state: GameState): GameState {
        val firstPiece = Piece.random()
        val nextPiece = Piece.random()

        return state.copy(
            board = GameBoard(),
            currentPiece = firstPiece,
            nextPiece = nextPiece,
            pieceOffsetX = 4,
            pieceOffsetY = if (firstPiece.type == PieceType.I) -1 else 0,
            score = 0,
            level = 1,
            lines = 0,
            isGameOver = false,
            isPaused = false
        )
    }
}
