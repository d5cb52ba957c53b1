/*
 * Runs DatabaseHelper on Robolectric's application context and checks the rows it returns. Each
 * test gets a fresh helper from the field initializer, so its first query opens the database and
 * fills both tables from the assets. The tests cover four things: the first load, how a detail
 * language picks its text, whether cursors are closed (seen through ShadowCloseGuard), and a
 * rebuild through onUpgrade.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import proverbs.mobile.wrburnham.proverbs.db.helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The database built from the JSON assets, its queries and its rebuild. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void firstOpenLoadsBothTablesFromAssets() throws Exception {
        List<Integer> ids = helper.getIndices();
        // getIndices promises no order, so the ids are sorted before they are compared with 1 to
        // 4.
        Collections.sort(ids);

        assertEquals(Arrays.asList(1, 2, 3, 4), ids);
        assertEquals(4, helper.getProverbsCount());
        assertEquals("The early bird catches the worm.", helper.getProverb(2).getText());
        assertEquals("Don't count your chickens before they hatch.",
                helper.getProverbWithDetail(3, "en").getProverb().getText());
    }

    @Test
    public void detailLanguageMapsToItsColumnAndFallsBackToEnglish() {
        assertEquals("Ciò che fai conta più di ciò che dici.",
                helper.getProverbWithDetail(1, "it").getProverbDetail().getText());
        assertEquals("What you do shows more than what you say.",
                helper.getProverbWithDetail(1, "en").getProverbDetail().getText());
        // French has no text of its own, so the English detail is expected.
        assertEquals("What you do shows more than what you say.",
                helper.getProverbWithDetail(1, "fr").getProverbDetail().getText());
    }

    @Test
    public void queriesCloseTheirCursorsAlsoForAMissingId() {
        helper.getIndices();
        helper.getProverbWithDetail(1, "en");
        // A missing id may throw, so the exception is caught and the close-guard check below still
        // runs.
        try {
            helper.getProverbWithDetail(99, "en");
        } catch (RuntimeException missing) {
            // the page shows "Not found"
        }

        // Every recorded close-guard error is checked, and one that mentions CursorWindow would
        // mean that a cursor stayed open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("CursorWindow"));
        }
    }

    @Test
    public void versionChangeRebuildsBothTables() throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Adding row 99 and deleting detail 1 makes both tables differ from the assets, so the
        // checks below pass only if both tables are reloaded.
        db.execSQL("insert into proverb (id, text_) values (?, ?)", new Object[]{99, "Extra"});
        db.execSQL("delete from proverb_detail where id = ?", new Object[]{1});

        // onUpgrade is called directly, from version 13 to 14, and the count returning to 4 shows
        // that the extra row is gone.
        helper.onUpgrade(db, 13, 14);

        assertEquals(4, helper.getProverbsCount());
        assertEquals("What you do shows more than what you say.",
                helper.getProverbWithDetail(1, "en").getProverbDetail().getText());
    }
}
