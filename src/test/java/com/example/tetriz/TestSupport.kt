package com.example.tetriz

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.tetriz.presentation.viewmodel.GameViewModel
import org.robolectric.Shadows.shadowOf
import java.time.Duration

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** The GameViewModel that TetrizApp got from the activity. */
val AppRule.gameViewModel: GameViewModel
    get() = ViewModelProvider(activity)[GameViewModel::class.java]

/** Lets the game's loops on the main looper run for this long. */
fun AppRule.advance(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    waitForIdle()
}

/** A control of the game pad, found by the label of its click action. */
fun clickLabel(label: String) = SemanticsMatcher("click label $label") {
    it.config.getOrNull(SemanticsActions.OnClick)?.label == label
}
