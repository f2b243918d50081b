/*
 * Binds the dialog buttons layout to typed fields. inflate builds it from
 * ValueIds.dialogButtonsLayout and calls bind. bind looks up eleven required descendants one by
 * one, and updates id before each lookup so the failure path can report which view was absent. On
 * success, every field is set once in the private constructor, with ivLogo reusing the right icon
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoBoldTV;

public final class DialogButtonsBinding {
    public final Button positiveButton;
    public final Button negativeButton;
    public final ConstraintLayout footer;
    public final View topDivider;
    public final View bottomDivider;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final RobotoBoldTV title;
    public final RobotoBoldTV heading;
    public final TextView hint;
    public final TextView note;
    /**
     * Not a separate view: the constructor points it at rightIcon, so both names refer to one
     * ImageView.
     */
    public final ImageView ivLogo;
    /**
     * The inflated ConstraintLayout, exposed only through getRoot.
     */
    private final ConstraintLayout root;

    private DialogButtonsBinding(ConstraintLayout root, Button positiveButton, Button negativeButton,
                                 ConstraintLayout footer, View topDivider, View bottomDivider, ImageView leftIcon,
                                 ImageView rightIcon, RobotoBoldTV title, RobotoBoldTV heading, TextView hint,
                                 TextView note) {
        this.root = root;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.footer = footer;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.title = title;
        this.heading = heading;
        this.hint = hint;
        this.note = note;
        // ivLogo shares rightIcon's instance, so changing the image or visibility through either
        // name changes both.
        this.ivLogo = rightIcon;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static DialogButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        // The layout is inflated detached and then added explicitly, which returns the layout root
        // instead of parent. Attaching requires parent to be non-null.
        View root = inflater.inflate(ValueIds.dialogButtonsLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogButtonsBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            // Each id assignment must come before its lookup. If it were moved after, a failed
            // lookup would report the previous view's name.
            id = ResourceIds.dialogPositive;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = ResourceIds.dialogNegative;
            Button negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = ResourceIds.dialogFooter;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = ResourceIds.dialogTopDivider;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            id = ResourceIds.dialogBottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = ResourceIds.dialogLeftIcon;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = ResourceIds.dialogRightIcon;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = ResourceIds.dialogTitle;
            // title and heading are both RobotoBoldTV but come from distinct ids, so they are
            // separate widgets.
            RobotoBoldTV title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIds.dialogHeading;
            RobotoBoldTV heading = ViewBindings.findChildViewById(rootView, id);
            if (heading == null) {
                break missingId;
            }

            id = ResourceIds.dialogHint;
            TextView hint = ViewBindings.findChildViewById(rootView, id);
            if (hint == null) {
                break missingId;
            }

            id = ResourceIds.dialogNote;
            TextView note = ViewBindings.findChildViewById(rootView, id);
            if (note == null) {
                break missingId;
            }

            // The root cast happens only after all eleven children are found. A root that is not a
            // ConstraintLayout then throws ClassCastException rather than the missing-view error.
            return new DialogButtonsBinding((ConstraintLayout) rootView, positiveButton, negativeButton, footer, topDivider, bottomDivider, leftIcon, rightIcon, title, heading, hint, note);
        }
        // When only the note is absent, id was last set to dialogNote, so the message is the
        // prefix followed by that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
