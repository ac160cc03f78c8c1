/*
 * Checks that launching the activity lands on the main menu with every expected entry present. It
 * then logs the semantics tree of the whole screen.
 */
package com.example.tetriz

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheMainMenu() {
        listOf("TETRIZ", "Single Player", "VS Computer", "2 Player (Multiplayer)", "Player: Player", "High Scores",
            "How to Play / Instructions", "PEGI 3", "Developer by studio.example").forEach {
            // The lower entries can fall outside the first viewport, so each one is scrolled into
            // view before the displayed check.
            rule.onNodeWithText(it).performScrollTo().assertIsDisplayed()
        }
        // The README's start command shows this tree of the menu (-Drobolectric.logging=stdout).
        rule.onRoot().printToLog("TetrizApp")
    }
}
