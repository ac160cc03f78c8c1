package com.example.tetriz.presentation.components

import androidx.compose.ui.graphics.Color

/**
 * Colours of the Material control pad, taken from the app's dark navy and cyan palette.
 */
object TetrisColors {
    val SidebarBg = Color(0xFF16213E)
    val TextPrimary = Color.White
    val ButtonRotate = Color(0xFFA000F0)
    val ButtonDefault = Color(0xFF0F3460)
}
