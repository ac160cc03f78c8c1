/*
 * Picks a placement for the current piece by trying every rotation and column where it can come to
 * rest. Each candidate is dropped onto the board without clearing lines. The result is scored as a
 * weighted sum of total column height, full rows, holes and bumpiness. Only the current piece is
 * considered, and the caller must still carry out the returned rotation and x.
 */
package com.example.tetriz.domain

import com.example.tetriz.data.model.GameBoard
import com.example.tetriz.data.model.GameState
import com.example.tetriz.data.model.Piece
import kotlin.math.abs

class TetrisAI {

    private val WEIGHT_AGGREGATE_HEIGHT = -0.510066
    private val WEIGHT_COMPLETE_LINES = 0.760666
    private val WEIGHT_HOLES = -0.35663
    private val WEIGHT_BUMPINESS = -0.184483

    fun findBestMove(state: GameState): AIMove? {
        if (state.currentPiece == null) return null

        val possibleMoves = generateAllPossibleMoves(state)
        if (possibleMoves.isEmpty()) return null

        var bestMove = possibleMoves.first()
        var bestScore = Double.NEGATIVE_INFINITY

        // Strict > keeps the earliest of equally scored moves. An O piece, whose four rotations
        // give identical boards, therefore resolves to rotation 0.
        for (move in possibleMoves) {
            val simState = simulateMove(state, move)
            val score = evaluateBoard(simState.board)

            if (score > bestScore) {
                bestScore = score
                bestMove = move
            }
        }

        return bestMove
    }

    private fun generateAllPossibleMoves(state: GameState): List<AIMove> {
        val moves = mutableListOf<AIMove>()
        val piece = state.currentPiece ?: return emptyList()

        for (rot in 0 until 4) {
            val pieceRotation = piece.copy(rotation = rot)
            // Width counts the grid's empty columns too, so x runs past both edges. On a 10-wide
            // board a 3-wide shape tries -3 to 13, and isValidPosition decides which offsets fit.
            val pieceWidth = pieceRotation.rotatedShape[0].size

            for (targetX in -pieceWidth .. state.board.width + pieceWidth) {
                var checkY = state.pieceOffsetY
                while (state.board.isValidPosition(pieceRotation, targetX, checkY)) {
                    checkY++
                }

                // The landing row only filters out columns. simulateMove recomputes the drop with
                // getDropY, starting from row -1.
                val actualTargetY = checkY - 1

                if (actualTargetY >= 0 && state.board.isValidPosition(pieceRotation, targetX, actualTargetY)) {
                    moves.add(AIMove(rotation = rot, x = targetX))
                }
            }
        }

        return moves.distinctBy { it.rotation to it.x }
    }

    private fun simulateMove(state: GameState, move: AIMove): GameState {
        val piece = state.currentPiece?.copy(rotation = move.rotation) ?: return state

        // Full rows stay on the board, so that evaluateBoard can count them.
        val newBoard = state.board.placePiece(piece, move.x, getDropY(state.board, piece, move.x))

        return state.copy(board = newBoard)
    }

    private fun getDropY(board: GameBoard, piece: Piece, offsetX: Int): Int {
        // Scans down from row -1 and returns the last row of the unbroken valid run. If row -1 is
        // already invalid, the result is -2.
        var dropY = -2
        while (board.isValidPosition(piece, offsetX, dropY + 1)) {
            dropY++
        }
        return dropY
    }

    private fun evaluateBoard(board: GameBoard): Double {
        val heights = getColumnHeights(board)

        val aggregateHeight = heights.sum()
        val completeLines = countCompleteLines(board)
        val holes = countHoles(board, heights)
        val bumpiness = calculateBumpiness(heights)

        // E.g. a height sum of 20, one full row, 2 holes and bumpiness 6 score about -11.26.
        return (aggregateHeight * WEIGHT_AGGREGATE_HEIGHT) +
                (completeLines * WEIGHT_COMPLETE_LINES) +
                (holes * WEIGHT_HOLES) +
                (bumpiness * WEIGHT_BUMPINESS)
    }

    private fun getColumnHeights(board: GameBoard): List<Int> {
        return (0 until board.width).map { x ->
            var height = 0
            for (y in 0 until board.height) {
                if (board.cells[y][x].isFilled) {
                    // Row 0 is the top, so a topmost filled cell at y = 15 on a 20-row board gives
                    // height 5. Empty columns stay 0.
                    height = board.height - y
                    break
                }
            }
            height
        }
    }

    private fun countCompleteLines(board: GameBoard): Int {
        return board.cells.count { row -> row.all { it.isFilled } }
    }

    private fun countHoles(board: GameBoard, heights: List<Int>): Int {
        var holes = 0
        for (x in 0 until board.width) {
            var blockFound = false
            for (y in 0 until board.height) {
                // A hole is any empty cell below its column's topmost filled cell.
                if (board.cells[y][x].isFilled) {
                    blockFound = true
                } else if (blockFound) {
                    holes++
                }
            }
        }
        return holes
    }

    private fun calculateBumpiness(heights: List<Int>): Int {
        var bumpiness = 0
        for (i in 0 until heights.size - 1) {
            // Heights [3, 5, 2] give 2 + 3 = 5. Fewer than two columns give 0.
            bumpiness += abs(heights[i] - heights[i + 1])
        }
        return bumpiness
    }
}
