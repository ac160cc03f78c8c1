/*
 * Lists the seven tetromino kinds that Piece.create maps to shapes.
 */
package com.example.tetriz.data.model

enum class PieceType {
    I, O, T, S, Z, J, L
}
