/*
 * Holds a chosen placement as a rotation count and a horizontal board offset.
 */
package com.example.tetriz.domain

data class AIMove(
    val rotation: Int,
    val x: Int
)
