/*
 * Binds a RelativeLayout screen that embeds a tabs header through an include. bind finds the
 * included view, wraps it in its own TabsLayoutBinding, then resolves the list and two text views.
 * The constructor exposes each of these four under a second field name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoRegularTV;

public final class IncludedListBinding {
    /**
     * Binding for the included header, built by TabsLayoutBinding.bind; tabsLayout refers to the
     * same object.
     */
    public final TabsLayoutBinding headerBinding;
    public final RecyclerView list;
    public final RobotoRegularTV label;
    public final RobotoRegularTV value;
    public final TabsLayoutBinding tabsLayout;
    public final RecyclerView rvRegions;
    public final RobotoRegularTV tvStepName;
    public final RobotoRegularTV tvCantFindRegion;
    private final RelativeLayout root;

    private IncludedListBinding(RelativeLayout root, TabsLayoutBinding headerBinding, RecyclerView list,
                                RobotoRegularTV label, RobotoRegularTV value) {
        this.root = root;
        this.headerBinding = headerBinding;
        this.list = list;
        this.label = label;
        this.value = value;
        // tabsLayout, rvRegions, tvStepName and tvCantFindRegion alias the four primary fields.
        this.tabsLayout = headerBinding;
        this.rvRegions = list;
        this.tvStepName = label;
        this.tvCantFindRegion = value;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static IncludedListBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        View root = inflater.inflate(ValueIds.includedListLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IncludedListBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            id = ResourceIds.includedHeader;
            // Looked up as a plain View because only the included layout's root is needed here.
            // Its children are resolved by TabsLayoutBinding.bind on the next line.
            View include = ViewBindings.findChildViewById(rootView, id);
            if (include == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so if the nested bind throws, list, label and
            // value are never checked.
            TabsLayoutBinding binding_headerBinding = TabsLayoutBinding.bind(include);

            // ResourceIds.list is the same constant the list screen and scroll list bindings use
            // for their RecyclerView.
            id = ResourceIds.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIds.includedLabel;
            RobotoRegularTV label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = ResourceIds.includedValue;
            RobotoRegularTV value = ViewBindings.findChildViewById(rootView, id);
            if (value == null) {
                break missingId;
            }

            return new IncludedListBinding((RelativeLayout) rootView, binding_headerBinding, list, label, value);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
