/*
 * Immutable value for one board square; the default is unfilled and transparent.
 */
package com.example.tetriz.data.model

import androidx.compose.ui.graphics.Color

data class Cell(
    val isFilled: Boolean = false,
    val color: Color = Color.Transparent
)
