/*
 * Gives typed access to the required views of a screen whose root is a ConstraintLayout, including
 * three included sub-layouts that are wrapped by their own binding classes. inflate creates the
 * view tree detached, optionally attaches it to a parent, and then calls bind. bind looks up each
 * child by resource id in a fixed order and returns a binding only when all fourteen lookups
 * succeed. Any missing view ends the chain and raises a NullPointerException naming the id that
 * failed, so a caller gets either a fully populated binding or an exception, never a binding with
 * null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.google.android.material.tabs.TabLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.utilities.fonts.RobotoBoldTV;

public final class MainScreenBinding {
    /**
     * Root of the bound tree, kept private and handed out through getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * Holds the binding for an included layout rather than a view; RelativeProgressBinding.bind
     * has already required that layout's two children.
     */
    public final RelativeProgressBinding appBar;
    public final AppCompatImageView logoImage;
    public final ScrollLayoutBinding scrollContent;
    public final AppCompatImageView menuImage;
    public final ConstraintDetailBinding drawerContent;
    public final AppCompatImageView searchImage;
    public final CoordinatorLayout coordinatorLayout;
    public final ConstraintLayout headerLayout;
    public final ConstraintLayout contentLayout;
    public final SwipeRefreshLayout refreshLayout;
    public final TabLayout tabLayout;
    public final RobotoBoldTV titleText;
    public final ViewPager2 viewPager;
    public final Toolbar toolbar;

    /**
     * Parameter order differs from field declaration order, and several neighbours share a type,
     * such as the three AppCompatImageView and three ConstraintLayout values. The call in bind
     * must list arguments in exactly this order, because a swap of same-typed arguments still
     * compiles but binds the wrong view.
     */
    private MainScreenBinding(
            ConstraintLayout rootView,
            ConstraintLayout headerLayout,
            ConstraintLayout contentLayout,
            CoordinatorLayout coordinatorLayout,
            RelativeProgressBinding appBar,
            AppCompatImageView logoImage,
            ScrollLayoutBinding scrollContent,
            AppCompatImageView menuImage,
            ConstraintDetailBinding drawerContent,
            AppCompatImageView searchImage,
            SwipeRefreshLayout refreshLayout,
            TabLayout tabLayout,
            Toolbar toolbar,
            RobotoBoldTV titleText,
            ViewPager2 viewPager
    ) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.appBar = appBar;
        this.logoImage = logoImage;
        this.scrollContent = scrollContent;
        this.menuImage = menuImage;
        this.drawerContent = drawerContent;
        this.searchImage = searchImage;
        this.refreshLayout = refreshLayout;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.viewPager = viewPager;
    }

    /**
     * Each step assigns id before its lookup, so when a lookup returns null, control falls out of
     * the nested ifs to the final throw with id still holding the failed resource. For example, if
     * the header and content layouts are found but the CoordinatorLayout is not, id is
     * MapboxBorderType when the message is built. The root is cast to ConstraintLayout only after
     * every lookup passes.
     */
    public static MainScreenBinding bind(final View view) {
        int id = ResourceIds.HAFormDescription;
        final ConstraintLayout headerLayout = ViewBindings.findChildViewById(view, id);
        if (headerLayout != null) {
            id = ResourceIds.HAPostProcessing;
            final ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
            if (contentLayout != null) {
                id = ResourceIds.MapboxBorderType;
                final CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(view, id);
                if (coordinatorLayout != null) {
                    id = ResourceIds.InputSeverity2;
                    // The include is fetched as a plain View and passed to
                    // RelativeProgressBinding.bind, which can throw its own missing-view exception
                    // naming an id inside the included layout rather than one listed here.
                    final View appBarView = ViewBindings.findChildViewById(view, id);
                    if (appBarView != null) {
                        // Included layouts are bound through their own binding classes
                        final RelativeProgressBinding appBar = RelativeProgressBinding.bind(appBarView);
                        id = ResourceIds.SectionBrandImage;
                        final AppCompatImageView logoImage = ViewBindings.findChildViewById(view, id);
                        if (logoImage != null) {
                            id = ResourceIds.AutoStateError;
                            final View scrollContentView = ViewBindings.findChildViewById(view, id);
                            if (scrollContentView != null) {
                                // ScrollLayoutBinding.bind casts the view it receives to
                                // ScrollView, so this included view must be a ScrollView. A
                                // missing child inside it surfaces as an exception naming an id
                                // from that layout.
                                final ScrollLayoutBinding scrollContent = ScrollLayoutBinding.bind(scrollContentView);
                                id = ResourceIds.L5Latitude;
                                final AppCompatImageView menuImage = ViewBindings.findChildViewById(view, id);
                                if (menuImage != null) {
                                    id = ResourceIds.Splitter5;
                                    final View drawerView = ViewBindings.findChildViewById(view, id);
                                    if (drawerView != null) {
                                        // Any exception from ConstraintDetailBinding.bind
                                        // propagates out of this method unchanged, because nothing
                                        // here catches it.
                                        final ConstraintDetailBinding drawerContent = ConstraintDetailBinding.bind(drawerView);
                                        id = ResourceIds.EncodeAccuracy;
                                        final AppCompatImageView searchImage = ViewBindings.findChildViewById(view, id);
                                        if (searchImage != null) {
                                            id = ResourceIds.HorizontalVerticalProfiles;
                                            final SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(view, id);
                                            if (refreshLayout != null) {
                                                id = ResourceIds.NotesSearchButton;
                                                final TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
                                                if (tabLayout != null) {
                                                    id = ResourceIds.toolbar;
                                                    final Toolbar toolbar = ViewBindings.findChildViewById(view, id);
                                                    if (toolbar != null) {
                                                        id = ResourceIds.ToolbarTitle;
                                                        final RobotoBoldTV titleText = ViewBindings.findChildViewById(view, id);
                                                        if (titleText != null) {
                                                            id = ResourceIds.ViewpagerHorizontalIndex;
                                                            final ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
                                                            if (viewPager != null) {
                                                                return new MainScreenBinding(
                                                                        (ConstraintLayout) view,
                                                                        headerLayout,
                                                                        contentLayout,
                                                                        coordinatorLayout,
                                                                        appBar,
                                                                        logoImage,
                                                                        scrollContent,
                                                                        menuImage,
                                                                        drawerContent,
                                                                        searchImage,
                                                                        refreshLayout,
                                                                        tabLayout,
                                                                        toolbar,
                                                                        titleText,
                                                                        viewPager
                                                                );
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. getResourceName turns the numeric id into its resource
        // name for the message, and itself throws Resources.NotFoundException if the id is not a
        // known resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Passes a null parent, so the root gets no parent-derived layout parameters and is not
     * attached anywhere.
     */
    public static MainScreenBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater is told not to attach, so it returns the layout root rather than the parent,
     * and bind must receive that root. parent is still passed so it can supply layout parameters.
     * The view is then added by hand when requested; attachToParent true with a null parent fails
     * with a NullPointerException at addView.
     */
    public static MainScreenBinding inflate(final LayoutInflater layoutInflater, final ViewGroup parent, final boolean attachToParent) {
        final View view = layoutInflater.inflate(ValueIds.main_screen, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
