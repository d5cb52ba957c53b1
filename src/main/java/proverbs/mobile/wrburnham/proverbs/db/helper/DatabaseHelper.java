/*
 * Builds and queries an on-device SQLite database of proverbs and their details, filled from two
 * JSON asset files. On first creation onCreate makes the proverb table, loads proverbs.json, then
 * makes the detail table and loads proverb-details.json. Any upgrade drops both tables first and
 * then runs the same steps. Detail rows share the proverb's id, which the join in
 * getProverbWithDetail relies on to pick one detail column, English or Italian, per proverb.
 * getIndices supplies the list of ids the pager walks through.
 */
package proverbs.mobile.wrburnham.proverbs.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import proverbs.mobile.wrburnham.proverbs.db.dto.ProverbWithDetail;
import proverbs.mobile.wrburnham.proverbs.db.model.Proverb;
import proverbs.mobile.wrburnham.proverbs.db.model.ProverbDetail;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String CHARSET = "UTF-8";
    private static final int BUFFER_SIZE = 1024;
    /**
     * When the version stored on the device is lower, SQLiteOpenHelper calls onUpgrade, which
     * drops every row and reloads both tables from the assets. Raising this number is how changed
     * asset data reaches installed databases.
     */
    private static final int DATABASE_VERSION = 14;
    private static final String DATABASE_NAME = "proverbs";

    private static final String TABLE_PROVERB = "proverb";
    private static final String TABLE_PROVERB_COLUMN_ID = "id";
    private static final String TABLE_PROVERB_COLUMN_TEXT = "text_";

    private static final String TABLE_PROVERB_DETAIL = "proverb_detail";
    private static final String TABLE_PROVERB_DETAIL_COLUMN_ID = "id";
    private static final String TABLE_PROVERB_DETAIL_COLUMN_TEXT_IT = "text_it";
    private static final String TABLE_PROVERB_DETAIL_COLUMN_TEXT_EN = "text_en";

    private static final String ASSET_PROVERBS = "proverbs.json";
    private static final String ASSET_PROVERB_DETAILS = "proverb-details.json";

    /**
     * Used only to open the asset files while the tables are being filled.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "create table " + TABLE_PROVERB + "(" +
                TABLE_PROVERB_COLUMN_ID + " integer primary key, " +
                TABLE_PROVERB_COLUMN_TEXT + " text" +
                ")";
        Log.d("Create: ","Creating example.english.proverbs table");
        db.execSQL(CREATE_TABLE);
        // Proverbs are loaded right after their table exists; load errors are logged inside the
        // call and do not stop the detail table from being created.
        doInsertProverbs(db);

        CREATE_TABLE = "create table " + TABLE_PROVERB_DETAIL + "(" +
                TABLE_PROVERB_DETAIL_COLUMN_ID + " integer primary key, " +
                TABLE_PROVERB_DETAIL_COLUMN_TEXT_EN + " text, " +
                TABLE_PROVERB_DETAIL_COLUMN_TEXT_IT + " text" +
                ")";
        Log.d("Create: ","Creating proverb details table");
        db.execSQL(CREATE_TABLE);
        doInsertProverbDetails(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is discarded, because onCreate refills both tables from the assets
        // rather than migrating them.
        String DROP_TABLE = "drop table if exists " + TABLE_PROVERB;
        Log.d("Drop: ", "Dropping example.english.proverbs table if it exists");
        db.execSQL(DROP_TABLE);
        Log.d("Drop", "Dropping proverb details table if it exists");
        DROP_TABLE = "drop table if exists " + TABLE_PROVERB_DETAIL;
        db.execSQL(DROP_TABLE);
        Log.d("Create: ","Creating new database objects");
        onCreate(db);
    }

    public ProverbWithDetail getProverbWithDetail(int id, String language) {

        // The language only selects one of two fixed column names, so no caller text enters the
        // SQL while the id is bound as a parameter.
        final String detailLanguageColumn = toProverbDetailColumnName(language);

        String query = "select "+
                            TABLE_PROVERB + "." + TABLE_PROVERB_COLUMN_ID + ", " +
                            TABLE_PROVERB + "." + TABLE_PROVERB_COLUMN_TEXT + ", " +
                            TABLE_PROVERB_DETAIL + "." + detailLanguageColumn + " " +
                        "from " +
                            TABLE_PROVERB + " join " + TABLE_PROVERB_DETAIL + " " +
                        "on "+TABLE_PROVERB+"."+TABLE_PROVERB_COLUMN_ID+" = " + TABLE_PROVERB_DETAIL + "." + TABLE_PROVERB_DETAIL_COLUMN_ID + ' ' +
                        "WHERE " + TABLE_PROVERB + "." + TABLE_PROVERB_COLUMN_ID + "=?";

        Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(id) });

        try {
            // With no matching row, moveToFirst returns false and the getInt call throws;
            // ProverbSectionsPagerAdapter catches that and shows placeholder text. The finally
            // block closes the cursor on both paths.
            cursor.moveToFirst();
            // Both objects take column 0 because the join makes the proverb id equal to the detail
            // id.
            return new ProverbWithDetail(
                    new Proverb(cursor.getInt(0), cursor.getString(1)),
                    new ProverbDetail(cursor.getInt(0), cursor.getString(2))
            );
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps "it" to the Italian column and every other value, null included, to the English one;
     * for example "fr" reads text_en.
     */
    private String toProverbDetailColumnName(String language) {
        final String languageCol;
        if ("it".equals(language)) {
            languageCol = TABLE_PROVERB_DETAIL_COLUMN_TEXT_IT;
        } else if ("en".equals(language)) {
            languageCol = TABLE_PROVERB_DETAIL_COLUMN_TEXT_EN;
        } else {
            //Default to english
            languageCol = TABLE_PROVERB_DETAIL_COLUMN_TEXT_EN;
        }
        return languageCol;
    }

    /**
     * Reads a single proverb by id with a limit of 1; a missing id makes the getInt call throw.
     */
    public Proverb getProverb(int id) throws Exception {
        Cursor cursor = this.getReadableDatabase().query(TABLE_PROVERB, new String[]{
                TABLE_PROVERB_COLUMN_ID, TABLE_PROVERB_COLUMN_TEXT},
                TABLE_PROVERB_COLUMN_ID + "=?",
                new String[]{String.valueOf(id)},
                null, null, null, String.valueOf(1));
        cursor.moveToFirst();
        Proverb proverb = new Proverb(cursor.getInt(0), cursor.getString(1));
        cursor.close();
        return proverb;
    }

    public int getProverbsCount() throws Exception {
        // count(*) without grouping always yields exactly one row, so moveToFirst succeeds here.
        String query = "select count(*) from " + TABLE_PROVERB;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        cursor.moveToFirst();
        int counter = cursor.getInt(0);
        cursor.close();
        return counter;
    }

    private void doInsertProverbs(SQLiteDatabase db) {

        InputStream proverbInputStream = null;

        Log.i("Create: ", "Inserting example.english.proverbs app data");
        try {
            Log.i("Create: ", "Opening asset file " + ASSET_PROVERBS);
            // The asset is read as a JSON array of objects, each with an integer id and a string
            // text.
            proverbInputStream = context.getAssets().open(ASSET_PROVERBS);

            String contents = getContents(proverbInputStream);
            JSONArray proverbs = new JSONArray(contents);

            //Iterate over proverbs
            for (int i = 0; i < proverbs.length(); i++) {
                // getInt and getString throw on a missing key, which ends the loop through the
                // catch below; rows already inserted stay in the table.
                JSONObject proverbObj = proverbs.getJSONObject(i);
                int id = proverbObj.getInt("id");
                String text = proverbObj.getString("text");

                Log.i("Create: ", "Adding proverb " + i);
                ContentValues values = new ContentValues();
                values.put(TABLE_PROVERB_COLUMN_ID, id);
                values.put(TABLE_PROVERB_COLUMN_TEXT, text);

                // insert returns -1 instead of throwing when a row is rejected, such as one with a
                // repeated id, so that row is skipped and the loop goes on.
                db.insert(TABLE_PROVERB, null, values);

            }

        } catch (Exception e) {
            Log.e("Create: ", "Error inserting proverb data", e);
        } finally {
            try {
                proverbInputStream.close();
            } catch (Exception e) {
                Log.e("Create: ", "Could not close input stream", e);
            }
        }
    }

    private void doInsertProverbDetails(SQLiteDatabase db) {

        InputStream proverbDetailInputStream = null;

        Log.i("Create: ", "Inserting example.english.proverbs app data");
        try {

            Log.i("Create: ", "Opening asset file " + ASSET_PROVERB_DETAILS);
            // Each detail object needs id, text_it and text_en; its id must equal a proverb id for
            // the join to return it.
            proverbDetailInputStream = context.getAssets().open(ASSET_PROVERB_DETAILS);

            String contents = getContents(proverbDetailInputStream);
            JSONArray proverbDetails = new JSONArray(contents);

            //Iterate over proverb details
            for (int i = 0; i < proverbDetails.length(); i++) {
                JSONObject proverbDetailObj = proverbDetails.getJSONObject(i);
                int id = proverbDetailObj.getInt("id");
                String textIt = proverbDetailObj.getString("text_it");
                String textEn = proverbDetailObj.getString("text_en");

                Log.i("Create: ", "Adding proverb " + i);
                ContentValues values = new ContentValues();
                values.put(TABLE_PROVERB_DETAIL_COLUMN_ID, id);
                values.put(TABLE_PROVERB_DETAIL_COLUMN_TEXT_IT, textIt);
                values.put(TABLE_PROVERB_DETAIL_COLUMN_TEXT_EN, textEn);

                // As with proverbs, a rejected row is skipped, while a parse error stops the
                // remaining inserts.
                db.insert(TABLE_PROVERB_DETAIL, null, values);

            }

        } catch (Exception e) {
            Log.e("Create: ", "Error inserting proverb detail data", e);
        } finally {
            try {
                proverbDetailInputStream.close();
            } catch (Exception e) {
                Log.e("Create: ", "Could not close input stream", e);
            }
        }
    }

    /**
     * Decodes the whole stream as UTF-8 into one string, 1024 characters at a time. For 2500
     * characters the reads return 1024, 1024 and 452, and then -1 ends the loop. The caller closes
     * the stream.
     */
    private String getContents(InputStream inputStream) throws IOException {
        Reader reader = new InputStreamReader(inputStream, CHARSET);
        char[] buf = new char[BUFFER_SIZE];
        StringBuilder buffer = new StringBuilder();
        Log.i("Create: ", "Reading file contents");

        int numRead;
        while ((numRead = reader.read(buf, 0, buf.length)) > 0) {
            buffer.append(buf, 0, numRead);
        }
        return buffer.toString();
    }

    public List<Integer> getIndices() {
        // There is no ORDER BY, so the ids come in whatever order SQLite returns; the pager
        // adapter sorts or shuffles them.
        String query = "select " + TABLE_PROVERB + "." + TABLE_PROVERB_COLUMN_ID + " from " + TABLE_PROVERB;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        // Sized from the row count; the ArrayList is mutable, which the pager adapter needs to
        // reorder it in place.
        List<Integer> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(0));
        }
        cursor.close();
        return result;
    }
}
