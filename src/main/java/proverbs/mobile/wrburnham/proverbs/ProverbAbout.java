/*
 * Shows the about screen: on creation the activity only inflates the about layout and keeps no
 * state of its own.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells what the app is.
 */
public class ProverbAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
