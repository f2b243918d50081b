/*
 * Binds a LinearLayout that holds a list, a scroll view, a divider and a caption. inflate builds
 * it from ValueIds.scrollListLayout and calls bind. bind casts the root for the body field, then
 * resolves four descendants, throwing with the first missing id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoRegularTV;

public final class ScrollListBinding {
    /**
     * The root layout itself, the same object getRoot returns.
     */
    public final LinearLayout body;
    public final RecyclerView list;
    public final ScrollView scroll;
    public final View divider;
    public final RobotoRegularTV caption;
    private final LinearLayout root;

    private ScrollListBinding(LinearLayout root, LinearLayout body, RecyclerView list, ScrollView scroll,
                              View divider, RobotoRegularTV caption) {
        this.root = root;
        this.body = body;
        this.list = list;
        this.scroll = scroll;
        this.divider = divider;
        this.caption = caption;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ScrollListBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Detached inflation keeps the returned view as the layout root. addView then attaches it
        // only when asked and needs a non-null parent.
        View root = inflater.inflate(ValueIds.scrollListLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScrollListBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            // Cast before any lookup, so a root that is not a LinearLayout throws
            // ClassCastException before any id is checked. id is still unassigned here, which is
            // allowed because no break can happen before it is set.
            LinearLayout body = (LinearLayout) rootView;

            id = ResourceIds.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIds.scroll;
            ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
            if (scroll == null) {
                break missingId;
            }

            id = ResourceIds.scrollDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ResourceIds.scrollCaption;
            RobotoRegularTV caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            return new ScrollListBinding((LinearLayout) rootView, body, list, scroll, divider, caption);
        }
        // For example, if list and scroll exist but scrollDivider does not, id is scrollDivider
        // and the caption is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
