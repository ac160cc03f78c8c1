/*
 * Renders the saved scores held in GameViewModel's uiState as a ranked list, with per-entry delete
 * and a clear-all button. Every button only forwards to the view model. The list redraws when
 * uiState emits the changed scores, so a removed row disappears on the next emission rather than
 * at the click. The Back button hands control to the caller's callback.
 */
package com.example.tetriz.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tetriz.presentation.viewmodel.GameViewModel

/**
 * The saved scores, best first as the store gives them, each with a button that deletes it.
 */
@Composable
fun HighScoresScreen(
    viewModel: GameViewModel,
    onBackToMenu: () -> Unit
) {
    // collectAsState subscribes for as long as this screen is composed. Each emission of a changed
    // score list recomposes the rows.
    val uiState by viewModel.uiState.collectAsState()

    // safeDrawing insets keep the title and buttons clear of system bars and cutouts. The extra 16
    // dp padding is applied inside those insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1A1A2E))
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("HIGH SCORES", color = Color(0xFF00F0F0), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)

        // Either branch takes weight(1f) of the column, so the button row stays pinned at the
        // bottom whether or not scores exist.
        if (uiState.scores.isEmpty()) {
            Text("No scores yet", color = Color.Gray, fontSize = 14.sp, modifier = Modifier.weight(1f))
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rank is the list position plus one, not a stored value. With scores Bob 1500, Cy
                // 900, Ann 500 in that order, Ann's row reads "3. Ann  500". Deleting Bob
                // re-numbers her to 2.
                itemsIndexed(uiState.scores) { index, entry ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF16213E), RoundedCornerShape(8.dp))
                            .padding(start = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // The two spaces between name and score are part of the text that the
                            // UI tests match exactly.
                            Text("${index + 1}. ${entry.playerName}  ${entry.score}", color = Color.White, fontWeight = FontWeight.Bold)
                            // The mode is shown as the stored string as it stands, for example
                            // "VS_AI".
                            Text(
                                "Level ${entry.level} · ${entry.lines} lines · ${entry.gameMode}",
                                color = Color.LightGray,
                                fontSize = 12.sp
                            )
                        }
                        // Deletes by the entry's id, not its row index, so the rank numbers shown
                        // have no effect on which score is removed.
                        IconButton(onClick = { viewModel.deleteScore(entry.id) }) {
                            Icon(Icons.Default.Delete, "Delete", tint = Color(0xFFE53935))
                        }
                    }
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Disabled on an empty list, so Clear All cannot be pressed while "No scores yet" is
            // showing.
            Button(
                onClick = { viewModel.clearScores() },
                enabled = uiState.scores.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(Color(0xFFE53935))
            ) { Text("Clear All") }
            Button(
                onClick = onBackToMenu,
                colors = ButtonDefaults.buttonColors(Color(0xFF0F3460))
            ) { Text("Back", color = Color.White) }
        }
    }
}
