/*
 * Tests the file-level score store functions directly against a real context: saving, reading,
 * deleting and clearing. Each test starts from an emptied store. Reads take the first emission of
 * getTopScores, which is the current stored list, already trimmed and ordered.
 */
package com.example.tetriz.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScoreStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * first() takes one snapshot of the flow, so each call sees the store as it is at that moment.
     */
    private fun scores() = runBlocking { getTopScores(context).first() }

    /**
     * Runs before each test, so no test sees entries left by another.
     */
    @Before
    fun emptyStore() = runBlocking { clearScores(context) }

    @Test
    fun saveKeepsTheBestHundredAndReadsThemBestFirst() {
        // Ids 1 to MAX_SCORES+1 are saved in random order, each with score id×10. Keeping the best
        // therefore must not depend on insertion order.
        runBlocking { (1..MAX_SCORES + 1).shuffled().forEach { saveScore(context, ScoreEntity(id = it.toLong(), score = it * 10L)) } }
        val kept = scores()
        assertEquals(MAX_SCORES, kept.size)
        // Only the lowest score, 10, is dropped. The rest read from (MAX_SCORES+1)×10 down to 20,
        // highest first.
        assertEquals((MAX_SCORES + 1 downTo 2).map { it * 10L }, kept.map { it.score })
    }

    @Test
    fun aPipeInANameIsSavedAsAnUnderscoreAndUnreadableEntriesAreSkipped() {
        runBlocking {
            // The "|" in the name is replaced with "_" on save.
            saveScore(context, ScoreEntity(7, "a|b", 300, 2, 11, "VS_AI"))
            val key = stringSetPreferencesKey("score_list")
            // Two strings the reader cannot parse are added straight to the stored set under
            // "score_list": one with no fields and one with a non-numeric field.
            context.scoreDataStore.edit { it[key] = it[key]!! + setOf("garbage", "8|Bob|lots|1|0|VS_AI") }
        }
        // Only the valid entry comes back, so bad strings are skipped rather than failing the
        // read.
        assertEquals(listOf(ScoreEntity(7, "a_b", 300, 2, 11, "VS_AI")), scores())
    }

    @Test
    fun deleteRemovesByIdAndClearEmptiesTheList() {
        runBlocking {
            saveScore(context, ScoreEntity(1, "Ann", 100))
            saveScore(context, ScoreEntity(2, "Bob", 200))
            // Deletion matches the id, so only Ann, with id 1, remains.
            deleteScore(context, 2)
        }
        assertEquals(listOf(1L), scores().map { it.id })
        runBlocking { clearScores(context) }
        assertEquals(emptyList<ScoreEntity>(), scores())
    }
}
