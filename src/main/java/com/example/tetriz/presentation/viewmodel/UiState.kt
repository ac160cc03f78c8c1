package com.example.tetriz.presentation.viewmodel

import com.example.tetriz.data.local.ScoreEntity
import com.example.tetriz.data.model.GameMode

/**
 * The mode of the game being played and the saved scores, best first.
 */
data class UiState(
    val gameMode: GameMode = GameMode.SINGLE_PLAYER,
    val scores: List<ScoreEntity> = emptyList()
)
