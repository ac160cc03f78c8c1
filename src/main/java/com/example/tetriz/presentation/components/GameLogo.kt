/*
 * Draws a title block of small colored piece previews above a large word and an underline bar,
 * plus a separate green age-rating badge. GameLogo creates four pieces and passes each to
 * MiniPiece, which turns the piece's rotated shape grid into a grid of small rounded squares.
 * Nothing is remembered, so every composition creates the pieces and reads their shapes again.
 */
package com.example.tetriz.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tetriz.data.model.Piece
import com.example.tetriz.data.model.PieceType

/**
 * Stacks the preview row, the title and a 140 by 4 dp bar with 10 dp between them; the bar and the
 * text both use titleColor, so a caller's color changes both.
 */
@Composable
fun GameLogo(
        modifier: Modifier = Modifier,
        titleColor: Color = Color(0xFF00D4FF),
) {
    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
        ) {
            // Uses 16 dp cells instead of the 12 dp default; with the 2 dp gap, a row of n cells
            // spans n*16 + (n-1)*2 dp, so three cells span 52 dp.
            MiniPiece(Piece.create(PieceType.T), cell = 16.dp)
            MiniPiece(Piece.create(PieceType.O), cell = 16.dp)
            MiniPiece(Piece.create(PieceType.Z), cell = 16.dp)
            MiniPiece(Piece.create(PieceType.I), cell = 16.dp)
        }
        Text(
                text = "TETRIZ",
                color = titleColor,
                fontSize = 44.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 6.sp,
        )
        Box(
                modifier =
                        Modifier.width(140.dp)
                                .height(4.dp)
                                .background(titleColor, RoundedCornerShape(2.dp)),
        )
    }
}

/**
 * Badge estilo PEGI com fundo verde, número grande e texto "PEGI 3". PEGI 3 indica: adequado para
 * todas as idades.
 */
@Composable
fun PegiBadge(modifier: Modifier = Modifier) {
    // The semantics step gives screen readers one phrase for the whole badge. Clip comes before
    // background so the green fill gets the rounded corners, and padding comes last so the space
    // lies inside the fill.
    Row(
            modifier =
                    modifier
                            .semantics {
                                contentDescription = "PEGI 3, adequado para todas as idades"
                            }
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFF3AA14C))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
                text = "3",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
        )
        Text(
                text = "PEGI 3",
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun MiniPiece(
        piece: Piece,
        cell: Dp = 12.dp,
        gap: Dp = 2.dp,
) {
    val shape = piece.rotatedShape
    // Each entry in a shape row becomes one cell. Only entries equal to 1 are painted in
    // piece.color; any other value gives a transparent cell that still takes space, which keeps
    // the grid's outline. Rows are centered in the column, so shorter rows sit centered. An empty
    // shape draws nothing.
    Column(
            verticalArrangement = Arrangement.spacedBy(gap),
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        shape.forEach { row ->
            Row(
                    horizontalArrangement = Arrangement.spacedBy(gap),
                    verticalAlignment = Alignment.Top,
            ) {
                row.forEach { filled ->
                    Box(
                            modifier =
                                    Modifier.size(cell)
                                            .background(
                                                    if (filled == 1) piece.color else Color.Transparent,
                                                    RoundedCornerShape(3.dp),
                                            ),
                    )
                }
            }
        }
    }
}
