/*
 * Compose UI for game input: two alternative control pads, a game-over dialog and a how-to-play
 * dialog. None of them holds game state. Each button forwards a tap to a callback from the caller,
 * and the isPaused, isGameOver and isVsAi flags passed in choose the labels, colors, enabled state
 * and which buttons appear. MaterialGameControls builds its movement keys from the private
 * ControlButton, which keeps its own pressed flag and can report the finger lifting separately
 * from the click. GameControls draws plain clickable boxes instead, and in VS AI mode it shows
 * only pause and exit. The caller decides when each dialog is shown and removes it through the
 * callbacks.
 */
package com.example.tetriz.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tetriz.data.model.GameMode

/**
 * 游戏控制按钮组件
 */
@Composable
fun MaterialGameControls(
    onMoveLeft: () -> Unit,
    onMoveRight: () -> Unit,
    onMoveDown: () -> Unit,
    onMoveUpReleased: () -> Unit,
    onMoveDownReleased: () -> Unit,
    onRotate: () -> Unit,
    onPause: () -> Unit,
    isPaused: Boolean,
    isGameOver: Boolean,
    modifier: Modifier = Modifier
) {
    // Pause sits in the top row. The movement keys and rotate share the bottom row, where
    // SpaceBetween pushes the larger rotate key to the far right.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 顶部: 暂停按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            // The pause button is disabled only on game over, not while paused, so the same button
            // can resume play. isPaused only switches its label.
            Button(
                onClick = onPause,
                enabled = !isGameOver,
                colors = ButtonDefaults.buttonColors(
                    containerColor = TetrisColors.SidebarBg,
                    contentColor = TetrisColors.TextPrimary,
                    disabledContainerColor = TetrisColors.SidebarBg.copy(alpha = 0.5f)
                ),
                shape = RoundedCornerShape(20.dp),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 10.dp)
            ) {
                Text(
                    text = if (isPaused) "▶ 继续" else "⏸ 暂停",
                    fontSize = 16.sp,
                    color = Color.White
                )
            }
        }

        // 底部: 左右和下降控制
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧: 左移 + 下降组
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each movement key is disabled while paused or after game over. The same flag
                // also goes into ControlButton's gesture loop, so a disabled key neither dims nor
                // reports a lift.
                ControlButton(
                    text = "◀",
                    onClick = onMoveLeft,
                    enabled = !isPaused && !isGameOver,
                    modifier = Modifier.size(56.dp)
                )
                ControlButton(
                    text = "▶",
                    onClick = onMoveRight,
                    enabled = !isPaused && !isGameOver,
                    modifier = Modifier.size(56.dp)
                )
                // The down key is the only one given onRelease, so the caller hears about the
                // finger lifting as well as the click.
                ControlButton(
                    text = "▼",
                    onClick = onMoveDown,
                    onRelease = onMoveDownReleased,
                    enabled = !isPaused && !isGameOver,
                    modifier = Modifier.size(56.dp)
                )
            }

            // 右侧: 旋转按钮
            ControlButton(
                text = "↻",
                onClick = onRotate,
                enabled = !isPaused && !isGameOver,
                color = TetrisColors.ButtonRotate,
                modifier = Modifier.size(72.dp)
            )
        }
    }
}

/**
 * 单个控制按钮
 */
@Composable
private fun ControlButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    color: Color = TetrisColors.ButtonDefault,
    onRelease: (() -> Unit)? = null
) {
    // Each ControlButton instance has its own pressed flag. It is true from the first touch until
    // lift or cancel, and while it is true the container is drawn at 70% alpha.
    var isPressed by remember { mutableStateOf(false) }

    // pointerInput is keyed on enabled, so the gesture loop restarts and reads the new value
    // whenever enabled changes. Without that key the loop would keep the value captured when it
    // first started. The onClick guard repeats the check the Button already makes.
    Button(
        onClick = {
            if (enabled) onClick()
        },
        enabled = enabled,
        modifier = modifier.pointerInput(enabled) {
            // forEachGesture runs the block again after each gesture ends, so every separate press
            // is tracked from its first down to its lift or cancel.
            forEachGesture {
                awaitPointerEventScope {
                    // Watched in the Initial pass, before the Button's own click handling consumes
                    // the press and the lift.
                    awaitFirstDown(pass = PointerEventPass.Initial)
                    // When the key is disabled, the press is still waited for but nothing is
                    // recorded, so the later release branch does nothing.
                    if (enabled) {
                        isPressed = true
                    }
                    // 等待手指抬起或取消
                    val up = waitForUpOrCancellation(PointerEventPass.Initial)
                    // waitForUpOrCancellation returns null when the gesture is cancelled, for
                    // example when the finger slides out of the button's bounds. In that case
                    // released is false.
                    val released = (up != null)

                    if (enabled) {
                        // The pressed color is cleared in both cases, but onRelease runs only on a
                        // real lift. For example, pressing ▼ and dragging off the key restores the
                        // normal color without calling onMoveDownReleased.
                        if (isPressed) {
                            isPressed = false
                            if (released) onRelease?.invoke()
                        }
                    }
                }
            }
        },
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isPressed) color.copy(alpha = 0.7f) else color,
            contentColor = Color.White,
            disabledContainerColor = color.copy(alpha = 0.3f)
        ),
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(0.dp)
    ) {
        // The symbol is the only content. Zero content padding keeps 24sp glyphs centred even in
        // the 56dp keys.
        Text(
            text = text,
            fontSize = 24.sp,
            color = Color.White
        )
    }
}

