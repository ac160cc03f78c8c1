/*
 * Holds the app's top-level navigation as a single screen value and swaps between the menu, game
 * and scores screens. All three share one GameViewModel taken from the activity. Leaving the game
 * stops it before the menu returns.
 */
package com.example.tetriz

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.tetriz.presentation.screens.GameScreen
import com.example.tetriz.presentation.screens.HighScoresScreen
import com.example.tetriz.presentation.screens.MainMenuScreen
import com.example.tetriz.presentation.viewmodel.GameViewModel

/**
 * Screen has no back-stack. Each callback below replaces the value, and the when block recomposes
 * to the matching screen.
 */
private enum class Screen { MENU, GAME, SCORES }

/**
 * The app's root: one GameViewModel for the activity, and the screen it shows.
 */
@Composable
fun TetrizApp() {
    val viewModel: GameViewModel = viewModel()
    // Held with remember only, so the value lasts across recompositions but starts again at MENU
    // whenever this composition is created anew.
    var screen by remember { mutableStateOf(Screen.MENU) }

    when (screen) {
        // startGame runs before the switch to GAME, so GameScreen's first frame already sees the
        // new game's state.
        Screen.MENU -> MainMenuScreen(
            onStartGame = { mode, playerName, player2Name ->
                viewModel.startGame(mode, playerName, player2Name)
                screen = Screen.GAME
            },
            onViewScores = { screen = Screen.SCORES }
        )
        // stopGame runs before the menu shows. Without it the abandoned game keeps falling and
        // could end and save a score later.
        Screen.GAME -> GameScreen(viewModel = viewModel, onBackToMenu = {
            viewModel.stopGame()
            screen = Screen.MENU
        })
        Screen.SCORES -> HighScoresScreen(viewModel = viewModel, onBackToMenu = { screen = Screen.MENU })
    }
}
