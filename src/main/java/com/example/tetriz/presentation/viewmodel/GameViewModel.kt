/*
 * Runs one game for the UI: it keeps the board in a GameState flow and the mode and saved scores
 * in a UiState flow, both of which the screen observes. startGame stops any earlier game, builds a
 * fresh state through GameEngine, then launches a timed loop that ticks the state and, in VS_AI
 * mode, a second loop that asks TetrisAI for a move and plays it. The player actions and both
 * loops replace the whole state value, so each step reads the current value before building the
 * next one. Scores are saved, listed, deleted and cleared through the local data functions, all
 * inside viewModelScope.
 */
package com.example.tetriz.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.tetriz.data.local.ScoreEntity
import com.example.tetriz.data.local.clearScores as clearScoresInDb
import com.example.tetriz.data.local.deleteScore as deleteScoreFromDb
import com.example.tetriz.data.local.getTopScores
import com.example.tetriz.data.local.saveScore
import com.example.tetriz.data.model.GameMode
import com.example.tetriz.data.model.GameState
import com.example.tetriz.domain.AIMove
import com.example.tetriz.domain.Direction
import com.example.tetriz.domain.GameEngine
import com.example.tetriz.domain.TetrisAI
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GameViewModel(application: Application) : AndroidViewModel(application) {

    private val gameEngine = GameEngine()
    private val ai = TetrisAI()

    private val _gameState = MutableStateFlow(GameState())
    val gameState: StateFlow<GameState> = _gameState.asStateFlow()

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Handles to the two loops, kept so stopGame can cancel them; they stay null until the first
     * game starts.
     */
    private var gameJob: Job? = null
    private var aiJob: Job? = null

    init {
        // Loads the score list when the ViewModel is created, so it is filled before any game
        // ends.
        loadTopScores()
    }

    fun startGame(
        mode: GameMode,
        playerName: String = "Player",
        player2Name: String = "Player 2"
    ) {
        // Stops the loops of an earlier game first, so they do not keep ticking or moving the new
        // state.
        stopGame()
        // Reset every field to a fresh game at level 1
        val baseState = GameState(playerName = playerName, player2Name = player2Name)
        val newState = gameEngine.startGame(baseState)
        // The names are set again on the engine's result, so the new state carries them whatever
        // startGame returns.
        _gameState.value = newState.copy(playerName = playerName, player2Name = player2Name)
        _uiState.value = _uiState.value.copy(gameMode = mode)
        startGameLoop()
        // The AI loop starts after the game loop, and both write to the same _gameState.
        if (mode == GameMode.VS_AI) startAI()
    }

    fun moveLeft() {
        // In VS_AI mode, player input is ignored and only the AI loop moves the piece.
        if (_uiState.value.gameMode == GameMode.VS_AI) return
        _gameState.value = gameEngine.movePiece(_gameState.value, Direction.LEFT)
    }

    fun moveRight() {
        if (_uiState.value.gameMode == GameMode.VS_AI) return
        _gameState.value = gameEngine.movePiece(_gameState.value, Direction.RIGHT)
    }

    fun moveDown() {
        if (_uiState.value.gameMode == GameMode.VS_AI) return
        _gameState.value = gameEngine.movePiece(_gameState.value, Direction.DOWN)
    }

    fun rotate() {
        if (_uiState.value.gameMode == GameMode.VS_AI) return
        _gameState.value = gameEngine.rotatePiece(_gameState.value)
    }

    fun hardDrop() {
        if (_uiState.value.gameMode == GameMode.VS_AI) return
        _gameState.value = gameEngine.hardDrop(_gameState.value)
    }

    fun togglePause() {
        // Pausing only flips the flag; both loops keep running but skip their work while it is
        // set.
        _gameState.value = _gameState.value.copy(isPaused = !_gameState.value.isPaused)
    }

    private fun startGameLoop() {
        gameJob = viewModelScope.launch {
            while (true) {
                // The delay is read on each pass from the current level, so a level change takes
                // effect at the next wait.
                val delayMs = gameEngine.getDropSpeed(_gameState.value.level)
                delay(delayMs)
                // This is checked before ticking because a hard drop may have ended the game
                // during the delay.
                if (_gameState.value.isGameOver) break
                if (!_gameState.value.isPaused) {
                    _gameState.value = gameEngine.tick(_gameState.value)
                    if (_gameState.value.isGameOver) break
                }
            }
            // Reached only when the loop breaks on game over; a cancelled job stops inside delay,
            // so games stopped or restarted before their end are not saved.
            persistScore()
        }
    }

    private fun startAI() {
        aiJob = viewModelScope.launch {
            while (true) {
                // Plays at most one move per 500 ms pass, and it waits again when the game is
                // paused or over; the loop ends only when it is cancelled.
                delay(500)
                if (_gameState.value.isPaused || _gameState.value.isGameOver) continue
                val move = ai.findBestMove(_gameState.value) ?: continue
                applyAIMove(move)
            }
        }
    }

    private suspend fun applyAIMove(move: AIMove) {
        var state = _gameState.value
        // Rotate to target
        val rotations = (move.rotation - state.currentPiece!!.rotation + 4) % 4
        repeat(rotations) {
            state = gameEngine.rotatePiece(state)
        }
        _gameState.value = state
        // Move horizontally
        // Bounded by the distance, so a blocked way stops the piece where it is instead of looping.
        repeat(move.x - state.pieceOffsetX) {
            state = gameEngine.movePiece(state, Direction.RIGHT)
            _gameState.value = state
        }
        // Only one of the two repeats runs, because repeat with a negative count does nothing; for
        // x = 2 and an offset of 5, the first repeat is skipped and this one moves left 3 times.
        repeat(state.pieceOffsetX - move.x) {
            state = gameEngine.movePiece(state, Direction.LEFT)
            _gameState.value = state
        }
        delay(100)
        // Hard drop from the latest state, since the game loop or PAUSE may have changed it during
        // the pause. A changed board means the piece has already locked.
        val latest = _gameState.value
        if (latest.board == state.board) _gameState.value = gameEngine.hardDrop(latest)
    }

    fun stopGame() {
        // A game that a drop ended while the loop waited is saved here, before the loop is
        // cancelled.
        if (_gameState.value.isGameOver && gameJob?.isActive == true) persistScore()
        gameJob?.cancel()
        aiJob?.cancel()
    }

    private fun persistScore() {
        val state = _gameState.value
        // The state is captured before launching, so a new game started meanwhile does not change
        // the saved values; the id is the current time in milliseconds.
        viewModelScope.launch {
            saveScore(
                getApplication(),
                ScoreEntity(
                    id = System.currentTimeMillis(),
                    playerName = state.playerName.ifBlank { "Player" },
                    score = state.score.toLong(),
                    level = state.level,
                    lines = state.lines,
                    gameMode = _uiState.value.gameMode.name
                )
            )
        }
    }

    fun loadTopScores() {
        viewModelScope.launch {
            // Each emission of the flow replaces the score list in uiState.
            getTopScores(getApplication()).collect { scores ->
                _uiState.value = _uiState.value.copy(scores = scores)
            }
        }
    }

    fun deleteScore(id: Long) {
        viewModelScope.launch { deleteScoreFromDb(getApplication(), id) }
    }

    fun clearScores() {
        viewModelScope.launch { clearScoresInDb(getApplication()) }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels both loops when the ViewModel is cleared.
        stopGame()
    }
}
