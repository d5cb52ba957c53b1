package proverbs.mobile.wrburnham.proverbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import proverbs.mobile.wrburnham.proverbs.db.helper.DatabaseHelper;

/**
 * Pages through proverbs and points the shared floating play button at whichever page is visible.
 */
public class ViewProverb extends AppCompatActivity {

    private final DatabaseHelper databaseHelper = new DatabaseHelper(this);

    /**
     * The adapter that will provide fragments for each of the sections.
     */
    private FragmentStatePagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onPause() {
        super.onPause();
        //Store current info in system prefs
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.shared_prefs_key),MODE_PRIVATE);
        // Stores the pager position in a named private prefs file, not the default prefs that the
        // adapter reads. onResume restores it from here.
        sharedPref.edit().putInt(getResources().getString(R.string.current_item), mViewPager.getCurrentItem()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.shared_prefs_key),MODE_PRIVATE);
        // Setting the adapter again rebuilds the pages, so settings changed elsewhere (language,
        // random order) appear on return.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // If nothing has been saved yet, the current item is kept.
        mViewPager.setCurrentItem(sharedPref.getInt(getResources().getString(R.string.current_item), mViewPager.getCurrentItem()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Prepare preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String proverbDetailLanguage = sharedPref.getString(
                getResources().getString(R.string.detail_display_language),""
        );
        // First run only. Use the device language if it is one of the supported values; otherwise
        // use the first supported value. Example: device "it" with "it" listed stores "it".
        if (proverbDetailLanguage.isEmpty()) {
            boolean deviceLanguageSupported = false;
            String deviceLanguage = Locale.getDefault().getLanguage();
            for (String supportedLang : getResources().getStringArray(R.array.pref_entry_values_proverb_detail_display_language)) {
                if (deviceLanguage.equals(supportedLang)) {
                    deviceLanguageSupported = true;
                    break;
                }
            }
            // commit writes synchronously, so the adapter built below already sees the stored
            // language.
            sharedPref.edit().putString(getResources().getString(R.string.detail_display_language), (deviceLanguageSupported) ? deviceLanguage : getResources().getStringArray(R.array.pref_entry_values_proverb_detail_display_language)[0]).commit();
        }

        setContentView(R.layout.activity_view_proverb);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each proverb.
        try {
            mSectionsPagerAdapter = new ProverbSectionsPagerAdapter(getSupportFragmentManager(), databaseHelper, getResources(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        } catch (Exception e) {
            // If construction fails, mSectionsPagerAdapter stays null and the pager is given no
            // adapter.
            Log.i("Error","Could not initialize pager adapter",e);
        }

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_proverb, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Items not matched below are passed to the superclass, which decides the result.
        boolean handled = true;

        if (id == R.id.main_activity_option_action_about) {

            Intent aboutIntent = new Intent(this, ProverbAbout.class);
            startActivity(aboutIntent);

        } else if (id == R.id.main_activity_option_action_settings) {

            Intent prefActivityIntent = new Intent(this, ProverbSettings.class);
            startActivity(prefActivityIntent);

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class ProverbPlaceholderFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";
        public static final String ARG_PROVERB_TEXT = "proverb_text";
        public static final String ARG_PROVERB_DETAIL_TEXT = "proverb_detail_text";
        public static final String ARG_PROVERB_SOUND_FILE = "proverb_sound_file";
        /**
         * Set when this page becomes visible before it is attached. onAttach then wires the
         * button.
         */
        private boolean addPlayButtonListenerInOnAttach = false;
        private PlayButtonOnClickListener listener;

        /**
         * Returns a new instance of this fragment for the given arguments.
         */
        public static ProverbPlaceholderFragment newInstance(Bundle bundle) {
            ProverbPlaceholderFragment fragment = new ProverbPlaceholderFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_view_proverb, container, false);
            TextView textView = rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getString(ARG_PROVERB_TEXT)));
            TextView textViewContent = rootView.findViewById(R.id.section_content);
            textViewContent.setText(getString(R.string.section_content_format, getArguments().getString(ARG_PROVERB_DETAIL_TEXT)));
            return rootView;
        }

        //Allows class fragments to know when they are being viewed so the floating action button is initialized
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {

            super.setUserVisibleHint(isVisibleToUser);

            // Only the visible page drives the shared button. The visible page installs its own
            // listener, and a page going hidden stops its own sound.
            if (isVisibleToUser) {
                // A null activity means the fragment is not attached yet, so the activity's button
                // cannot be looked up.
                if (getActivity() == null) {
                    //Only called when the method is invoked before onAttach
                    addPlayButtonListenerInOnAttach = true;
                } else {
                    //Executed when already attached
                    addPlayButtonOnClickListener();
                }
            } else {
                //Stop playing if the Play Fragment is attached and playing sound
                if (listener != null) {
                    listener.stop();
                }
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (addPlayButtonListenerInOnAttach) {
                addPlayButtonOnClickListener();
                // Cleared so that a later attach does not rebind unless visibility requests it
                // again.
                addPlayButtonListenerInOnAttach = false;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cleared, so that a later hint of this page going hidden does not stop a released
            // player.
            if (listener != null) {
                listener.release();
                listener = null;
            }
        }

        private void addPlayButtonOnClickListener() {
            Activity activity = getActivity();
            // The button lives in the activity layout and is shared by all pages. Each newly
            // visible page replaces its click listener.
            ImageButton fab = activity.findViewById(R.id.fab);
            try {
                String soundFile = getArguments().getString(ProverbPlaceholderFragment.ARG_PROVERB_SOUND_FILE);
                // openFd throws when the asset cannot be opened as a descriptor, such as a missing
                // file. The button is then hidden for this page.
                AssetFileDescriptor afd = activity.getAssets().openFd(soundFile);
                if (listener != null) {
                    listener.release();
                }
                listener = new PlayButtonOnClickListener(afd);
                fab.setOnClickListener(listener);
                fab.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                fab.setVisibility(View.INVISIBLE);
            }
        }

    }
}
