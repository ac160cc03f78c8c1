/*
 * Seeds the score store directly, then checks through the High Scores screen that entries are
 * ranked by score, that one can be deleted, and that Clear All empties the list. Reads of the
 * store arrive asynchronously, so each check that follows a change waits for its text.
 */
package com.example.tetriz

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.tetriz.data.local.ScoreEntity
import com.example.tetriz.data.local.clearScores
import com.example.tetriz.data.local.saveScore
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HighScoresTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the semantics tree for up to 5 s, because rows appear only after the store's flow
     * emits.
     */
    private fun waitForText(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun savedScoresShowBestFirstAndCanBeDeletedAndCleared() {
        runBlocking {
            clearScores(rule.activity)
            // Saved in id order, but with scores 500, 1500 and 900. Ranking by score then shows
            // Bob first, Cy second and Ann third.
            saveScore(rule.activity, ScoreEntity(1, "Ann", 500, 1, 4, "SINGLE_PLAYER"))
            saveScore(rule.activity, ScoreEntity(2, "Bob", 1500, 2, 12, "VS_AI"))
            saveScore(rule.activity, ScoreEntity(3, "Cy", 900, 1, 7, "MULTIPLAYER"))
        }
        // The menu button may sit below the visible area, so it is scrolled into view before the
        // click.
        rule.onNodeWithText("High Scores").performScrollTo().performClick()
        waitForText("3. Ann  500")
        rule.onNodeWithText("1. Bob  1500").assertIsDisplayed()
        rule.onNodeWithText("Level 2 · 12 lines · VS_AI").assertIsDisplayed()
        rule.onNodeWithText("2. Cy  900").assertIsDisplayed()

        // The first Delete button belongs to the top row, Bob. Cy then moves up to rank 1 and Ann
        // to rank 2.
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        waitForText("2. Ann  500")
        rule.onNodeWithText("1. Cy  900").assertIsDisplayed()

        rule.onNodeWithText("Clear All").performClick()
        waitForText("No scores yet")
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Single Player").assertIsDisplayed()
    }
}
