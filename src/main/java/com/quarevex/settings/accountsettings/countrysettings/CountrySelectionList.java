package com.quarevex.settings.accountsettings.countrysettings;

import app.adapters.CountryAdapter;
import app.prefs.EncryptedPrefs;
import resources.LayoutIds;
import app.resources2.StringIds2;
import resources.ViewIds;
import sorting.CountryComparator;
import com.quarevex.settings.accountsettings.countrysettings.NameKeyHelper;
import models.CountryItem;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.utilities.AppLockScreenOpen;
import com.utilities.CountryInfoJson;
import com.utilities.LocaleManager;
import com.utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * <p>
 * CountrySelectionList
 * Shows the list of countries with a letter index on the side.
 * </p>
 */
public class CountrySelectionList extends AppCompatActivity implements SideBar.OnTouchingLetterChangedListener {
    /**
     * Used to derive the sort key from which each country's header letter is taken.
     */
    private NameKeyHelper nameKeyHelper;

    private Toolbar mToolbar;
    private CountryAdapter mAdapter;
    private CountryComparator mCountryComparator;
    private StickyListHeadersListView mListView;
    private SideBar mSideBar;
    private TextView mDialogText;

    private EncryptedPrefs appLockState;
    /**
     * Set true in onPause and passed to AppLockScreenOpen in onStart, so coming back to this
     * screen can bring up the lock screen.
     */
    private boolean openAppLockScreenInOnStart = false;

    /**
     * This attaches a base context that uses the saved language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before the activity uses it, so resources load in the saved language
        // rather than the system one.
        super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)));
    }

    /**
     * <p>
     * onCreate(Bundle savedInstanceState)
     * Applies the theme and sets the view to the country list and the toolbar associated with it.
     * </p>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by the theme setup and by the lock-screen check in onStart.
        appLockState = new EncryptedPrefs();
        Utils.setTheme(appLockState, this);
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(LayoutIds.activity_country_selection_list);

        // Must run before setSupportActionBar and the sidebar setup, which use the views it finds.
        initViews();

        // Toolbar
        setSupportActionBar(mToolbar);
        setupActionBar();

        nameKeyHelper = NameKeyHelper.getInstance();
        mCountryComparator = new CountryComparator();

        // LetterList View
        mSideBar.setTextView(mDialogText);
        mSideBar.setOnTouchingLetterChangedListener(this);
        CountryInfoJson countryInfoJson = new CountryInfoJson();
        ArrayList<CountryItem> countries = countryInfoJson.loadJSONFromAssetsFolder(this);
        // The adapter first receives the unsorted list; sortCountries then sorts the same list in
        // place and passes it again.
        mAdapter = new CountryAdapter(this, countries);
        mListView.setAdapter(mAdapter);

        //assign header letters and sort countries
        sortCountries(countries);

        mToolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    /**
     * <p>
     * Marks that the app lock screen should be checked when the activity starts again.
     * </p>
     */
    @Override
    protected void onPause() {
        super.onPause();
        openAppLockScreenInOnStart = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper returns the new flag value, which is stored for the next onStart.
        openAppLockScreenInOnStart = AppLockScreenOpen.getOpenAppLockScreenInOnStart(this,
                CountrySelectionList.class.getName(), appLockState, openAppLockScreenInOnStart);
    }

    /**
     * <p>
     * initViews()
     * This finds the view by Id for the mToolbar, list and sidebar panel.
     * </p>
     */
    private void initViews() {
        mToolbar = (Toolbar) findViewById(ViewIds.activity_country_selection_list_toolbar);
        mListView = (StickyListHeadersListView) findViewById(ViewIds.activity_country_selection_list_list_view);
        mSideBar = (SideBar) findViewById(ViewIds.activity_country_selection_list_side_bar);
        mDialogText = (TextView) findViewById(ViewIds.activity_country_selection_alpha);
    }

    /**
     * <p>
     * onBackClicked(View v)
     * This calls Utils.onBackPressed when the back button is pressed.
     * </p>
     */
    private void onBackClicked(View v) {
        Utils.onBackPressed(this);
    }

    /**
     * <p>
     * sortCountries(ArrayList<CountryItem> country)
     * This sets the header letter of each country, sorts the list with Collections.sort
     * and passes it to the adapter.
     * The comparison is done by an instance of CountryComparator
     * </p>
     */
    private void sortCountries (ArrayList<CountryItem> country) {
        for (CountryItem e : country) {
            // substring(0, 1) throws if the sort key is empty, so every country name must give at
            // least one character.
            String name = nameKeyHelper.getSortKey(e.getName());
            String headerChar = name.substring(0, 1).toUpperCase();
            e.setHeaderLetter(headerChar);
        }
        // The comparator is expected to keep countries with the same header letter next to each
        // other for the sticky headers and for positionForLetter.
        Collections.sort(country, mCountryComparator);
        mAdapter.updateCountries(country);
    }

    /**
     * <p>
     * setupActionBar()
     * This configures the action bar and sets its title.
     * </p>
     */
    private void setupActionBar () {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(StringIds2.country_selection_title);
        mToolbar.setContentDescription(getString(StringIds2.country_selection_title));
        ViewCompat.setAccessibilityHeading(mToolbar, true);
    }

    /**
     * <p>
     * onTouchingLetter(String s)
     * This is the implementation of OnTouchingLetterChangedListener in SideBar.
     * It finds the position for the first letter of s and sets the selection to it.
     * </p>
     */
    @Override
    public void onTouchingLetter (String s) {
        // Only the first character is used; SideBar always sends a single letter.
        char c = s.charAt(0);
        int position = mAdapter.positionForLetter(c);
        // -1 means no country starts with this letter, so the list keeps its current position.
        if (position != -1) {
            mListView.setSelection(position);
        }
    }
}
