package com.example.tetriz.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Extension sur Context pour accéder au DataStore
val Context.scoreDataStore: DataStore<Preferences> by preferencesDataStore(name = "tetriz_scores")

// Clé pour stocker la liste des scores sous forme d'un ensemble de chaînes sérialisées
private val ScoreListKey = stringSetPreferencesKey("score_list")

/**
 * Sérialise un ScoreEntity en String : "id|name|score|level|lines|gameMode"
 */
fun serializeScore(entity: ScoreEntity): String {
    // A '|' in the name would add a field and shift every later part, so it is swapped for '_'.
    val safeName = entity.playerName.replace('|', '_')
    return "${entity.id}|$safeName|${entity.score}|${entity.level}|${entity.lines}|${entity.gameMode}"
}

/**
 * Désérialise une String en ScoreEntity.
 */
fun deserializeScore(raw: String): ScoreEntity? {
    // Any unparsable entry, such as too few parts or a non-numeric number, becomes null and is
    // skipped by callers' mapNotNull.
    return try {
        val parts = raw.split("|")
        ScoreEntity(
            id = parts[0].toLong(),
            playerName = parts[1],
            score = parts[2].toLong(),
            level = parts[3].toInt(),
            lines = parts[4].toInt(),
            gameMode = parts[5]
        )
    } catch (_: Exception) {
        null
    }
}

// Nombre max de scores conservés
const val MAX_SCORES = 100

// Sauvegarde un score dans le DataStore (maintient le top MAX_SCORES)
suspend fun saveScore(context: Context, entity: ScoreEntity) {
    context.scoreDataStore.edit { prefs ->
        val current = prefs[ScoreListKey]?.mapNotNull { deserializeScore(it) }.orEmpty().toMutableList()
        current.add(entity)
        // Keeps the highest 100 scores; the new entry itself is dropped if it ranks below them.
        val sorted = current.sortedByDescending { it.score }.take(MAX_SCORES)
        // Stored as a set, so two entries with identical fields collapse into one.
        prefs[ScoreListKey] = sorted.map { serializeScore(it) }.toSet()
    }
}

// Récupère les top scores depuis le DataStore
fun getTopScores(context: Context): Flow<List<ScoreEntity>> {
    // A string set keeps no order, so scores are re-sorted on every read.
    return context.scoreDataStore.data.map { prefs ->
        prefs[ScoreListKey]?.mapNotNull { deserializeScore(it) }.orEmpty().sortedByDescending { it.score }
    }
}

// Supprime un score par son id
suspend fun deleteScore(context: Context, id: Long) {
    context.scoreDataStore.edit { prefs ->
        val current = prefs[ScoreListKey]?.mapNotNull { deserializeScore(it) }.orEmpty().toMutableList()
        // Removes every entry with this id, for example all entries left at the default id 0.
        current.removeAll { it.id == id }
        prefs[ScoreListKey] = current.map { serializeScore(it) }.toSet()
    }
}

// Supprime tous les scores
suspend fun clearScores(context: Context) {
    context.scoreDataStore.edit { prefs ->
        prefs.remove(ScoreListKey)
    }
}
