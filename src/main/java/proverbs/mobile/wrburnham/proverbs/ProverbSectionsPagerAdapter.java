/*
 * Supplies one proverb fragment per database id, looking up the proverb text and its detail in the
 * preferred language when each page is built. The id list is held in memory and reordered in
 * place: shuffled while the random-navigation preference is on, and sorted once it is turned off.
 * The shuffled flag records the current state, so each switch happens only once. A page's position
 * indexes that list, so the same position can show a different proverb after a switch.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import proverbs.mobile.wrburnham.proverbs.db.dto.ProverbWithDetail;
import proverbs.mobile.wrburnham.proverbs.db.helper.DatabaseHelper;

public class ProverbSectionsPagerAdapter extends FragmentStatePagerAdapter {

    private DatabaseHelper databaseHelper;
    private List<Integer> indices;
    private Resources resources;
    private SharedPreferences sharedPreferences;
    private boolean shuffled;

    public ProverbSectionsPagerAdapter(FragmentManager fm, DatabaseHelper databaseHelper, Resources resources, SharedPreferences sharedPreferences) throws Exception {
        super(fm);
        this.databaseHelper = databaseHelper;
        // The returned list is mutable and is shuffled or sorted in place by getItem; its size is
        // what getCount() reports.
        this.indices = databaseHelper.getIndices();
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
        this.shuffled = false;
    }

    @Override
    public Fragment getItem(int position) {
        // Read on every call, so a settings change takes effect on the next page the pager builds.
        boolean randomNavigation = sharedPreferences.getBoolean(resources.getString(R.string.random_navigation_switch), false);
        if (randomNavigation && !shuffled) {
            Collections.shuffle(indices);
            shuffled = true;
        } else if (!randomNavigation && shuffled) {
            // When leaving random mode the ids are sorted again, so each position shows its id in
            // ascending order.
            Collections.sort(indices);
            shuffled = false;
        }

        //Get indexed (possibly shuffled) Proverb
        int proverbId = indices.get(position);

        //Retrieve required Proverb info
        String detailDisplayLanguage = sharedPreferences.getString(resources.getString(R.string.detail_display_language),
                resources.getStringArray(R.array.pref_entries_proverb_detail_display_language)[0]);
        String proverbText, proverbDetailText;
        try {
            // A lookup that throws, for example when no row has this id, leaves both texts as "Not
            // found" instead of failing the page.
            ProverbWithDetail proverbWithDetail = databaseHelper.getProverbWithDetail(proverbId, detailDisplayLanguage);
            proverbText = proverbWithDetail.getProverb().getText();
            proverbDetailText = proverbWithDetail.getProverbDetail().getText();
        } catch (Exception ex) {
            proverbText = "Not found";
            proverbDetailText = "Not found";
            Log.d("Runtime: ", "Could not find proverb with id " + proverbId, ex);
        }
        // Derived from the id, not the position: id 7 gives sound/7.mp3.
        String proverbSoundFile = "sound/"+proverbId+".mp3";

        //Build bundle with info and pass to the fragment view
        Bundle bundle = new Bundle();
        // The section-number argument carries the proverb id rather than the pager position.
        bundle.putInt(ViewProverb.ProverbPlaceholderFragment.ARG_SECTION_NUMBER, proverbId);
        bundle.putString(ViewProverb.ProverbPlaceholderFragment.ARG_PROVERB_TEXT, proverbText);
        bundle.putString(ViewProverb.ProverbPlaceholderFragment.ARG_PROVERB_DETAIL_TEXT, proverbDetailText);
        bundle.putString(ViewProverb.ProverbPlaceholderFragment.ARG_PROVERB_SOUND_FILE, proverbSoundFile);

        return ViewProverb.ProverbPlaceholderFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        return indices.size();
    }
}
