/*
 * Immutable snapshot of one game: board, current and next piece, the current piece's offset, and
 * score, level, lines and flags.
 */
package com.example.tetriz.data.model

data class GameState(
    val board: GameBoard = GameBoard(),
    val currentPiece: Piece? = null,
    val nextPiece: Piece? = null,
    val pieceOffsetX: Int = 0,
    val pieceOffsetY: Int = 0,
    val score: Int = 0,
    val level: Int = 1,
    val lines: Int = 0,
    val isGameOver: Boolean = false,
    val isPaused: Boolean = false,
    val playerName: String = "Player",
    val player2Name: String = "Player 2"
)
