package com.example.tetriz.domain

/**
 * One step of a piece on the board: dx to the right, dy down (row 0 is the top).
 */
enum class Direction(val dx: Int, val dy: Int) {
    LEFT(-1, 0),
    RIGHT(1, 0),
    DOWN(0, 1)
}
