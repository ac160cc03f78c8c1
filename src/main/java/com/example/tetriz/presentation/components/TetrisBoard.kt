/*
 * Draws the board as a grid of rounded colored boxes that fills the available space. It adds blank
 * columns or rows around the real board so that it stays centred. TetrisBoard works out the grid
 * size and, for each cell inside the board, calls getDisplayColor, which picks the locked cell
 * color first, then the falling piece's color, then the background.
 */
package com.example.tetriz.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.tetriz.data.model.Cell
import com.example.tetriz.data.model.GameState
import kotlin.math.ceil

/**
 * 游戏棋盘组件
 */
@Composable
fun TetrisBoard(
    gameState: GameState
) {
    val board = gameState.board

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
    ) {
        // 根据可用空间自动计算方块大小
        val availableWidth = maxWidth
        val availableHeight = maxHeight
        // The smaller of the two per-axis sizes keeps the whole board visible. With 300×800dp and
        // a 10×20 board that is min(30dp, 40dp) = 30dp.
        val cellSize = minOf(
            availableWidth / board.width,
            availableHeight / board.height
        )

        // 计算能显示的完整列数和行数
        val totalCols = maxOf(ceil(availableWidth / cellSize).toInt(), board.width)
        val totalRows = maxOf(ceil(availableHeight / cellSize).toInt(), board.height)

        // 棋盘在网格中居中的偏移
        val offsetX = (totalCols - board.width) / 2
        val offsetY = (totalRows - board.height) / 2

        // Rows and cells are weighted equally, so the drawn cell size is the space divided by the
        // count minus the 1dp gaps, not exactly cellSize.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start
        ) {
            repeat(totalRows) { row ->
                Row(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(1.dp),
                    verticalAlignment = Alignment.Top

                ) {
                    repeat(totalCols) { col ->

                        val displayX = (col - offsetX)
                        val displayY = (row - offsetY)


                        // Padding cells outside the board stay transparent and skip the cell
                        // lookup, which would otherwise go out of bounds.
                        val isInBoard = displayX in 0 until board.width && displayY in 0 until board.height

                        val cellColor = if (isInBoard) {
                            // The board stores cells as [row][column], so y is the first index.
                            getDisplayColor(gameState, displayX, displayY, board.cells[displayY][displayX])
                        } else {
                            Color.Transparent
                        }

                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(cellColor, RoundedCornerShape(2.dp))
                        )


                    }
                }
            }
        }
    }
}

/**
 * 获取单元格显示颜色
 */
@Composable
fun getDisplayColor(
    gameState: GameState,
    col: Int,
    row: Int,
    cell: Cell
): Color {
    // 如果是已固定的方块
    if (cell.isFilled) {
        // Locked cells take precedence over the falling piece.
        return cell.color
    }

    // 如果是当前飞行中的方块
    val currentPiece = gameState.currentPiece
    if (currentPiece != null) {
        val pieceShape = currentPiece.rotatedShape
        // Converts board coordinates into coordinates inside the rotated shape. For example, col 5
        // with pieceOffsetX 4 becomes shape column 1.
        val pieceX = col - gameState.pieceOffsetX
        val pieceY = row - gameState.pieceOffsetY

        // Each shape row's length is checked separately, and only a 1 counts as part of the piece.
        if (pieceY >= 0 && pieceY < pieceShape.size &&
            pieceX >= 0 && pieceX < pieceShape[pieceY].size &&
            pieceShape[pieceY][pieceX] == 1
        ) {
            // The falling piece is drawn at 90% alpha to set it apart from locked blocks.
            return currentPiece.color.copy(alpha = 0.9f)
        }
    }

    // 棋盘背景色 #0A0A1A
    return Color(0xFF0A0A1A)
}

@Preview(showSystemUi = true)
@Composable
fun TetrisBoardPreview() {
    // The preview uses a default-constructed GameState.
    TetrisBoard(gameState = GameState())
}
