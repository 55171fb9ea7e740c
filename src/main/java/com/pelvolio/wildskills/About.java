/*
 * Shows the about screen, enlarging its text on open when MainActivity's shared large-font flag is
 * on, and lets the user toggle that flag or leave. The flag lives in MainActivity, so the choice
 * carries over to the other screens.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class About extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (MainActivity.getFontLarge()) MainActivity.applyFontSize(findViewById(R.id.scrollViewAbout));
        MainActivity.setFontIcon(findViewById(R.id.imageButtonFont));
    }


    public void backToMenu(View view){
        finish();
        overridePendingTransition(R.animator.window_back_out, R.animator.window_out);
    }

    @Override
    public void onBackPressed(){
        // The back key uses the same finish and back-out animation pair as the on-screen button.
        backToMenu(null);
    }

    public void changeFontSize(View view){
        MainActivity.changeFontSize();
        MainActivity.applyFontSize(findViewById(R.id.scrollViewAbout));
        MainActivity.setFontIcon(view);
    }
}
