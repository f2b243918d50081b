/*
 * Hosts an IdentityRequestFragment under a custom toolbar and passes it the scanner card id and
 * two origin flags read from the launching intent. handleIntentExtras sets up the toolbar, reads
 * the extras into fields and, on first creation only, adds the fragment to the back stack with
 * those values as arguments. The toolbar's up arrow and the system back button both go through
 * onBackPressed, which uses the toolbar title and the shared AppState sticky flag to choose
 * between restoring the title, calling Utils.setResultActivity, or finishing.
 */
package com.obmeren.view;

import app.resources2.ResourceIds;
import app.resources2.StringIds2;
import app.resources2.ValueIds;
import app.ui.IdentityRequestFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorbedex.dorbedex.BaseActivity;
import com.dorbedex.dorbedex.AppState;
import com.utilities.Constants;
import com.utilities.LocaleManager;
import com.utilities.Utils;

import timber.log.Timber;

public class BarCodeScannerIdentityRequestActivity extends BaseActivity {

    /**
     * These defaults hold when the intent has no extras; if extras exist but lack the key,
     * readExtras stores null here.
     */
    private String scannerCardId = "";
    private boolean isFromValidSignature = false;
    private boolean isFromOtherBarCodeWithoutJwt = false;
    private Toolbar toolbar;

    @Override
    protected int getLayoutResId() {
        return ValueIds.barCodeScannerIdentityRequest;
    }

    @Override
    protected void onActivityResume() {

    }

    @Override
    protected void onActivityStart() {

    }

    @Override
    public void handleIntentExtras(Bundle savedInstanceState, Intent intent) {
        // Any exception during setup is caught and only logged, so it does not propagate out of
        // this method.
        try {
            super.handleIntentExtras(savedInstanceState, intent);
            toolbar = findViewById(ResourceIds.toolbar);
            setupToolbar(toolbar, getResources().getString(StringIds2.toolbarTitle));
            // Extras must be read before showFragment below, which copies these fields into the
            // fragment arguments.
            readExtras();
            toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
            // After recreation the fragment manager restores the fragment and its back stack entry
            // itself, so adding it again would stack a second copy.
            if (savedInstanceState == null) {
                showFragment(new IdentityRequestFragment(), IdentityRequestFragment.requestTag, new Bundle(), scannerCardId, isFromValidSignature, isFromOtherBarCodeWithoutJwt);
            }
            Constants.SHOW_PASS_LOCK = false;
        } catch (Exception exception) {
            Timber.e(exception);
        }
    }

    @Override
    protected void onActivityPause() {

    }

    private void readExtras() {
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            scannerCardId = extras.getString("SCANNER_CARD_ID");
            isFromValidSignature = extras.getBoolean("IS_FROM_VALID_SIGNATURE");
            isFromOtherBarCodeWithoutJwt = extras.getBoolean("IS_FROM_OTHER_BAR_CODE_WITHOUT_JWT");
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * The arguments reuse the intent's extra keys. The transaction goes on the back stack under
     * fragmentName, so after the first show the back stack count is 1, the value onBackPressed
     * checks for.
     */
    private void showFragment(Fragment fragment, String fragmentName, Bundle fragmentBundle, String scannerCardID, boolean isFromValidSignature, boolean isFromOtherBarCodeWithoutJwt) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentBundle.putString("SCANNER_CARD_ID", scannerCardID);
        fragmentBundle.putBoolean("IS_FROM_VALID_SIGNATURE", isFromValidSignature);
        fragmentBundle.putBoolean("IS_FROM_OTHER_BAR_CODE_WITHOUT_JWT", isFromOtherBarCodeWithoutJwt);
        fragment.setArguments(fragmentBundle);
        fragmentTransaction.addToBackStack(fragmentName);
        fragmentTransaction.add(ResourceIds.fragmentContainer, fragment);
        fragmentTransaction.commit();
    }

    private void setupToolbar(Toolbar toolbar, String toolbarTitle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(toolbarTitle);
        }
        // The title is wrapped in spans covering its whole length: bold, and 1.05 times the normal
        // text size.
        SpannableString actionBarTitle = new SpannableString(getSupportActionBar().getTitle());
        actionBarTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBarTitle.setSpan(new RelativeSizeSpan(1.05f), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(actionBarTitle);
        }
        // AppState receives the plain title, without the spans.
        AppState.getSharedInstance().setCode(toolbarTitle);
    }

    /**
     * Sets a plain String, so a title set here carries neither the bold nor the size span from
     * setupToolbar.
     */
    private void setActionBarTitle(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The context is rewrapped with the stored language before the base attaches it, so
        // resources this activity loads, such as the toolbar titles, come in that language.
        super.attachBaseContext(LocaleManager.updateResources(context, LocaleManager.getLanguage(context)));
    }

    @Override
    public void onBackPressed() {
        LinearLayout mainLayout = findViewById(ResourceIds.mainLayout);
        // Back acts only when getBackStackEntryCount() returns exactly 1. For any other value it does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            try {
                Fragment innerFragment = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
                if (innerFragment instanceof IdentityRequestFragment) {
                    // When the toolbar shows the detail title, compared case-insensitively, back
                    // hides mainLayout and restores the toolbar title instead of leaving the
                    // screen.
                    if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(StringIds2.detailTitle))) {
                        mainLayout.setVisibility(View.GONE);
                        setActionBarTitle(getResources().getString(StringIds2.toolbarTitle));
                    } else if (AppState.getSharedInstance().getSticky()) {
                        AppState.getSharedInstance().setSticky(false);
                        AppState.getSharedInstance().setSecure(true);
                        Utils.setResultActivity(this);
                    } else {
                        finish();
                    }
                } else {
                    // For any other fragment the activity is finished and the default back
                    // handling also runs.
                    finish();
                    super.onBackPressed();
                }
            } catch (Exception exception) {
                Timber.e(exception);
            }
        }
    }
}