/**
 * On-screen game controls.
 *
 * [isVsAi] – when true only PAUSE and EXIT are shown (no movement buttons).
 *
 * When [isVsAi] is false the full control pad is rendered:
 *   • Row 1: ↻ (rotate) | ↓ (drop)
 *   • Row 2: ← | ↓ | →
 *   • Row 3: PAUSE | EXIT
 */
@Composable
fun GameControls(
    onLeft:       () -> Unit,
    onRight:      () -> Unit,
    onDown:       () -> Unit,
    onRotate:     () -> Unit,
    onDrop:       () -> Unit,
    onPause:      () -> Unit,
    onExit:       () -> Unit,
    isPaused:     Boolean,
    isVsAi:       Boolean,
    modifier:     Modifier = Modifier
) {
    // In VS AI mode no button is wired to onLeft, onRight, onDown, onRotate or onDrop, so those
    // callbacks are never invoked there.
    if (isVsAi) {
        // ── VS AI: only PAUSE / EXIT ──────────────────────────────────────────
        Row(
            modifier            = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment   = Alignment.CenterVertically
        ) {
            // The modifier order matters. clip comes before background and border so both follow
            // the rounded shape, and padding comes after clickable so the whole padded box is the
            // touch target.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (isPaused) Color(0xFF00D4FF) else Color(0xFF0F3460))
                    .border(2.dp, if (isPaused) Color.White else Color(0xFF00D4FF), RoundedCornerShape(20.dp))
                    .clickable(
                        onClickLabel = if (isPaused) "Resume" else "Pause",
                        role         = Role.Button
                    ) { onPause() }
                    .padding(horizontal = 32.dp, vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // While paused the fill turns cyan with black text, and both the label and the
                // accessibility click label read Resume.
                Text(
                    text       = if (isPaused) "RESUME" else "PAUSE",
                    color      = if (isPaused) Color.Black else Color.White,
                    fontSize   = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.5.sp
                )
            }

            // A fixed 14dp gap separates the two centred buttons.
            Spacer(Modifier.width(14.dp))

            // Exit ignores isPaused and stays clickable in every state.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFE53935))
                    .border(2.dp, Color.White, RoundedCornerShape(20.dp))
                    .clickable(onClickLabel = "Exit", role = Role.Button) { onExit() }
                    .padding(horizontal = 32.dp, vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Same size, weight and spacing as the pause label, so the two pills match.
                Text(
                    "EXIT",
                    color      = Color.White,
                    fontSize   = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.5.sp
                )
            }
        }

    } else {
        // ── Single player and 2 players: full control pad ─────────────────────
        Column(
            modifier              = modifier,
            verticalArrangement   = Arrangement.spacedBy(12.dp),
            horizontalAlignment   = Alignment.CenterHorizontally
        ) {
            // Row 1 – Rotate & Drop
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment     = Alignment.Top
            ) {
                // Row 1 uses 48dp circles. Rotate has a cyan border and drop a red one, to tell
                // them apart from the square keys below.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF0F3460))
                        .border(2.dp, Color(0xFF00D4FF), CircleShape)
                        .clickable(onClickLabel = "Rotate", role = Role.Button) { onRotate() },
                    contentAlignment = Alignment.Center
                ) {
                    // Rotate glyph.
                    Text("↻", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }

                // This ↓ calls onDrop, while the ↓ in row 2 calls onDown. The two keys share a
                // glyph but call different callbacks.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF0F3460))
                        .border(2.dp, Color(0xFFFF6B6B), CircleShape)
                        .clickable(onClickLabel = "Drop", role = Role.Button) { onDrop() },
                    contentAlignment = Alignment.Center
                ) {
                    // Drop glyph.
                    Text("↓", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }

            // Row 2 – Movement
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Row 2 uses 49dp rounded squares in the order left, down, right.
                Box(
                    modifier = Modifier
                        .size(49.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF16213E))
                        .border(2.dp, Color(0xFF00D4FF), RoundedCornerShape(8.dp))
                        .clickable(onClickLabel = "Move left", role = Role.Button) { onLeft() },
                    contentAlignment = Alignment.Center
                ) {
                    // Left glyph.
                    Text("←", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }

                // The soft-down key in the middle of the movement row.
                Box(
                    modifier = Modifier
                        .size(49.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF16213E))
                        .border(2.dp, Color(0xFF00D4FF), RoundedCornerShape(8.dp))
                        .clickable(onClickLabel = "Move down", role = Role.Button) { onDown() },
                    contentAlignment = Alignment.Center
                ) {
                    // Down glyph.
                    Text("↓", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }

                // Right key, the last in the movement row.
                Box(
                    modifier = Modifier
                        .size(49.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF16213E))
                        .border(2.dp, Color(0xFF00D4FF), RoundedCornerShape(8.dp))
                        .clickable(onClickLabel = "Move right", role = Role.Button) { onRight() },
                    contentAlignment = Alignment.Center
                ) {
                    // Right glyph.
                    Text("→", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }
            }

            // Row 3 – Pause & Exit
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Pause / Resume button
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (isPaused) Color(0xFF00D4FF) else Color(0xFF0F3460))
                        .border(2.dp, if (isPaused) Color.White else Color(0xFF00D4FF), RoundedCornerShape(14.dp))
                        .clickable(
                            onClickLabel = if (isPaused) "Resume" else "Pause",
                            role         = Role.Button
                        ) { onPause() }
                        .padding(horizontal = 22.dp, vertical = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Smaller corners and 22dp horizontal padding than the VS AI version keep both
                    // pills within the pad's width.
                    Text(
                        text       = if (isPaused) "RESUME" else "PAUSE",
                        color      = if (isPaused) Color.Black else Color.White,
                        fontSize   = 11.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.5.sp
                    )
                }

                // Exit button
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFFE53935))
                        .border(2.dp, Color.White, RoundedCornerShape(14.dp))
                        .clickable(onClickLabel = "Exit", role = Role.Button) { onExit() }
                        .padding(horizontal = 22.dp, vertical = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Exit label, styled like the pause label.
                    Text(
                        "EXIT",
                        color      = Color.White,
                        fontSize   = 11.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.5.sp
                    )
                }
            }
        }
    }
}

