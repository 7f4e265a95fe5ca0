/*
 * Shows a screen built from the activity_ca_quize_question layout and sets nothing else up.
 */
package com.dravaza.csat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CaQuizeQuestion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_quize_question);
    }
}
