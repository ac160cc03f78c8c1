/*
 * The three play modes a game can be set up for.
 */
package com.example.tetriz.data.model

enum class GameMode {
    SINGLE_PLAYER,
    MULTIPLAYER,
    VS_AI
}