// ─── Game-Over Dialog ─────────────────────────────────────────────────────────

@Composable
fun GameOverDialog(
    score:    Int,
    onRestart: () -> Unit,
    onMenu:    () -> Unit
) {
    // onDismissRequest does nothing, so the back gesture and taps outside are ignored. Leaving the
    // dialog goes only through onRestart or onMenu.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Button(
                onClick = onRestart,
                colors  = ButtonDefaults.buttonColors(containerColor = Color(0xFF00F0F0))
            ) { Text("Play Again") }
        },
        dismissButton = {
            Button(
                onClick = onMenu,
                colors  = ButtonDefaults.buttonColors(containerColor = Color(0xFF0F3460))
            ) { Text("Menu") }
        },
        title     = { Text("Game Over!", color = Color.White) },
        text      = { Text("Final Score: $score", color = Color.White, fontSize = 18.sp) },
        containerColor = Color(0xFF16213E)
    )
}

// ─── How to Play Dialog ────────────────────────────────────────────────────────

@Composable
fun HowToPlayDialog(mode: GameMode, onDismiss: () -> Unit) {
    // A tap outside, the back gesture and the Got it button all call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onDismiss,
                colors  = ButtonDefaults.buttonColors(containerColor = Color(0xFF00F0F0))
            ) { Text("Got it!") }
        },
        title = { Text("How to Play", color = Color.White, fontSize = 18.sp) },
        text  = {
            val instructions = when (mode) {
                // The when is an expression with no else branch, so a new GameMode value will not
                // compile until it gets a list here.
                GameMode.SINGLE_PLAYER -> listOf(
                    "← →  Move piece",
                    "↓  Soft drop",
                    "↻  Rotate",
                    "DROP  Instant drop",
                    "PAUSE / RESUME  pause the game",
                    "EXIT  back to menu"
                )
                // Same key list as single player, with a line added saying the controls are
                // shared.
                GameMode.MULTIPLAYER -> listOf(
                    "Both players share the same screen and controls:",
                    "← →  Move piece",
                    "↓  Soft drop",
                    "↻  Rotate",
                    "DROP  Instant drop",
                    "PAUSE / RESUME  pause the game",
                    "EXIT  back to menu"
                )
                // Lists no movement keys, matching the pause-and-exit-only pad that GameControls
                // shows in VS AI mode.
                GameMode.VS_AI -> listOf(
                    "The AI opponent is an automatic AI system",
                    "that plays by itself (runs on your device,",
                    "no data is collected or shared).",
                    "PAUSE / RESUME  pause the game",
                    "EXIT  back to menu"
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each string becomes its own Text, left aligned with 6dp between lines.
                instructions.forEach { line ->
                    Text(line, color = Color.White, fontSize = 14.sp)
                }
            }
        },
        containerColor = Color(0xFF16213E)
    )
}
