/*
 * Exercises the main menu's dialogs: the player-name editor, the How to Play sheet and the
 * two-player names dialog. Each test uses the real activity under Robolectric. Changes to a
 * dialog's text field only take effect through its confirm button. Dismissing a dialog any other
 * way keeps the previous values and starts nothing.
 */
package com.example.tetriz

import android.view.MotionEvent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.tetriz.data.model.GameMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class MenuDialogsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Robolectric does not dismiss a dialog on a Compose-level click outside it. This helper
     * instead sends a down and an up event at (-100, -100), outside the latest dialog's window,
     * and then waits for Compose to process the dismissal.
     */
    private fun tapOutsideTheDialog() {
        val dialog = ShadowDialog.getLatestDialog()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, -100f, -100f, 0))
        }
        rule.waitForIdle()
    }

    @Test
    fun playerNameIsKeptOnOkAndDroppedOnATapOutside() {
        // The menu button's text embeds the current name, which defaults to "Player".
        rule.onNodeWithText("Player: Player").performClick()
        rule.onNodeWithText("Enter Player Name").assertIsDisplayed()
        // The dialog's only editable field is found by its set-text action, since it has no label
        // to match.
        rule.onNode(hasSetTextAction()).performTextReplacement("Alice")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Player: Alice").assertIsDisplayed()

        rule.onNodeWithText("Player: Alice").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Bob")
        // "Bob" was typed but never confirmed, so dismissing by tapping outside must leave the
        // name as Alice.
        tapOutsideTheDialog()
        rule.onNodeWithText("Enter Player Name").assertDoesNotExist()
        rule.onNodeWithText("Player: Alice").assertIsDisplayed()

        rule.onNodeWithText("Single Player").performClick()
        rule.onNodeWithText("Got it!").performClick()
        // The confirmed name carries into the game's header once the mode's instruction dialog is
        // closed.
        rule.onNodeWithText("Alice").assertIsDisplayed()
    }

    @Test
    fun howToPlayShowsItsSectionsUntilGotIt() {
        // The entry sits low in the menu, so it is scrolled into view before the click.
        rule.onNodeWithText("How to Play / Instructions").performScrollTo().performClick()
        rule.onNodeWithText("How to Play Super Tetris").assertIsDisplayed()
        // The sheet's content scrolls, so each heading is scrolled to before being checked.
        listOf("GAME MODES", "SPEED SYSTEM", "How Speed Works", "CONTROLS", "Touch Controls", "SCORING", "Points",
            "• 1 Line = 100 points").forEach { rule.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
        // These sections share their titles with the menu's buttons.
        listOf("Single Player", "VS Computer", "2 Player (Multiplayer)").forEach { rule.onAllNodesWithText(it).assertCountEquals(2) }
        // Matching is case-sensitive, and this dialog's button reads "Got It!", unlike the game's
        // "Got it!".
        rule.onNodeWithText("Got It!").performClick()
        rule.onNodeWithText("How to Play Super Tetris").assertDoesNotExist()
    }

    @Test
    fun twoPlayersStartAMultiplayerGameWithBothNamesAndCancelStartsNothing() {
        rule.onNodeWithText("2 Player (Multiplayer)").performClick()
        rule.onNodeWithText("Enter Player Names").assertIsDisplayed()
        // Cancelling must not start a game, so no current piece exists afterwards.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Enter Player Names").assertDoesNotExist()
        assertNull(rule.gameViewModel.gameState.value.currentPiece)

        rule.onNodeWithText("2 Player (Multiplayer)").performClick()
        // A first name of only a space is shown as "Player" in the header below, while the second
        // name is kept as typed.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(" ")
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("Bea")
        rule.onNodeWithText("Start").performClick()
        // Multiplayer shows its own instruction dialog before play.
        rule.onNodeWithText("Both players share the same screen and controls:").assertIsDisplayed()
        rule.onNodeWithText("Got it!").performClick()
        rule.onNodeWithText("Player  vs  Bea").assertIsDisplayed()
        assertEquals(GameMode.MULTIPLAYER, rule.gameViewModel.uiState.value.gameMode)
        // In multiplayer the full pad, including Pause and Exit, is available by click label.
        listOf("Move left", "Move right", "Move down", "Rotate", "Drop", "Pause", "Exit").forEach {
            rule.onNode(clickLabel(it)).assertIsDisplayed()
        }
    }
}
