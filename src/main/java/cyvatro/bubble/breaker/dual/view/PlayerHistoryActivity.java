/*
 * Opens a screen whose whole content is the activity_player_history layout, with no setup beyond
 * standard activity creation.
 */
package cyvatro.bubble.breaker.dual.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cyvatro.bubble.breaker.dual.R;

public class PlayerHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_history);
    }
}
