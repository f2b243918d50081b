/*
 * Binds a ConstraintLayout-rooted layout that contains a TabLayout, a title text view, a divider
 * and a ViewPager2. inflate creates and optionally attaches the tree, then calls bind, which
 * checks the four children in order and throws a NullPointerException naming the first one
 * missing. txtClose is a second name for the same view as titleText.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.google.android.material.tabs.TabLayout;
import com.utilities.fonts.RobotoBoldTV;

public final class TabPagerContentBinding {
    private final ConstraintLayout rootView;

    public final TabLayout tabLayout;
    public final RobotoBoldTV titleText;
    public final View divider;
    public final ViewPager2 viewPager;
    /**
     * Assigned from titleText in the constructor, not looked up separately.
     */
    public final RobotoBoldTV txtClose;

    private TabPagerContentBinding(
            ConstraintLayout rootView,
            TabLayout tabLayout,
            RobotoBoldTV titleText,
            View divider,
            ViewPager2 viewPager
    ) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
        this.divider = divider;
        this.viewPager = viewPager;
        this.txtClose = titleText;
    }

    /**
     * id tracks the current lookup so the throw below names the failed view. If the TabLayout and
     * title exist but the divider is missing, the message names ViewpagerVbrHeightMinimum. The
     * root cast runs only once all four views are found.
     */
    public static TabPagerContentBinding bind(final View view) {
        int id = ResourceIds.NotesSearchButton;
        final TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
        if (tabLayout != null) {
            id = ResourceIds.SectionNextButton;
            final RobotoBoldTV titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                id = ResourceIds.ViewpagerVbrHeightMinimum;
                final View divider = ViewBindings.findChildViewById(view, id);
                if (divider != null) {
                    id = ResourceIds.ViewpagerVerticalsIndex;
                    final ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
                    if (viewPager != null) {
                        return new TabPagerContentBinding(
                                (ConstraintLayout) view,
                                tabLayout,
                                titleText,
                                divider,
                                viewPager
                        );
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static TabPagerContentBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * attachToRoot is false so that bind receives the layout root rather than the parent.
     * attachToParent true requires a non-null parent.
     */
    public static TabPagerContentBinding inflate(final LayoutInflater layoutInflater, final ViewGroup parent, final boolean attachToParent) {
        final View view = layoutInflater.inflate(ValueIds.tab_pager_content, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
