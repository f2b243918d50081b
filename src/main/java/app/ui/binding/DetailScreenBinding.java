/*
 * Binds a detail-screen layout whose root is a ConstraintLayout to forty-two typed child
 * references: seven rows, five icons, five dividers, a toolbar and twenty-four labels of two
 * text-view types. inflate creates the tree from the layout resource and passes it to bind. bind
 * looks up each id in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names it. Otherwise bind passes all forty-two views and the cast root
 * to the private constructor. Every field is final, so a binding holds a fixed set of views from
 * one tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class DetailScreenBinding {

    /**
     * Private and read through getRoot; it is the view given to bind, so a binding made by inflate
     * holds the inflated layout root here.
     */
    private final ConstraintLayout root;

    /**
     * The seven row containers are all required, so a layout that lacks any of them fails in bind
     * instead of leaving a null field.
     */
    public final ConstraintLayout rowOne;

    public final ConstraintLayout rowTwo;

    public final ConstraintLayout rowThree;

    public final ConstraintLayout rowFour;

    public final ConstraintLayout rowFive;

    public final ConstraintLayout rowSix;

    public final ConstraintLayout rowSeven;

    /**
     * The layout must declare AppCompatImageView, or a subclass, at each icon id, because the
     * lookup result is cast to the local's type on assignment.
     */
    public final AppCompatImageView iconOne;

    public final AppCompatImageView iconTwo;

    public final AppCompatImageView iconThree;

    public final AppCompatImageView iconFour;

    public final AppCompatImageView iconFive;

    /**
     * Dividers are typed as plain View, so any view class at these ids is accepted.
     */
    public final View dividerOne;

    public final View dividerTwo;

    public final View dividerThree;

    public final View dividerFour;

    public final View dividerFive;

    /**
     * This is the androidx Toolbar, so the view at this id must be that class or a subclass, or
     * the assignment in bind throws ClassCastException.
     */
    public final Toolbar toolbar;

    /**
     * Labels switch between RobotoRegularTV and RobotoBoldTV in no fixed pattern. Each field's
     * type must match the class the layout uses at that id. Changing a label's class in the layout
     * therefore means changing the field, the constructor parameter and the local in bind
     * together.
     */
    public final RobotoRegularTV labelOne;

    public final RobotoBoldTV labelTwo;

    public final RobotoRegularTV labelThree;

    public final RobotoRegularTV labelFour;

    public final RobotoBoldTV labelFive;

    public final RobotoRegularTV labelSix;

    public final RobotoRegularTV labelSeven;

    public final RobotoRegularTV labelEight;

    public final RobotoBoldTV labelNine;

    public final RobotoRegularTV labelTen;

    public final RobotoBoldTV labelEleven;

    public final RobotoBoldTV labelTwelve;

    public final RobotoRegularTV labelThirteen;

    public final RobotoBoldTV labelFourteen;

    public final RobotoRegularTV labelFifteen;

    public final RobotoRegularTV labelSixteen;

    public final RobotoBoldTV labelSeventeen;

    public final RobotoRegularTV labelEighteen;

    public final RobotoRegularTV labelNineteen;

    public final RobotoBoldTV labelTwenty;

    public final RobotoRegularTV labelTwentyOne;

    public final RobotoBoldTV labelTwentyTwo;

    public final RobotoBoldTV labelTwentyThree;

    public final RobotoBoldTV labelTwentyFour;

    /**
     * Private, so the only instances in this code are the ones bind builds. Parameters are
     * assigned one to one to the fields of the same name. Their order must match the argument list
     * in bind, because many adjacent parameters share a type and a swap would still compile.
     */
    private DetailScreenBinding(ConstraintLayout root, ConstraintLayout rowOne, ConstraintLayout rowTwo,
                                ConstraintLayout rowThree, ConstraintLayout rowFour,
                                ConstraintLayout rowFive, ConstraintLayout rowSix,
                                ConstraintLayout rowSeven, AppCompatImageView iconOne, AppCompatImageView iconTwo,
                                AppCompatImageView iconThree, AppCompatImageView iconFour,
                                AppCompatImageView iconFive, View dividerOne, View dividerTwo, View dividerThree,
                                View dividerFour, View dividerFive, Toolbar toolbar,
                                RobotoRegularTV labelOne, RobotoBoldTV labelTwo,
                                RobotoRegularTV labelThree, RobotoRegularTV labelFour,
                                RobotoBoldTV labelFive, RobotoRegularTV labelSix,
                                RobotoRegularTV labelSeven, RobotoRegularTV labelEight,
                                RobotoBoldTV labelNine, RobotoRegularTV labelTen,
                                RobotoBoldTV labelEleven, RobotoBoldTV labelTwelve,
                                RobotoRegularTV labelThirteen, RobotoBoldTV labelFourteen,
                                RobotoRegularTV labelFifteen, RobotoRegularTV labelSixteen,
                                RobotoBoldTV labelSeventeen, RobotoRegularTV labelEighteen,
                                RobotoRegularTV labelNineteen, RobotoBoldTV labelTwenty,
                                RobotoRegularTV labelTwentyOne, RobotoBoldTV labelTwentyTwo,
                                RobotoBoldTV labelTwentyThree, RobotoBoldTV labelTwentyFour) {
        this.root = root;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.iconFour = iconFour;
        this.iconFive = iconFive;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
        this.dividerThree = dividerThree;
        this.dividerFour = dividerFour;
        this.dividerFive = dividerFive;
        this.toolbar = toolbar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.labelEleven = labelEleven;
        this.labelTwelve = labelTwelve;
        this.labelThirteen = labelThirteen;
        this.labelFourteen = labelFourteen;
        this.labelFifteen = labelFifteen;
        this.labelSixteen = labelSixteen;
        this.labelSeventeen = labelSeventeen;
        this.labelEighteen = labelEighteen;
        this.labelNineteen = labelNineteen;
        this.labelTwenty = labelTwenty;
        this.labelTwentyOne = labelTwentyOne;
        this.labelTwentyTwo = labelTwentyTwo;
        this.labelTwentyThree = labelTwentyThree;
        this.labelTwentyFour = labelTwentyFour;
    }

    /**
     * Returns a binding for view or throws; it does not return null. Lookups run in the order the
     * fields are declared, and the first absent view ends the block. For example, if both
     * detailIconTwo and detailLabelOne are missing, the break after the iconTwo lookup fires
     * first. The message then names iconTwo's resource, and labelOne is never looked up.
     */
    public static DetailScreenBinding bind(View view) {
        // Required views are looked up in turn; the first missing one is reported.
        int id;
        missingId:
        {
            // Each step sets id before its lookup, so the value read after the block is the id
            // whose lookup returned null.
            id = ResourceIds.detailRowOne;
            ConstraintLayout rowOne = ViewBindings.findChildViewById(view, id);
            if (rowOne == null) {
                break missingId;
            }
            id = ResourceIds.detailRowTwo;
            ConstraintLayout rowTwo = ViewBindings.findChildViewById(view, id);
            if (rowTwo == null) {
                break missingId;
            }
            id = ResourceIds.detailRowThree;
            ConstraintLayout rowThree = ViewBindings.findChildViewById(view, id);
            if (rowThree == null) {
                break missingId;
            }
            id = ResourceIds.detailRowFour;
            ConstraintLayout rowFour = ViewBindings.findChildViewById(view, id);
            if (rowFour == null) {
                break missingId;
            }
            id = ResourceIds.detailRowFive;
            ConstraintLayout rowFive = ViewBindings.findChildViewById(view, id);
            if (rowFive == null) {
                break missingId;
            }
            id = ResourceIds.detailRowSix;
            ConstraintLayout rowSix = ViewBindings.findChildViewById(view, id);
            if (rowSix == null) {
                break missingId;
            }
            id = ResourceIds.detailRowSeven;
            ConstraintLayout rowSeven = ViewBindings.findChildViewById(view, id);
            if (rowSeven == null) {
                break missingId;
            }
            // From here the locals are typed AppCompatImageView. If a lookup finds a view of
            // another class, this assignment throws ClassCastException instead of breaking out.
            id = ResourceIds.detailIconOne;
            AppCompatImageView iconOne = ViewBindings.findChildViewById(view, id);
            if (iconOne == null) {
                break missingId;
            }
            id = ResourceIds.detailIconTwo;
            AppCompatImageView iconTwo = ViewBindings.findChildViewById(view, id);
            if (iconTwo == null) {
                break missingId;
            }
            id = ResourceIds.detailIconThree;
            AppCompatImageView iconThree = ViewBindings.findChildViewById(view, id);
            if (iconThree == null) {
                break missingId;
            }
            id = ResourceIds.detailIconFour;
            AppCompatImageView iconFour = ViewBindings.findChildViewById(view, id);
            if (iconFour == null) {
                break missingId;
            }
            id = ResourceIds.detailIconFive;
            AppCompatImageView iconFive = ViewBindings.findChildViewById(view, id);
            if (iconFive == null) {
                break missingId;
            }
            // Divider lookups accept any view class, so only a missing view can fail them, not a
            // wrong type.
            id = ResourceIds.detailDividerOne;
            View dividerOne = ViewBindings.findChildViewById(view, id);
            if (dividerOne == null) {
                break missingId;
            }
            id = ResourceIds.detailDividerTwo;
            View dividerTwo = ViewBindings.findChildViewById(view, id);
            if (dividerTwo == null) {
                break missingId;
            }
            id = ResourceIds.detailDividerThree;
            View dividerThree = ViewBindings.findChildViewById(view, id);
            if (dividerThree == null) {
                break missingId;
            }
            id = ResourceIds.detailDividerFour;
            View dividerFour = ViewBindings.findChildViewById(view, id);
            if (dividerFour == null) {
                break missingId;
            }
            id = ResourceIds.detailDividerFive;
            View dividerFive = ViewBindings.findChildViewById(view, id);
            if (dividerFive == null) {
                break missingId;
            }
            id = ResourceIds.detailToolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(view, id);
            if (toolbar == null) {
                break missingId;
            }
            // The twenty-four label lookups follow. Their local types repeat the field types, so
            // regular and bold must line up here, in the fields and in the constructor.
            id = ResourceIds.detailLabelOne;
            RobotoRegularTV labelOne = ViewBindings.findChildViewById(view, id);
            if (labelOne == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelTwo;
            RobotoBoldTV labelTwo = ViewBindings.findChildViewById(view, id);
            if (labelTwo == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelThree;
            RobotoRegularTV labelThree = ViewBindings.findChildViewById(view, id);
            if (labelThree == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelFour;
            RobotoRegularTV labelFour = ViewBindings.findChildViewById(view, id);
            if (labelFour == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelFive;
            RobotoBoldTV labelFive = ViewBindings.findChildViewById(view, id);
            if (labelFive == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelSix;
            RobotoRegularTV labelSix = ViewBindings.findChildViewById(view, id);
            if (labelSix == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelSeven;
            RobotoRegularTV labelSeven = ViewBindings.findChildViewById(view, id);
            if (labelSeven == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelEight;
            RobotoRegularTV labelEight = ViewBindings.findChildViewById(view, id);
            if (labelEight == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelNine;
            RobotoBoldTV labelNine = ViewBindings.findChildViewById(view, id);
            if (labelNine == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelTen;
            RobotoRegularTV labelTen = ViewBindings.findChildViewById(view, id);
            if (labelTen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelEleven;
            RobotoBoldTV labelEleven = ViewBindings.findChildViewById(view, id);
            if (labelEleven == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelTwelve;
            RobotoBoldTV labelTwelve = ViewBindings.findChildViewById(view, id);
            if (labelTwelve == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelThirteen;
            RobotoRegularTV labelThirteen = ViewBindings.findChildViewById(view, id);
            if (labelThirteen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelFourteen;
            RobotoBoldTV labelFourteen = ViewBindings.findChildViewById(view, id);
            if (labelFourteen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelFifteen;
            RobotoRegularTV labelFifteen = ViewBindings.findChildViewById(view, id);
            if (labelFifteen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelSixteen;
            RobotoRegularTV labelSixteen = ViewBindings.findChildViewById(view, id);
            if (labelSixteen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelSeventeen;
            RobotoBoldTV labelSeventeen = ViewBindings.findChildViewById(view, id);
            if (labelSeventeen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelEighteen;
            RobotoRegularTV labelEighteen = ViewBindings.findChildViewById(view, id);
            if (labelEighteen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelNineteen;
            RobotoRegularTV labelNineteen = ViewBindings.findChildViewById(view, id);
            if (labelNineteen == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelTwenty;
            RobotoBoldTV labelTwenty = ViewBindings.findChildViewById(view, id);
            if (labelTwenty == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelTwentyOne;
            RobotoRegularTV labelTwentyOne = ViewBindings.findChildViewById(view, id);
            if (labelTwentyOne == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelTwentyTwo;
            RobotoBoldTV labelTwentyTwo = ViewBindings.findChildViewById(view, id);
            if (labelTwentyTwo == null) {
                break missingId;
            }
            id = ResourceIds.detailLabelTwentyThree;
            RobotoBoldTV labelTwentyThree = ViewBindings.findChildViewById(view, id);
            if (labelTwentyThree == null) {
                break missingId;
            }
            // This is the last required lookup; passing it means every id was found.
            id = ResourceIds.detailLabelTwentyFour;
            RobotoBoldTV labelTwentyFour = ViewBindings.findChildViewById(view, id);
            if (labelTwentyFour == null) {
                break missingId;
            }
            // Children are found by id, but the root is taken as given, so the cast requires the
            // view passed to bind to be a ConstraintLayout itself.
            return new DetailScreenBinding(
                    (ConstraintLayout) view,
                    rowOne,
                    rowTwo,
                    rowThree,
                    rowFour,
                    rowFive,
                    rowSix,
                    rowSeven,
                    iconOne,
                    iconTwo,
                    iconThree,
                    iconFour,
                    iconFive,
                    dividerOne,
                    dividerTwo,
                    dividerThree,
                    dividerFour,
                    dividerFive,
                    toolbar,
                    labelOne,
                    labelTwo,
                    labelThree,
                    labelFour,
                    labelFive,
                    labelSix,
                    labelSeven,
                    labelEight,
                    labelNine,
                    labelTen,
                    labelEleven,
                    labelTwelve,
                    labelThirteen,
                    labelFourteen,
                    labelFifteen,
                    labelSixteen,
                    labelSeventeen,
                    labelEighteen,
                    labelNineteen,
                    labelTwenty,
                    labelTwentyOne,
                    labelTwentyTwo,
                    labelTwentyThree,
                    labelTwentyFour
            );
        }
        // Reached only through a break, with id holding the missing view's id; getResourceName
        // renders it as a package:type/entry string for the message.
        String resourceName = view.getResources().getResourceName(id);
        // Every missing required view produces this one exception type, and the message carries
        // the resource name rather than the numeric id.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Inflates with attachToRoot false, so parent only contributes layout params, then adds the
     * root with addView when attachToParent is true. parent must be non-null in that case and may
     * be null otherwise. bind runs after attaching, so a layout that fails bind has already been
     * added to parent.
     */
    public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ValueIds.detailScreenLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same ConstraintLayout that was passed to bind, typed so callers need no cast.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
