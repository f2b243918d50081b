/*
 * Binds a ConstraintLayout-rooted layout with a TabLayout, a ViewPager2, four containers and three
 * bold text views. inflate creates the tree detached, optionally adds it to a parent, then calls
 * bind. bind checks nine views by resource id in a fixed order and throws a NullPointerException
 * naming the first missing one. Three fields are second names for views already bound: layoutNext
 * is secondContainer, layoutBack is fourthContainer and tvSkipp is thirdTitle.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.google.android.material.tabs.TabLayout;
import com.utilities.fonts.RobotoBoldTV;

public final class TabPagerBinding {
    private final ConstraintLayout rootView;

    /**
     * Field order differs from the constructor's parameter order; only the constructor's order has
     * to match bind.
     */
    public final RelativeLayout fourthContainer;
    public final TabLayout tabLayout;
    public final LinearLayout firstContainer;
    public final LinearLayout thirdContainer;
    public final RelativeLayout secondContainer;
    public final RobotoBoldTV firstTitle;
    public final RobotoBoldTV secondTitle;
    public final RobotoBoldTV thirdTitle;
    public final ViewPager2 viewPager;
    /**
     * These three are set from constructor arguments rather than looked up, so each is the same
     * object as its counterpart.
     */
    public final RelativeLayout layoutNext;
    public final RelativeLayout layoutBack;
    public final RobotoBoldTV tvSkipp;

    /**
     * The first and third containers are LinearLayout, the second and fourth are RelativeLayout,
     * and the three titles share a type. Swapping same-typed arguments in bind's call would
     * compile but bind the wrong views.
     */
    private TabPagerBinding(
            ConstraintLayout rootView,
            TabLayout tabLayout,
            LinearLayout firstContainer,
            RelativeLayout secondContainer,
            LinearLayout thirdContainer,
            RelativeLayout fourthContainer,
            RobotoBoldTV firstTitle,
            RobotoBoldTV secondTitle,
            RobotoBoldTV thirdTitle,
            ViewPager2 viewPager
    ) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.thirdContainer = thirdContainer;
        this.fourthContainer = fourthContainer;
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
        this.thirdTitle = thirdTitle;
        this.viewPager = viewPager;
        this.layoutNext = secondContainer;
        this.layoutBack = fourthContainer;
        this.tvSkipp = thirdTitle;
    }

    /**
     * id is set before each lookup. If the tab layout and first container are found but the view
     * for DateTimeCompleteDate is missing, that resource name appears in the exception. The
     * ConstraintLayout cast runs only after all nine lookups pass.
     */
    public static TabPagerBinding bind(final View view) {
        int id = ResourceIds.TBAlertsAction;
        final TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
        if (tabLayout != null) {
            id = ResourceIds.DateTimeCompleteTime;
            final LinearLayout firstContainer = ViewBindings.findChildViewById(view, id);
            if (firstContainer != null) {
                id = ResourceIds.DateTimeCompleteDate;
                final RelativeLayout secondContainer = ViewBindings.findChildViewById(view, id);
                if (secondContainer != null) {
                    id = ResourceIds.DrawerAppDescription;
                    final LinearLayout thirdContainer = ViewBindings.findChildViewById(view, id);
                    if (thirdContainer != null) {
                        id = ResourceIds.DrawerTo;
                        final RelativeLayout fourthContainer = ViewBindings.findChildViewById(view, id);
                        if (fourthContainer != null) {
                            id = ResourceIds.MVIncidentInformation3;
                            final RobotoBoldTV firstTitle = ViewBindings.findChildViewById(view, id);
                            if (firstTitle != null) {
                                id = ResourceIds.MVSeveritiesPortion;
                                final RobotoBoldTV secondTitle = ViewBindings.findChildViewById(view, id);
                                if (secondTitle != null) {
                                    id = ResourceIds.MVRightSide;
                                    final RobotoBoldTV thirdTitle = ViewBindings.findChildViewById(view, id);
                                    if (thirdTitle != null) {
                                        id = ResourceIds.ViewpagerHorizontalFrom;
                                        final ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
                                        if (viewPager != null) {
                                            return new TabPagerBinding(
                                                    (ConstraintLayout) view,
                                                    tabLayout,
                                                    firstContainer,
                                                    secondContainer,
                                                    thirdContainer,
                                                    fourthContainer,
                                                    firstTitle,
                                                    secondTitle,
                                                    thirdTitle,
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
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static TabPagerBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflating without attaching returns the layout root, which bind needs, while parent still
     * supplies layout parameters. attachToParent true with a null parent throws a
     * NullPointerException at addView.
     */
    public static TabPagerBinding inflate(final LayoutInflater layoutInflater, final ViewGroup parent, final boolean attachToParent) {
        final View view = layoutInflater.inflate(ValueIds.tab_pager, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
