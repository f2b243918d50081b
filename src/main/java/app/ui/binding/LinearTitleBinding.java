/*
 * Binds a LinearLayout root holding a single required regular-font text view. inflate builds the
 * view from the linearTitle layout and calls bind, which throws a NullPointerException with the
 * resource name when the text view is absent. The text view is exposed as both title and
 * emailText.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoRegularTV;

public final class LinearTitleBinding {

    private final LinearLayout root;
    public final RobotoRegularTV title;
    /**
     * Same view as title.
     */
    public final RobotoRegularTV emailText;

    private LinearTitleBinding(LinearLayout hello,RobotoRegularTV tt) {
        this.root = hello;
        this.title = tt;
        this.emailText = tt;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates without attaching, then adds to parent only when attachToParent is true; passing attachToParent true with a
     * null parent throws.
     */
    public static LinearTitleBinding inflate(LayoutInflater inflater, ViewGroup parent,boolean attachToParent) {
        // parent gives layout params only; the attach happens below when requested.
        View vi = inflater.inflate(ValueIds.linearTitle, parent, false);
        if (attachToParent) {
            parent.addView(vi);
        }
        return bind(vi);
    }

    public static LinearTitleBinding bind(View v) {
        RobotoRegularTV t = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.titleText);
        if (t==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.titleText));}
        // Throws ClassCastException if the root is not a LinearLayout.
        return new LinearTitleBinding((LinearLayout)v, t);
    }

}
