/*
 * Binds the text row layout. inflate builds it from ValueIds.textRowLayout, and bind resolves an
 * icon, an inner container, a label and a counter beneath the ConstraintLayout root, throwing with
 * the first missing id's resource name. ivImage and layoutMediaDetails are second names for icon
 * and container, set in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoRegularTV;

public final class TextRowBinding {
    public final ImageView icon;
    public final ConstraintLayout container;
    public final RobotoRegularTV label;
    public final AppCompatTextView counter;
    /**
     * Same object as icon; no separate lookup backs it.
     */
    public final ImageView ivImage;
    /**
     * Same object as container, the inner layout found by rowContainer, not the root.
     */
    public final ConstraintLayout layoutMediaDetails;
    private final ConstraintLayout root;

    private TextRowBinding(ConstraintLayout root, ImageView icon, ConstraintLayout container,
                           RobotoRegularTV label, AppCompatTextView counter) {
        this.root = root;
        this.icon = icon;
        this.container = container;
        this.label = label;
        this.counter = counter;
        this.ivImage = icon;
        this.layoutMediaDetails = container;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static TextRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                         boolean attachToParent) {
        // Inflating with attachToRoot false and adding afterwards returns this layout's root
        // rather than parent. attachToParent true needs a non-null parent.
        View root = inflater.inflate(ValueIds.textRowLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TextRowBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            id = ResourceIds.rowIcon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIds.rowContainer;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ResourceIds.rowLabel;
            RobotoRegularTV label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = ResourceIds.rowCounter;
            AppCompatTextView counter = ViewBindings.findChildViewById(rootView, id);
            if (counter == null) {
                break missingId;
            }

            // The root is cast only after all four children resolve, so a wrong root type surfaces
            // as ClassCastException, not as the missing-view error.
            return new TextRowBinding((ConstraintLayout) rootView, icon, container, label, counter);
        }
        // If rowIcon and rowContainer resolve but rowLabel does not, id is rowLabel here and
        // rowCounter is never queried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
