/*
 * Renders the in-game screen from the view model's game and UI state flows, choosing a
 * side-by-side layout when the available width is at least 600dp and a stacked layout otherwise.
 * Both layouts assemble the same blocks: a title header, a stats row with the next-piece preview,
 * the bordered board, and a footer that swaps the control pad for the game-over panel once the
 * game ends. Every button in the footer forwards to a single view model call, so the screen itself
 * only holds the flag for the how-to-play dialog. Colors are defined once in GameScreen and passed
 * down as parameters.
 */
package com.example.tetriz.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.tetriz.data.model.GameMode
import com.example.tetriz.data.model.GameState
import com.example.tetriz.data.model.Piece
import com.example.tetriz.presentation.components.GameControls
import com.example.tetriz.presentation.components.GameOverDialog
import com.example.tetriz.presentation.components.HowToPlayDialog
import com.example.tetriz.presentation.components.TetrisBoard
import com.example.tetriz.presentation.viewmodel.GameViewModel
import com.example.tetriz.presentation.viewmodel.UiState

@Composable
fun GameScreen(
    viewModel: GameViewModel,
    onBackToMenu: () -> Unit
) {
    // collectAsState recomposes the screen on every emission of either flow, and both values are
    // threaded into all the sub-composables below.
    val gameState by viewModel.gameState.collectAsState()
    val uiState   by viewModel.uiState.collectAsState()
    // Starts true so the dialog shows on first composition. remember keeps it across
    // recompositions but not across a configuration change, which would show the dialog again.
    var showHowToPlay by remember { mutableStateOf(true) }

    val brandDark          = Color(0xFF0F0F1A)
    val boardBg            = Color(0xFF4682B4)
    val neonAccent         = Color(0xFF00D4FF)

    // Because the insets padding sits in this modifier, maxWidth inside the block is measured
    // after the safe-drawing insets are removed.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(brandDark)
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        // For example, a 411dp-wide phone gives false and uses the stacked layout, while an 800dp
        // tablet in landscape gives true.
        val isTablet = maxWidth >= 600.dp

        if (isTablet) {
            // Wide layout (600dp+)
            Row(modifier = Modifier.fillMaxSize().padding(8.dp)) {
                // Board on the left
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(4.dp)
                ) {
                    // The board box and the info column each have weight 1f, so each takes half of
                    // the row's width.
                    BoardContainer(gameState, boardBg, neonAccent)
                }
                // Right Controls / Info
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    GameHeader(gameState.playerName, gameState.player2Name, uiState.gameMode, neonAccent)
                    
                    StatusPanel(gameState, neonAccent)
                    
                    ControlsFooter(gameState, uiState, brandDark, viewModel, onBackToMenu)
                }
            }
        } else {
            // Narrow layout (default)
            Column(modifier = Modifier.fillMaxSize()) {
                GameHeader(gameState.playerName, gameState.player2Name, uiState.gameMode, neonAccent)

                StatusPanel(gameState, neonAccent)

                // Weight 1f lets the board take whatever height is left after the header, stats
                // and footer are measured, so the board shrinks on short screens instead of
                // pushing the controls off.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    BoardContainer(gameState, boardBg, neonAccent)
                }

                ControlsFooter(gameState, uiState, brandDark, viewModel, onBackToMenu)
            }
        }
    }

    // Dialogs
    if (showHowToPlay && !gameState.isGameOver) {
        // The dialog is suppressed while the game is over even if it was never dismissed, and it
        // returns if the game leaves that state while the flag is still true.
        HowToPlayDialog(mode = uiState.gameMode, onDismiss = { showHowToPlay = false })
    }
}

@Composable
private fun GameHeader(playerName: String, player2Name: String, mode: GameMode, accentColor: Color) { 
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text       = "TETRIZ",
            color      = accentColor,
            fontSize   = 28.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 4.sp
        )
        // Multiplayer shows both names. Every other mode shows only playerName. maxLines = 1 keeps
        // long names from growing the header.
        Text(
            text      = if (mode == GameMode.MULTIPLAYER) "$playerName  vs  $player2Name" else playerName,
            color     = Color.Gray,
            fontSize  = 11.sp,
            maxLines  = 1
        )
    }
}

@Composable
private fun StatusPanel(gameState: GameState, accentColor: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each stat is rendered as its plain toString value, with no grouping or padding, so
        // column widths change as the numbers grow.
        StatColumn("SCORE", gameState.score.toString(), Color.White)
        StatColumn("LEVEL", gameState.level.toString(), accentColor)
        StatColumn("LINES", gameState.lines.toString(), Color.White)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("NEXT", color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
            // nextPiece can be null, in which case the preview card is drawn with only its padding
            // and no cells.
            NextPiecePreview(gameState.nextPiece)
        }
    }
}

@Composable
private fun StatColumn(label: String, value: String, valueColor: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Medium)
        Text(value, color = valueColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun BoardContainer(gameState: GameState, boardBackgroundColor: Color, accentColor: Color) {
      // The clip comes before the border and background so that both follow the rounded corners.
      // The padding comes last, so the board is inset 4dp inside the border.
      Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(12.dp))
            .border(2.dp, accentColor.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
            .background(boardBackgroundColor)
            .padding(4.dp)
    ) {
        TetrisBoard(gameState = gameState)
    }
}

@Composable
private fun ControlsFooter(
    gameState: GameState,
    uiState: UiState,
    brandDark: Color,
    viewModel: GameViewModel,
    onBackToMenu: () -> Unit
) {
    Surface(
        modifier        = Modifier.fillMaxWidth(),
        color           = brandDark.copy(alpha = 0.95f),
        shadowElevation = 8.dp
    ) {
        // At game over the whole control pad is replaced, so movement input is no longer reachable
        // from this footer.
        if (gameState.isGameOver) {
            GameOverDialog(
                score          = gameState.score,
                onRestart      = { viewModel.startGame(uiState.gameMode, gameState.playerName, gameState.player2Name) },
                onMenu         = onBackToMenu
            )
        } else {
            // isVsAi is derived from the UI mode rather than from the game state, and isPaused
            // comes from the game state, so the pause button reflects what the view model reports.
            GameControls(
                onLeft       = { viewModel.moveLeft() },
                onRight      = { viewModel.moveRight() },
                onDown       = { viewModel.moveDown() },
                onRotate     = { viewModel.rotate() },
                onDrop       = { viewModel.hardDrop() },
                onPause      = { viewModel.togglePause() },
                onExit       = onBackToMenu,
                isPaused     = gameState.isPaused,
                isVsAi       = uiState.gameMode == GameMode.VS_AI,
                modifier     = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }
    }
}

@Composable
fun NextPiecePreview(
    piece: Piece?,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier,
        colors   = CardDefaults.cardColors(containerColor = Color(0xFF0F3460))
    ) {
        Column(
            modifier            = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null piece leaves the column empty, which keeps the card's size at just its
            // padding.
            piece?.let { PiecePreview(it) }
        }
    }
}

@Composable
fun PiecePreview(piece: Piece?) {
    piece?.let {
        // The preview draws the piece in its current rotation, one Row per shape row and one 16dp
        // box per cell, with 3dp gaps in both directions.
        val shape = it.rotatedShape
        Column(
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            for (row in shape) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment     = Alignment.Top
                ) {
                    for (cell in row) {
                        Box(
                            modifier = Modifier
                                .size(16.dp)
                                .background(
                                    if (cell == 1) it.color else Color.Transparent,
                                    RoundedCornerShape(3.dp)
                                )
                        )
                    }
                }
            }
        }
    }
}
