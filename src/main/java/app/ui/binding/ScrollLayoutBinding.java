/*
 * Binds a layout rooted in a ScrollView that holds a label, three images, four ConstraintLayout
 * sections, a divider and seven further text views, and exposes them as final fields. bind runs
 * sixteen lookups by resource id in a fixed order and builds the binding only when all of them are
 * found. The first null ends the chain with a NullPointerException naming that id.
 * MainScreenBinding calls bind on an included view, so that view must be a ScrollView. The root is
 * stored both as rootView and as scrollView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class ScrollLayoutBinding {
    /**
     * Same object as scrollView; getRoot returns it.
     */
    private final ScrollView rootView;

    /**
     * Typed only as View, so a view of any class carrying this id satisfies the lookup.
     */
    public final View divider;
    public final AppCompatImageView imageBottom;
    public final AppCompatImageView imageMiddle;
    public final AppCompatImageView imageTop;
    public final ConstraintLayout layoutFirst;
    public final ConstraintLayout layoutFourth;
    public final ConstraintLayout layoutSecond;
    public final ConstraintLayout layoutThird;
    public final RobotoRegularTV label;
    public final RobotoBoldTV boldCaption;
    public final RobotoBoldTV boldFooter;
    public final RobotoBoldTV boldSubtitle;
    public final RobotoBoldTV boldTitle;
    public final RobotoRegularTV regularCaption;
    public final RobotoRegularTV regularSubtitle;
    public final RobotoRegularTV regularTitle;
    /**
     * Not looked up by id: it is the root view itself.
     */
    public final ScrollView scrollView;

    /**
     * Parameter order differs from field declaration order, and several neighbours share a type:
     * three AppCompatImageView values, four ConstraintLayout values, and alternating RobotoBoldTV
     * and RobotoRegularTV values. The call in bind must list arguments in exactly this order,
     * because a swap still compiles but binds the wrong view.
     */
    private ScrollLayoutBinding(
            ScrollView rootView,
            RobotoRegularTV label,
            AppCompatImageView imageTop,
            AppCompatImageView imageMiddle,
            AppCompatImageView imageBottom,
            ScrollView scrollView,
            ConstraintLayout layoutFirst,
            ConstraintLayout layoutSecond,
            ConstraintLayout layoutThird,
            ConstraintLayout layoutFourth,
            View divider,
            RobotoBoldTV boldTitle,
            RobotoRegularTV regularTitle,
            RobotoBoldTV boldSubtitle,
            RobotoRegularTV regularSubtitle,
            RobotoBoldTV boldCaption,
            RobotoRegularTV regularCaption,
            RobotoBoldTV boldFooter
    ) {
        this.rootView = rootView;
        this.label = label;
        this.imageTop = imageTop;
        this.imageMiddle = imageMiddle;
        this.imageBottom = imageBottom;
        this.scrollView = scrollView;
        this.layoutFirst = layoutFirst;
        this.layoutSecond = layoutSecond;
        this.layoutThird = layoutThird;
        this.layoutFourth = layoutFourth;
        this.divider = divider;
        this.boldTitle = boldTitle;
        this.regularTitle = regularTitle;
        this.boldSubtitle = boldSubtitle;
        this.regularSubtitle = regularSubtitle;
        this.boldCaption = boldCaption;
        this.regularCaption = regularCaption;
        this.boldFooter = boldFooter;
    }

    /**
     * id is reassigned before each lookup so the throw at the end reports whichever lookup failed.
     * For example, if the label and imageTop exist but imageMiddle does not, the message names
     * AutoscrollCode.
     */
    public static ScrollLayoutBinding bind(final View view) {
        int id = ResourceIds.StillLabel;
        final RobotoRegularTV label = ViewBindings.findChildViewById(view, id);
        if (label != null) {
            id = ResourceIds.AutoscrollFilter;
            final AppCompatImageView imageTop = ViewBindings.findChildViewById(view, id);
            if (imageTop != null) {
                id = ResourceIds.AutoscrollCode;
                final AppCompatImageView imageMiddle = ViewBindings.findChildViewById(view, id);
                if (imageMiddle != null) {
                    id = ResourceIds.AutoscrollTranslation;
                    final AppCompatImageView imageBottom = ViewBindings.findChildViewById(view, id);
                    if (imageBottom != null) {
                        // The root view itself is also exposed as scrollView
                        final ScrollView sv = (ScrollView) view;
                        // The ScrollView cast above runs after only four lookups. A root of
                        // another type therefore raises ClassCastException at that point, before
                        // the remaining twelve views are checked.
                        id = ResourceIds.AutoStateInactive;
                        final ConstraintLayout layoutFirst = ViewBindings.findChildViewById(view, id);
                        if (layoutFirst != null) {
                            id = ResourceIds.AutoStateActive;
                            final ConstraintLayout layoutSecond = ViewBindings.findChildViewById(view, id);
                            if (layoutSecond != null) {
                                // MainScreenBinding uses this same resource id to find the
                                // included view it hands to this method. The lookups here search
                                // the children of the view passed in.
                                id = ResourceIds.AutoStateError;
                                final ConstraintLayout layoutThird = ViewBindings.findChildViewById(view, id);
                                if (layoutThird != null) {
                                    id = ResourceIds.AutoStateLoading;
                                    final ConstraintLayout layoutFourth = ViewBindings.findChildViewById(view, id);
                                    if (layoutFourth != null) {
                                        id = ResourceIds.DividerMeteringSeverity;
                                        // Any view class with this id is accepted, because the
                                        // lookup is untyped beyond View.
                                        final View divider = ViewBindings.findChildViewById(view, id);
                                        if (divider != null) {
                                            id = ResourceIds.TBBLevelOnly;
                                            final RobotoBoldTV boldTitle = ViewBindings.findChildViewById(view, id);
                                            if (boldTitle != null) {
                                                id = ResourceIds.TBBStartLane;
                                                final RobotoRegularTV regularTitle = ViewBindings.findChildViewById(view, id);
                                                if (regularTitle != null) {
                                                    id = ResourceIds.TBBStartText;
                                                    final RobotoBoldTV boldSubtitle = ViewBindings.findChildViewById(view, id);
                                                    if (boldSubtitle != null) {
                                                        id = ResourceIds.TBBStartTemperature;
                                                        final RobotoRegularTV regularSubtitle = ViewBindings.findChildViewById(view, id);
                                                        if (regularSubtitle != null) {
                                                            id = ResourceIds.TBBEndText;
                                                            final RobotoBoldTV boldCaption = ViewBindings.findChildViewById(view, id);
                                                            if (boldCaption != null) {
                                                                id = ResourceIds.TBBEndTemperature;
                                                                final RobotoRegularTV regularCaption = ViewBindings.findChildViewById(view, id);
                                                                if (regularCaption != null) {
                                                                    id = ResourceIds.CPTQuickPoma;
                                                                    final RobotoBoldTV boldFooter = ViewBindings.findChildViewById(view, id);
                                                                    if (boldFooter != null) {
                                                                        // sv is passed twice, as rootView and as scrollView.
                                                                        return new ScrollLayoutBinding(
                                                                                sv,
                                                                                label,
                                                                                imageTop,
                                                                                imageMiddle,
                                                                                imageBottom,
                                                                                sv,
                                                                                layoutFirst,
                                                                                layoutSecond,
                                                                                layoutThird,
                                                                                layoutFourth,
                                                                                divider,
                                                                                boldTitle,
                                                                                regularTitle,
                                                                                boldSubtitle,
                                                                                regularSubtitle,
                                                                                boldCaption,
                                                                                regularCaption,
                                                                                boldFooter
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
            }
        }
        // Reached only when a lookup returned null. getResourceName converts the stored id to its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the same ScrollView as the scrollView field.
     */
    public ScrollView getRoot() {
        return this.rootView;
    }
}
