package proverbs.mobile.wrburnham.proverbs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the detail language and random navigation in the default shared preferences, which
 * ViewProverb and ProverbSectionsPagerAdapter read.
 */
public class ProverbSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
