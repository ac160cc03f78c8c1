/*
 * Shows the main menu as a scrollable column of buttons on a dark full-screen background and
 * passes the chosen game mode and both player names to the caller through onStartGame. Five pieces
 * of remembered state hold the two names and one flag for each of three dialogs. Menu buttons
 * either call a callback directly or set a flag; each dialog is drawn after the Box while its flag
 * is true and clears the flag when it closes. Single Player and VS Computer start straight away
 * with the current names, while multiplayer first opens a dialog that edits both names.
 * InfoSection draws each titled panel inside the help dialog.
 */
package com.example.tetriz.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tetriz.data.model.GameMode
import com.example.tetriz.presentation.components.GameLogo
import com.example.tetriz.presentation.components.PegiBadge

/**
 * onStartGame always receives the mode first, then the player 1 name, then the player 2 name. The
 * player 2 name is passed in every mode, so the receiver decides whether to use it.
 */
@Composable
fun MainMenuScreen(
    onStartGame: (GameMode, String, String) -> Unit,
    onViewScores: () -> Unit
) {
    // Plain remember keeps these values across recompositions but not after the screen leaves
    // composition, so the names go back to "Player" and "Player 2" then.
    var playerName by remember { mutableStateOf("Player") }
    var player2Name by remember { mutableStateOf("Player 2") }
    // Each flag is set to true by one menu button and set back to false only by its own dialog's
    // dismiss or buttons.
    var showNameDialog by remember { mutableStateOf(false) }
    var showMultiplayerDialog by remember { mutableStateOf(false) }
    var showInfoDialog by remember { mutableStateOf(false) }

    // The background comes before windowInsetsPadding, so the colour fills the whole screen,
    // including the system-bar areas, while the content is kept inside the safe drawing region.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1A1A2E))
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        // `widthIn(max = 480.dp)` followed by `fillMaxWidth` caps the column at 480dp on wide
        // screens, and `align(Center)` centres it. Padding comes after `verticalScroll`, so it is
        // part of the scrolled content rather than a fixed frame.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 480.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            GameLogo(titleColor = Color(0xFF00F0F0))

            // With spacedBy(16.dp) on both sides, this spacer leaves 16 + 8 + 16 = 40dp between
            // the logo and the first button, compared with 16dp between the other items.
            Spacer(Modifier.height(8.dp))

            // Uses whatever names are in state right now, which may be names set earlier through
            // either dialog.
            Button(
                onClick = { onStartGame(GameMode.SINGLE_PLAYER, playerName, player2Name) },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp),
                colors = ButtonDefaults.buttonColors(Color(0xFF0F3460))
            ) { Text("Single Player", color = Color.White, fontSize = 16.sp) }

            Button(
                onClick = { onStartGame(GameMode.VS_AI, playerName, player2Name) },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp),
                colors = ButtonDefaults.buttonColors(Color(0xFF0F3460))
            ) { Text("VS Computer", color = Color.White, fontSize = 16.sp) }

            // Opens the name dialog instead of starting a game; the multiplayer game starts from
            // that dialog's Start button.
            Button(
                onClick = { showMultiplayerDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp),
                colors = ButtonDefaults.buttonColors(Color(0xFF0F3460))
            ) { Text("2 Player (Multiplayer)", color = Color.White, fontSize = 16.sp) }

            // The label reads playerName directly, so it updates on the next recomposition after
            // the name dialog's OK or the multiplayer Start button changes the name.
            OutlinedButton(
                onClick = { showNameDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp)
            ) { Text("Player: $playerName", color = Color.Gray) }

            // The callback is passed straight through, so this button changes no local state.
            Button(
                onClick = onViewScores,
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp),
                colors = ButtonDefaults.buttonColors(Color(0xFF16213E))
            ) {
                // The content description is null because the "High Scores" text next to the icon
                // already labels the button.
                Icon(Icons.Default.EmojiEvents, null, modifier = Modifier.padding(end = 8.dp))
                Text("High Scores")
            }

            TextButton(onClick = { showInfoDialog = true }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Info, "Info", tint = Color.Gray, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text("How to Play / Instructions", color = Color.Gray, fontSize = 13.sp)
            }

            // Rating badge + developer info
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                PegiBadge()
                Text(
                    "Developer by studio.example",
                    color = Color(0xFF9E9E9E),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    // nameInput is remembered inside the if, so it is created again each time the dialog opens. It
    // starts from the current playerName, and any edits are dropped if the dialog is dismissed
    // without OK.
    if (showNameDialog) {
        var nameInput by remember { mutableStateOf(playerName) }
        // There is no dismiss button; tapping outside the dialog or pressing back only clears the
        // flag and leaves playerName unchanged. OK stores the text exactly as typed, so an empty
        // or blank entry is saved as is.
        AlertDialog(
            onDismissRequest = { showNameDialog = false },
            title = { Text("Enter Player Name", color = Color.White) },
            text = {
                OutlinedTextField(
                    value = nameInput,
                    onValueChange = { nameInput = it },
                    label = { Text("Name") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color(0xFF0F3460),
                        unfocusedContainerColor = Color(0xFF0F3460)
                    )
                )
            },
            confirmButton = {
                Button(
                    onClick = { playerName = nameInput; showNameDialog = false },
                    colors = ButtonDefaults.buttonColors(Color(0xFF00F0F0))
                ) { Text("OK") }
            },
            containerColor = Color(0xFF16213E)
        )
    }

    // Both inputs are seeded from the current names and rebuilt each time the dialog opens, so
    // Cancel or an outside tap discards any edits.
    if (showMultiplayerDialog) {
        var name1Input by remember { mutableStateOf(playerName) }
        var name2Input by remember { mutableStateOf(player2Name) }
        AlertDialog(
            onDismissRequest = { showMultiplayerDialog = false },
            title = { Text("Enter Player Names", color = Color.White) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // This field edits the player 1 name, which is the same playerName used by the
                    // single-player and VS Computer buttons.
                    OutlinedTextField(
                        value = name1Input,
                        onValueChange = { name1Input = it },
                        label = { Text("Player 1") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = Color(0xFF0F3460),
                            unfocusedContainerColor = Color(0xFF0F3460)
                        )
                    )
                    // This field edits the player 2 name; only the multiplayer dialog can change
                    // player2Name.
                    OutlinedTextField(
                        value = name2Input,
                        onValueChange = { name2Input = it },
                        label = { Text("Player 2") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = Color(0xFF0F3460),
                            unfocusedContainerColor = Color(0xFF0F3460)
                        )
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        playerName = name1Input.ifBlank { "Player" }
                        player2Name = name2Input.ifBlank { "Player 2" }
                        showMultiplayerDialog = false
                        onStartGame(GameMode.MULTIPLAYER, playerName, player2Name)
                    },
                    colors = ButtonDefaults.buttonColors(Color(0xFF00F0F0))
                ) { Text("Start") }
            },
            dismissButton = {
                Button(
                    onClick = { showMultiplayerDialog = false },
                    colors = ButtonDefaults.buttonColors(Color(0xFF0F3460))
                ) { Text("Cancel") }
            },
            containerColor = Color(0xFF16213E)
        )
    }

    // The dialog body has its own scroll state because the help text can be taller than the
    // dialog.
    if (showInfoDialog) {
        AlertDialog(
            onDismissRequest = { showInfoDialog = false },
            title = { Text("How to Play Super Tetris", color = Color.White, fontWeight = FontWeight.Bold) },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The cyan bold headings split the help text into groups, and an InfoSection
                    // panel follows each heading.
                    Text("GAME MODES", color = Color(0xFF00F0F0), fontWeight = FontWeight.Bold, fontSize = 14.sp)

                    InfoSection("Single Player") {
                        // The explicit "\n" breaks force these line endings, and the Text may
                        // still wrap further on narrow dialogs.
                        Text("Play alone and try to clear as many lines as you can.\n" +
                                "The game speeds up as your score increases. Survive as long\n" +
                                "as possible and beat your high score!", color = Color.LightGray, fontSize = 13.sp, lineHeight = 20.sp)
                    }

                    InfoSection("VS Computer") {
                        Text("Challenge the AI opponent. The computer uses the same\nrules as you. When you clear lines, the computer's speed\nslows down. Try to outscore the computer to win!", color = Color.LightGray, fontSize = 13.sp, lineHeight = 20.sp)
                    }

                    InfoSection("2 Player (Multiplayer)") {
                        Text("Two players share one device. Each player sees the same\nbox labeled \"YOUR MOVES\". Player 1 plays for 10 moves\nthen it becomes Player 2's turn. After both take turns,\nthe round ends. Player with the highest score wins!", color = Color.LightGray, fontSize = 13.sp, lineHeight = 20.sp)
                    }

                    Text("SPEED SYSTEM", color = Color(0xFF00F0F0), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    // The bullet lines are separate Text items in a nested Column, so their 4dp
                    // spacing is independent of the panel's own title spacing.
                    InfoSection("How Speed Works") {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("• The longer you survive, the faster pieces fall", color = Color.LightGray, fontSize = 13.sp)
                            Text("• Speed increases every 1,000 points", color = Color.LightGray, fontSize = 13.sp)
                            Text("• The speed eventually reaches its maximum", color = Color.LightGray, fontSize = 13.sp)
                            Text("• In VS AI: clearing lines slows YOUR pieces", color = Color.LightGray, fontSize = 13.sp)
                            Text("• In VS AI: the computer gets faster too", color = Color.LightGray, fontSize = 13.sp)
                        }
                    }

                    Text("CONTROLS", color = Color(0xFF00F0F0), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    InfoSection("Touch Controls") {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("← →  Move piece left or right", color = Color.LightGray, fontSize = 13.sp)
                            Text("⟳ ROTATE  Rotate the piece", color = Color.LightGray, fontSize = 13.sp)
                            Text("↔ SWIPE / ↓  Drop the piece instantly", color = Color.LightGray, fontSize = 13.sp)
                        }
                    }

                    Text("SCORING", color = Color(0xFF00F0F0), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    InfoSection("Points") {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("• 1 Line = 100 points", color = Color.LightGray, fontSize = 13.sp)
                            Text("• 2 Lines = 200 points", color = Color.LightGray, fontSize = 13.sp)
                            Text("• 3 Lines = 300 points", color = Color.LightGray, fontSize = 13.sp)
                            Text("• 4 Lines = 400 points (3x bonus!)", color = Color.LightGray, fontSize = 13.sp)
                            Text("• Level increases every 1,000 points", color = Color.LightGray, fontSize = 13.sp)
                        }
                    }

                    // PEGI notice
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The surrounding Box fills the width with centred content, so the badge
                        // is centred even though the scrolling Column is start-aligned.
                        PegiBadge()
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { showInfoDialog = false },
                    colors = ButtonDefaults.buttonColors(Color(0xFF00F0F0))
                ) { Text("Got It!") }
            },
            containerColor = Color(0xFF16213E)
        )
    }
}

/**
 * A titled block of the help dialog: the title above its content, on a panel a shade lighter than
 * the dialog.
 */
@Composable
private fun InfoSection(title: String, content: @Composable () -> Unit) {
    // The background is applied before the padding, so the rounded panel includes the 10dp inset
    // around the title and content. fillMaxWidth makes every section as wide as the dialog body,
    // so the panels line up.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF0F3460), RoundedCornerShape(8.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The title is always drawn first, with 4dp of space before the content that the caller
        // supplies.
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        content()
    }
}

/**
 * The preview passes callbacks that do nothing, so pressing buttons in the preview only changes
 * local state and opens dialogs.
 */
@Preview
@Composable
fun MainMenuScreenPreview() {
    // The lambda for onStartGame ignores all three arguments: mode, player 1 name and player 2
    // name.
    MainMenuScreen(onStartGame = { _, _, _ -> }, onViewScores = {})
}
