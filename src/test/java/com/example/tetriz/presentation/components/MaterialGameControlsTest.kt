/*
 * Renders MaterialGameControls on its own, replacing the app's content, and records each callback
 * in order. It then flips the paused flag and checks which buttons stay enabled. The labels are
 * matched exactly as the pad draws them.
 */
package com.example.tetriz.presentation.components

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.tetriz.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MaterialGameControlsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theMaterialPadRendersCallsBackAndHoldsTheMovesWhilePaused() {
        val calls = mutableListOf<String>()
        // Held in Compose state, so setting it later recomposes the pad with the new value.
        var paused by mutableStateOf(false)
        rule.runOnUiThread {
            rule.activity.setContent {
                MaterialGameControls(
                    onMoveLeft = { calls += "left" }, onMoveRight = { calls += "right" }, onMoveDown = { calls += "down" },
                    onMoveUpReleased = {}, onMoveDownReleased = { calls += "released" }, onRotate = { calls += "rotate" },
                    onPause = { calls += "pause" }, isPaused = paused, isGameOver = false
                )
            }
        }
        listOf("◀", "▶", "▼", "↻", "⏸ 暂停").forEach { rule.onNodeWithText(it).performClick() }
        // The ▼ tap records "released" before "down", so the release callback fires ahead of the
        // move for a tap.
        assertEquals(listOf("left", "right", "released", "down", "rotate", "pause"), calls)

        paused = true
        // While paused, the pause button reads "▶ 继续" and stays enabled so play can resume, but
        // the move buttons are disabled.
        rule.onNodeWithText("▶ 继续").assertIsEnabled()
        rule.onNodeWithText("◀").assertIsNotEnabled()
    }
}
