/*
 * Launches the main activity under Robolectric and checks four things: the first page, the
 * first-run choice of detail language, the page kept across a restart, and a proverb without
 * detail. Two tests change the default locale, and it is restored after every test from the value
 * captured when the test instance was created. The detail language is read back from the default
 * shared preferences, and the current page from the private preferences file proverbs_prefs.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import proverbs.mobile.wrburnham.proverbs.db.helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;

/** Launch, reading proverbs, and the page kept across pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class ViewProverbTest {

    /**
     * JUnit makes a new instance for each test, so this captures the locale before that test
     * changes it.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void launchShowsToolbarAndFirstProverbWithEnglishDetail() {
        ViewProverb activity = Robolectric.buildActivity(ViewProverb.class).setup().get();

        // The theme has no action bar: the title reaches the toolbar only as the action bar.
        assertEquals("Proverbs", activity.<Toolbar>findViewById(R.id.toolbar).getTitle());
        Fragment page = Screens.visiblePage(activity);
        assertEquals("Actions speak louder than words.", Screens.text(page, R.id.section_label));
        assertEquals("What you do shows more than what you say.", Screens.text(page, R.id.section_content));
        // The four proverb rows give four pages.
        assertEquals(4, activity.<ViewPager>findViewById(R.id.container).getAdapter().getCount());
    }

    @Test
    public void firstRunStoresSupportedDeviceLanguage() {
        // Italian is supported, so on a first run with no stored choice it is saved and used for
        // the detail.
        Locale.setDefault(Locale.ITALIAN);
        ViewProverb activity = Robolectric.buildActivity(ViewProverb.class).setup().get();

        assertEquals("it", defaultPrefs().getString("detail_display_language", null));
        assertEquals("Ciò che fai conta più di ciò che dici.",
                Screens.text(Screens.visiblePage(activity), R.id.section_content));
    }

    @Test
    public void firstRunFallsBackToFirstSupportedLanguage() {
        // French is not supported, so the first run stores the first supported language, en.
        Locale.setDefault(Locale.FRENCH);
        Robolectric.buildActivity(ViewProverb.class).setup();

        assertEquals("en", defaultPrefs().getString("detail_display_language", null));
    }

    @Test
    public void pageIsKeptAcrossPauseAndResume() {
        ActivityController<ViewProverb> controller = Robolectric.buildActivity(ViewProverb.class).setup();
        // Position 2 is set without animation, and the full shutdown must save it before the next
        // launch.
        controller.get().<ViewPager>findViewById(R.id.container).setCurrentItem(2, false);
        controller.pause().stop().destroy();

        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("proverbs_prefs", Context.MODE_PRIVATE);
        // current_item holds the zero-based position, and the default of -1 makes a missing value
        // fail the check.
        assertEquals(2, stored.getInt("current_item", -1));
        // The relaunch restores position 2, which shows the third proverb.
        ViewProverb relaunched = Robolectric.buildActivity(ViewProverb.class).setup().get();
        assertEquals("Don't count your chickens before they hatch.",
                Screens.text(Screens.visiblePage(relaunched), R.id.section_label));
    }

    @Test
    public void idWithoutDetailShowsNotFoundAndHidesPlayButton() {
        // The added row 99 has no proverb_detail row and gives the pager a fifth page at position
        // 4.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into proverb (id, text_) values (?, ?)", new Object[]{99, "No detail"});
        ViewProverb activity = Robolectric.buildActivity(ViewProverb.class).setup().get();
        activity.<ViewPager>findViewById(R.id.container).setCurrentItem(4, false);

        Fragment page = Screens.visiblePage(activity);
        // With no detail for id 99, both texts read Not found and the play button is invisible.
        assertEquals("Not found", Screens.text(page, R.id.section_label));
        assertEquals("Not found", Screens.text(page, R.id.section_content));
        assertEquals(View.INVISIBLE, Screens.fab(activity).getVisibility());
    }

    /**
     * The detail language setting is stored in the default shared preferences.
     */
    private static SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
