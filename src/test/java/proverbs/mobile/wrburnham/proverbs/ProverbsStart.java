/*
 * Runs the main screen under Robolectric as a printed walkthrough rather than a set of assertions.
 * The single test builds the launcher activity and prints its screen through Screens.describe. It
 * then applies each comma-separated step from the steps property in turn and prints the outcome.
 * The settings controller is shared between steps: settings opens it, italian, english and random
 * act on it, and back closes it, so those four steps need an earlier settings step.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start. Robolectric stands in for the device: it starts the launcher activity as
 * Android does and this prints what the screen shows. -Dsteps takes a comma separated list of
 * what a user does next: next (page on), play (tap the play button), about, settings (menu items),
 * italian, english, random (choices on the settings screen), back (return to the main screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ProverbsStart {

    @Test
    public void start() throws Exception {
        // The host's media stand-in plays any source for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<ViewProverb> main = Robolectric.buildActivity(ViewProverb.class).setup();
        // Stays null until a settings step opens the settings screen, and later steps reuse the
        // same controller.
        ActivityController<ProverbSettings> settings = null;
        System.out.println(Screens.describe(main.get()));
        // Without -Dsteps, the empty default splits into one empty token, which is skipped, so
        // only the start screen is printed; in "next,,play" the middle token is skipped the same
        // way.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("\n> " + step);
            switch (step) {
                case "next":
                    ViewPager pager = main.get().findViewById(R.id.container);
                    // On the last of the four pages the pager keeps the position inside its count,
                    // so the last page is printed again.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    System.out.println(Screens.describe(main.get()));
                    break;
                case "play":
                    Screens.fab(main.get()).performClick();
                    // Prints the state of the player behind the button's listener right after the
                    // tap.
                    System.out.println("playing: " + Screens.player(main.get()).isPlaying());
                    break;
                case "about":
                    ProverbAbout about = Robolectric.buildActivity(ProverbAbout.class,
                            Screens.clickMenuItem(main, R.id.main_activity_option_action_about)).setup().get();
                    System.out.println(((TextView) about.findViewById(R.id.about_text)).getText());
                    break;
                case "settings":
                    settings = Screens.openSettings(main);
                    PreferenceScreen screen = settings.get().getPreferenceScreen();
                    // For each preference, a list preference prints its current entry and any
                    // other preference is cast to a switch and prints whether it is checked.
                    for (int i = 0; i < screen.getPreferenceCount(); i++) {
                        Preference preference = screen.getPreference(i);
                        System.out.println(preference.getTitle() + ": " + (preference instanceof ListPreference
                                ? ((ListPreference) preference).getEntry() : ((SwitchPreference) preference).isChecked()));
                    }
                    break;
                case "italian":
                case "english":
                    // The preference keys come from the app's string resources.
                    ListPreference language = (ListPreference) settings.get().findPreference(
                            main.get().getString(R.string.detail_display_language));
                    // italian selects index 1 and english index 0, matching the entry values en
                    // then it.
                    language.setValueIndex(step.equals("italian") ? 1 : 0);
                    System.out.println(language.getTitle() + ": " + language.getEntry());
                    break;
                case "random":
                    SwitchPreference random = (SwitchPreference) settings.get().findPreference(
                            main.get().getString(R.string.random_navigation_switch));
                    // Each random step flips the switch, so two in a row restore it.
                    random.setChecked(!random.isChecked());
                    System.out.println(random.getTitle() + ": " + random.isChecked());
                    break;
                case "back":
                    // The main screen resumes and lays out its pages again before it is printed,
                    // so it shows the new settings.
                    Screens.returnFrom(settings, main);
                    System.out.println(Screens.describe(main.get()));
                    break;
                default:
                    System.out.println("unknown step");
            }
        }
        // Clears the media info provider and any other static shadow state set at the start.
        ShadowMediaPlayer.resetStaticState();
    }
}
