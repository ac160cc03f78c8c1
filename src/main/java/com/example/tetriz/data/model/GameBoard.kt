/*
 * Immutable grid indexed cells[y][x], with row 0 at the top, where each change returns a new board
 * via copy. A piece is checked with isValidPosition before placePiece locks it, and clearLines
 * then drops full rows and counts them.
 */
package com.example.tetriz.data.model

data class GameBoard(
    val width: Int = 10,
    val height: Int = 20,
    val cells: List<List<Cell>> = List(height) { List(width) { Cell() } }
) {
    // Negative y is allowed so a piece may sit partly above the visible board.
    fun isWithinBounds(x: Int, y: Int): Boolean {
        return x in 0 until width && y < height
    }

    fun isValidPosition(piece: Piece, offsetX: Int, offsetY: Int): Boolean {
        val shape = piece.rotatedShape

        for (y in shape.indices) {
            for (x in shape[y].indices) {
                if (shape[y][x] == 1) {
                    val newX = offsetX + x
                    val newY = offsetY + y

                    if (!isWithinBounds(newX, newY)) {
                        return false
                    }

                    // The newY >= 0 guard skips the lookup for squares above the board, which
                    // would otherwise index a negative row.
                    if (newY >= 0 && cells[newY][newX].isFilled) {
                        return false
                    }
                }
            }
        }

        return true
    }

    fun placePiece(piece: Piece, offsetX: Int, offsetY: Int): GameBoard {
        val shape = piece.rotatedShape
        val newCells = cells.map { row -> row.toMutableList() }.toMutableList()

        for (y in shape.indices) {
            for (x in shape[y].indices) {
                if (shape[y][x] == 1) {
                    val newY = offsetY + y
                    val newX = offsetX + x

                    // Squares above row 0 are dropped, so a piece locked partly above the board
                    // keeps only its visible part.
                    if (newY in 0 until height) {
                        newCells[newY][newX] = Cell(isFilled = true, color = piece.color)
                    }
                }
            }
        }

        return this.copy(cells = newCells)
    }

    fun clearLines(): Pair<GameBoard, Int> {
        // Keeps each row with an empty cell; two full rows on a 20-row board leave 18, so
        // linesCleared is 2.
        val newCells = cells.filter { row -> row.any { !it.isFilled } }.toMutableList()
        val linesCleared = height - newCells.size

        repeat(linesCleared) {
            // Blank rows go in at the top so the board stays height rows tall and kept rows shift
            // down.
            newCells.add(0, List(width) { Cell() })
        }

        return Pair(this.copy(cells = newCells), linesCleared)
    }
}
