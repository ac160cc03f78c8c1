/*
 * Models a tetromino as a fixed square grid of 0/1 cells, where 1 is filled, plus a rotation
 * count. rotatedShape derives the current orientation on every read by turning the grid clockwise
 * rotation % 4 times. Callers get other orientations by copying with a new rotation, not by
 * editing shape.
 */
package com.example.tetriz.data.model

import androidx.compose.ui.graphics.Color

data class Piece(
    val type: PieceType,
    val color: Color,
    val shape: List<List<Int>>,
    var rotation: Int = 0
) {
    /**
     * This is recomputed on each access. For T at rotation 1, the rows become [0,1,0], [0,1,1],
     * [0,1,0].
     */
    val rotatedShape: List<List<Int>>
        get() {
            var result = shape
            repeat(rotation % 4) {
                result = rotateMatrix(result)
            }
            return result
        }

    /**
     * Column i is read bottom-up into row i, which is a clockwise quarter turn. n is used for both
     * dimensions, so the matrix must be square, as every shape in create is.
     */
    private fun rotateMatrix(matrix: List<List<Int>>): List<List<Int>> {
        val n = matrix.size
        return List(n) { i ->
            List(n) { j ->
                matrix[n - 1 - j][i]
            }
        }
    }

    companion object {
        fun create(type: PieceType): Piece = when (type) {
            PieceType.I -> Piece(
                PieceType.I, Color(0xFF00F0F0),
                listOf(
                    listOf(0, 0, 0, 0),
                    listOf(1, 1, 1, 1),
                    listOf(0, 0, 0, 0),
                    listOf(0, 0, 0, 0)
                )
            )
            PieceType.O -> Piece(
                PieceType.O, Color(0xFFF0F000),
                listOf(
                    listOf(1, 1),
                    listOf(1, 1)
                )
            )
            PieceType.T -> Piece(
                PieceType.T, Color(0xFFA000F0),
                listOf(
                    listOf(0, 1, 0),
                    listOf(1, 1, 1),
                    listOf(0, 0, 0)
                )
            )
            PieceType.S -> Piece(
                PieceType.S, Color(0xFF00F000),
                listOf(
                    listOf(0, 1, 1),
                    listOf(1, 1, 0),
                    listOf(0, 0, 0)
                )
            )
            PieceType.Z -> Piece(
                PieceType.Z, Color(0xFFF00000),
                listOf(
                    listOf(1, 1, 0),
                    listOf(0, 1, 1),
                    listOf(0, 0, 0)
                )
            )
            PieceType.J -> Piece(
                PieceType.J, Color(0xFF0000F0),
                listOf(
                    listOf(1, 0, 0),
                    listOf(1, 1, 1),
                    listOf(0, 0, 0)
                )
            )
            PieceType.L -> Piece(
                PieceType.L, Color(0xFFF0A000),
                listOf(
                    listOf(0, 0, 1),
                    listOf(1, 1, 1),
                    listOf(0, 0, 0)
                )
            )
        }

        fun random(): Piece = create(PieceType.values().random())
    }
}
