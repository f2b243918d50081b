package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.LoginEmailFragment;
import app.ui.PhoneLoginFragment;

/**
 * Builds a fresh login fragment for each page the pager asks for.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private final int pageCount;

    /**
     * The page count comes from the caller; only pages 0 and 1 have fragments. Only the page on
     * screen is resumed, so only its fragment is registered on the bus for the sign-in answers.
     */
    public HomePagerAdapter(FragmentManager fragmentManager, int i) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = i;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            return new LoginEmailFragment();
        }
        if (i != 1) {
            // Any page past 1 gets null, so a count above 2 hands the pager a missing fragment.
            return null;
        }
        return new PhoneLoginFragment();
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }
}
