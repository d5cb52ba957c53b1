/*
 * Checks the visible page's play button against Robolectric's ShadowMediaPlayer. Before each test,
 * a media info provider gives every source a 500 ms duration and no preparation delay, so the
 * player can be prepared and started. After each test, the shadow's static state and the
 * DataSource mappings are reset, so an added exception does not carry over into later tests.
 * Screens.player reads the MediaPlayer held by the button's current click listener.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play button of the visible page. */
@RunWith(RobolectricTestRunner.class)
public class PlayButtonTest {

    @Before
    public void tellHostAboutMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void resetHostMedia() {
        ShadowMediaPlayer.resetStaticState();
        DataSource.reset();
    }

    @Test
    public void clickPlaysAndSecondClickStops() throws Exception {
        ViewProverb activity = Robolectric.buildActivity(ViewProverb.class).setup().get();
        View fab = Screens.fab(activity);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // The first click starts playback, and the second click stops the same player.
        fab.performClick();
        assertTrue(Screens.player(activity).isPlaying());
        fab.performClick();
        assertFalse(Screens.player(activity).isPlaying());
    }

    @Test
    public void clickAfterFailingToOpenTheSoundTriesAgain() throws Exception {
        // Every file descriptor maps to the source "sound", and opening that source throws
        // IOException, so the first click fails to set the data source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "sound");
        ShadowMediaPlayer.addException(DataSource.toDataSource("sound"), new IOException("cannot open"));
        ViewProverb activity = Robolectric.buildActivity(ViewProverb.class).setup().get();
        View fab = Screens.fab(activity);
        fab.performClick();

        // The second click must leave the player in IDLE, ready for another attempt.
        fab.performClick();

        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(Screens.player(activity)).getState());
    }

    @Test
    public void pagingAwayStopsTheSoundAndPlayersAreReleased() throws Exception {
        ActivityController<ViewProverb> main = Robolectric.buildActivity(ViewProverb.class).setup();
        ViewProverb activity = main.get();
        Screens.fab(activity).performClick();
        MediaPlayer firstPage = Screens.player(activity);
        assertTrue(firstPage.isPlaying());

        ViewPager pager = activity.findViewById(R.id.container);
        // Moving to position 1 must stop the first page's sound while the button stays visible for
        // the new page.
        pager.setCurrentItem(1, false);

        assertFalse(firstPage.isPlaying());
        assertEquals(View.VISIBLE, Screens.fab(activity).getVisibility());

        pager.setCurrentItem(0, false);
        // END means the first page's player was released once it was off screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPage).getState());
        MediaPlayer shown = Screens.player(activity);
        // Destroying the activity must also release the player of the page on screen.
        main.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(shown).getState());
    }
}
