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
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: the play button of the visible page. */
@RunWith(RobolectricTestRunner.class)
public class PlayButtonTest {

    @Before
    public void tellHostAboutMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void resetHostMedia() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void clickPlaysAndSecondClickStops() throws Exception {
        ViewProverb activity = Robolectric.buildActivity(ViewProverb.class).setup().get();
        View fab = Screens.fab(activity);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        assertTrue(Screens.player(activity).isPlaying());
        fab.performClick();
        assertFalse(Screens.player(activity).isPlaying());
    }

    @Test
    public void pagingAwayStopsTheSoundThatWasPlaying() throws Exception {
        ViewProverb activity = Robolectric.buildActivity(ViewProverb.class).setup().get();
        Screens.fab(activity).performClick();
        MediaPlayer firstPage = Screens.player(activity);
        assertTrue(firstPage.isPlaying());

        activity.<ViewPager>findViewById(R.id.container).setCurrentItem(1, false);

        assertFalse(firstPage.isPlaying());
        assertEquals(View.VISIBLE, Screens.fab(activity).getVisibility());
    }
}
