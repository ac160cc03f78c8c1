/*
 * Hosts the Compose UI and draws TetrizApp edge to edge.
 */
package com.example.tetriz

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the window is set up edge to edge first.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            TetrizApp()
        }
    }
}
