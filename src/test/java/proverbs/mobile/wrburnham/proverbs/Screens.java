package proverbs.mobile.wrburnham.proverbs;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reads what the main screen shows, for the start and the tests.
 */
final class Screens {

    private Screens() {
    }

    /** The page that the pager shows, the one fragment marked visible to the user. */
    static Fragment visiblePage(ViewProverb activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no visible page");
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static View fab(ViewProverb activity) {
        return activity.findViewById(R.id.fab);
    }

    /** The player behind the play button's current listener. */
    static MediaPlayer player(ViewProverb activity) throws Exception {
        Object listener = shadowOf(fab(activity)).getOnClickListener();
        Field field = PlayButtonOnClickListener.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(listener);
    }

    /** Taps a menu item of the main screen and returns the intent that it starts. */
    static Intent clickMenuItem(ActivityController<ViewProverb> main, int id) {
        shadowOf(main.get()).clickMenuItem(id);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Opens the settings screen from the main screen's menu, which leaves the main screen stopped. */
    static ActivityController<ProverbSettings> openSettings(ActivityController<ViewProverb> main) {
        Intent intent = clickMenuItem(main, R.id.main_activity_option_action_settings);
        assertEquals(ProverbSettings.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(ProverbSettings.class, intent).setup();
    }

    /** Back from the settings screen: the main screen resumes and lays out its pages again. */
    static void returnFrom(ActivityController<ProverbSettings> settings, ActivityController<ViewProverb> main) {
        settings.pause().stop().destroy();
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String describe(ViewProverb activity) {
        Fragment page = visiblePage(activity);
        return "title:   " + activity.getSupportActionBar().getTitle()
                + "\npage:    " + (activity.<ViewPager>findViewById(R.id.container).getCurrentItem() + 1)
                + "\nproverb: " + text(page, R.id.section_label)
                + "\ndetail:  " + text(page, R.id.section_content)
                + "\nplay:    " + (fab(activity).getVisibility() == View.VISIBLE ? "shown" : "hidden");
    }
}
