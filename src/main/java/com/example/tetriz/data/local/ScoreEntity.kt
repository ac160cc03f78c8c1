/*
 * Holds one saved score; the defaults allow a no-argument instance.
 */
package com.example.tetriz.data.local

data class ScoreEntity(
    val id: Long = 0,
    val playerName: String = "",
    val score: Long = 0L,
    val level: Int = 1,
    val lines: Int = 0,
    val gameMode: String = ""
)
