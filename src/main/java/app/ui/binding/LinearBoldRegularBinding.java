/*
 * Binds a LinearLayout root containing a bold text view, an inner LinearLayout and a regular text
 * view, each required. inflate builds the view from the linearBoldRegular layout and calls bind,
 * which throws a NullPointerException with the resource name of the first missing child. Each of
 * the three children is exposed under two public names, so the six child fields reference only
 * three views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class LinearBoldRegularBinding {

    private final LinearLayout byebye;
    public final RobotoBoldTV boldTitle;
    public final LinearLayout container;
    public final RobotoRegularTV regularTitle;
    /**
     * Alias of boldTitle.
     */
    public final RobotoBoldTV label;
    /**
     * Alias of regularTitle.
     */
    public final RobotoRegularTV value;
    /**
     * Alias of container, which is an inner layout, not the root returned by getRoot.
     */
    public final LinearLayout parentLinearLayout;

    private LinearBoldRegularBinding(LinearLayout hello,RobotoBoldTV tb,LinearLayout c,RobotoRegularTV tr) {
        this.byebye = hello;
        this.boldTitle = tb;
        this.container = c;
        this.regularTitle = tr;
        this.label = tb;
        this.value = tr;
        this.parentLinearLayout = c;
    }

    public LinearLayout getRoot() {
        return byebye;
    }

    /**
     * Inflation never attaches directly; adding to parent happens only when attachToParent is true, and parent must
     * then be non-null.
     */
    public static LinearBoldRegularBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params; the conditional addView below performs the
        // attach.
        View vi = inflater.inflate(ValueIds.linearBoldRegular, parent, false);
        if (attachToParent) {
            parent.addView(vi);
        }
        return bind(vi);
    }

    public static LinearBoldRegularBinding bind(View v) {
        // Lookups run bold title, then container, then regular text, so the first missing one in
        // that order is the one reported.
        RobotoBoldTV tb = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.boldTitle);
        if (tb==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.boldTitle));}
        LinearLayout c = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.contentContainer);
        if (c==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.contentContainer));}
        RobotoRegularTV tr = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.regularText);
        if (tr==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.regularText));}
        return new LinearBoldRegularBinding((LinearLayout)v, tb, c, tr);
    }

}
