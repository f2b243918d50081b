/*
 * Binds the ripple item layout, a ConstraintLayout root with an action text, an image, an inner
 * content container, and title and subtitle text. inflate builds it from ValueIds.rippleItemLayout
 * and calls bind. bind resolves the five children in order and fails on the first one absent,
 * naming its resource id. No field aliases another.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.RobotoRippleTextView;
import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class RippleItemBinding {
    public final RobotoRippleTextView action;
    public final AppCompatImageView image;
    /**
     * An inner ConstraintLayout found by id, separate from the root that getRoot returns.
     */
    public final ConstraintLayout content;
    public final RobotoRegularTV subtitle;
    public final RobotoBoldTV title;
    private final ConstraintLayout root;

    private RippleItemBinding(ConstraintLayout root, RobotoRippleTextView action,
                              AppCompatImageView image, ConstraintLayout content, RobotoRegularTV subtitle,
                              RobotoBoldTV title) {
        this.root = root;
        this.action = action;
        this.image = image;
        this.content = content;
        this.subtitle = subtitle;
        this.title = title;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static RippleItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Inflated with attachToRoot false so the return value is this layout's root, then added
        // to parent when asked; parent must be non-null in that case.
        View root = inflater.inflate(ValueIds.rippleItemLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RippleItemBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            id = ResourceIds.rippleAction;
            // Each step writes id before the lookup so that, on failure, id names the view that
            // was just missed.
            RobotoRippleTextView action = ViewBindings.findChildViewById(rootView, id);
            if (action == null) {
                break missingId;
            }

            id = ResourceIds.rippleImage;
            AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = ResourceIds.rippleContent;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = ResourceIds.rippleSubtitle;
            RobotoRegularTV subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ResourceIds.rippleTitle;
            RobotoBoldTV title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast happens after all five lookups; a root that is not a ConstraintLayout
            // throws ClassCastException here.
            return new RippleItemBinding((ConstraintLayout) rootView, action, image, content, subtitle, title);
        }
        // For example, with action, image and content found but rippleSubtitle absent, id is
        // rippleSubtitle and the title lookup never runs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
