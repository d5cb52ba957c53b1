/*
 * Drives the main activity's menu and settings screen under Robolectric and checks what the main
 * screen shows afterwards. The field initializer builds and sets up a new main activity for each
 * test. Screens.openSettings stops the main activity, and Screens.returnFrom resumes it and idles
 * the main looper; after that the pages reflect the changed settings. Most tests change settings
 * through the preference widgets, but the last one writes the default shared preferences directly
 * and asks the adapter for pages.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** The Settings and About menu items and what the settings change. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private final ActivityController<ViewProverb> main = Robolectric.buildActivity(ViewProverb.class).setup();

    @Test
    public void aboutItemOpensAboutScreenWithItsText() {
        // The About item starts another activity, so the test captures the started intent and
        // checks which class it targets.
        Intent intent = Screens.clickMenuItem(main, R.id.main_activity_option_action_about);

        assertEquals(ProverbAbout.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch a started intent by itself, so the About activity is built
        // from the intent here.
        ProverbAbout about = Robolectric.buildActivity(ProverbAbout.class, intent).setup().get();
        assertEquals(about.getString(R.string.about_text), about.<TextView>findViewById(R.id.about_text).getText().toString());
    }

    @Test
    public void italianChosenInSettingsShowsOnReturn() {
        ActivityController<ProverbSettings> settings = Screens.openSettings(main);
        ListPreference language = (ListPreference) settings.get().findPreference("detail_display_language");
        // The setValueIndex(1) call below relies on Italian being the second entry value.
        assertEquals(Arrays.asList("en", "it"), Arrays.asList(language.getEntryValues()));

        language.setValueIndex(1);
        Screens.returnFrom(settings, main);

        // After the resume, the first proverb's page shows its Italian detail.
        assertEquals("Ciò che fai conta più di ciò che dici.",
                Screens.text(Screens.visiblePage(main.get()), R.id.section_content));
    }

    @Test
    public void randomNavigationShufflesPagesAndSortsThemBackWhenOff() {
        ActivityController<ProverbSettings> settings = Screens.openSettings(main);
        SwitchPreference random = (SwitchPreference) settings.get().findPreference("random_navigation_switch");
        // The switch starts off, so checking it really changes the stored value.
        assertEquals(false, random.isChecked());
        random.setChecked(true);
        Screens.returnFrom(settings, main);

        ViewPager pager = main.get().findViewById(R.id.container);
        Set<String> shown = new HashSet<>();
        // The shuffle order varies, so the test pages through all four positions and compares only
        // the set of proverbs shown.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            shown.add(Screens.text(Screens.visiblePage(main.get()), R.id.section_label));
        }
        assertEquals(new HashSet<>(Arrays.asList("Actions speak louder than words.", "The early bird catches the worm.",
                "Don't count your chickens before they hatch.", "Every cloud has a silver lining.")), shown);

        // Position 0 is selected before the switch is turned off, so the sorted order must put the
        // first proverb there.
        pager.setCurrentItem(0, false);
        settings = Screens.openSettings(main);
        ((SwitchPreference) settings.get().findPreference("random_navigation_switch")).setChecked(false);
        Screens.returnFrom(settings, main);
        assertEquals("Actions speak louder than words.", Screens.text(Screens.visiblePage(main.get()), R.id.section_label));
    }

    @Test
    public void randomNavigationTurnedOffGivesEachPositionItsSortedProverb() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main.get());
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) main.get().<ViewPager>findViewById(R.id.container).getAdapter();
        // The adapter first gives a page while random is on, and is then asked for a page again
        // after the switch is turned off.
        preferences.edit().putBoolean("random_navigation_switch", true).commit();
        adapter.getItem(0);

        preferences.edit().putBoolean("random_navigation_switch", false).commit();
        Fragment page = adapter.getItem(2);

        // Position 2 must get section number 3, its sorted proverb and not a shuffled one, because
        // section numbers count from 1.
        assertEquals(3, page.getArguments().getInt(ViewProverb.ProverbPlaceholderFragment.ARG_SECTION_NUMBER));
    }
}
