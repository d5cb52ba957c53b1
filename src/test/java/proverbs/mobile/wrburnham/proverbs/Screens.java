package proverbs.mobile.wrburnham.proverbs;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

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

    static String describe(ViewProverb activity) {
        Fragment page = visiblePage(activity);
        return "title:   " + activity.getSupportActionBar().getTitle()
                + "\npage:    " + (activity.<android.support.v4.view.ViewPager>findViewById(R.id.container).getCurrentItem() + 1)
                + "\nproverb: " + text(page, R.id.section_label)
                + "\ndetail:  " + text(page, R.id.section_content)
                + "\nplay:    " + (fab(activity).getVisibility() == View.VISIBLE ? "shown" : "hidden");
    }
}
