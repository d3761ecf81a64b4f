/*
 * Entry screen with two buttons, each opening another activity through an intent with no extras:
 * start_create opens MainActivity and start_mywork opens DoneActivity. The screen is never
 * finished, so it stays under them on the back stack.
 */
package com.callenia.stylish.namemaker.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below; otherwise they return null
        // and setting the listener throws.
        setContentView(R.layout.start_activity);
        findViewById(R.id.start_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.start_mywork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, DoneActivity.class));
            }
        });
    }
}
