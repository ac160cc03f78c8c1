package com.example.tetriz.presentation.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 游戏控制按钮组件
 */
@Composable
fun GameControls(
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
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 顶部: 暂停按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            // Pause stays usable while paused so the game can be resumed. Only game over disables
            // it.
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
                // Only the drop button has a release callback, so a held drop can be ended when
                // the finger lifts.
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
    // Pressed state drives the darker tint while a finger is down. It is set only when enabled, so
    // a disabled button never shows as pressed.
    var isPressed by remember { mutableStateOf(false) }

    Button(
        onClick = {
            if (enabled) onClick()
        },
        enabled = enabled,
        modifier = modifier.pointerInput(enabled) {
            // Keyed on enabled so the gesture loop restarts when it changes. Otherwise the loop
            // keeps testing the enabled value it started with.
            forEachGesture {
                awaitPointerEventScope {

                    awaitFirstDown()
                    if (enabled) {
                        isPressed = true
                    }
                    // 等待手指抬起或取消
                    val up = waitForUpOrCancellation()
                    // Null means the gesture was cancelled rather than lifted, for example by the
                    // pointer being consumed elsewhere.
                    val released = (up != null)

                    if (enabled) {
                        // The pressed tint is cleared on both lift and cancel, but onRelease runs
                        // only on a real lift.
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
        Text(
            text = text,
            fontSize = 24.sp,
            color = Color.White
        )
    }
}
