/*
 * Binds a ConstraintLayout root holding one bold and one regular-font text view, both found by ID
 * and both required. inflate creates the view from the constraintTitles layout and passes it to
 * bind, which throws a NullPointerException naming the first missing ID. The regular text view is
 * reachable under two field names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class ConstraintTitlesBinding {

    /**
     * Root view, returned by getRoot.
     */
    private final ConstraintLayout byebye;
    public final RobotoBoldTV boldTitle;
    public final RobotoRegularTV regularTitle;
    /**
     * Same view as regularTitle; a change made through either field affects the one text view.
     */
    public final RobotoRegularTV tvValue;

    private ConstraintTitlesBinding(ConstraintLayout hello,RobotoBoldTV tb, RobotoRegularTV tr) {
        this.byebye = hello;
        this.boldTitle = tb;
        this.regularTitle = tr;
        this.tvValue = tr;
    }

    public ConstraintLayout getRoot() {
        return byebye;
    }

    /**
     * Inflates without attaching; when attachToParent is true the new view is added to parent, which must not be
     * null.
     */
    public static ConstraintTitlesBinding inflate(LayoutInflater inflater, ViewGroup parent,boolean attachToParent) {
        // parent supplies layout params here; attaching is done separately below, so it happens
        // only once.
        View v = inflater.inflate(ValueIds.constraintTitles, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    public static ConstraintTitlesBinding bind(View v) {
        RobotoBoldTV tb = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.constraintBoldTitle);
        if (tb==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.constraintBoldTitle));}
        RobotoRegularTV tr = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.constraintRegularTitle);
        if (tr==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.constraintRegularTitle));}
        // The root cast throws ClassCastException unless the layout's root is a ConstraintLayout.
        return new ConstraintTitlesBinding((ConstraintLayout)v, tb, tr);
    }

}
