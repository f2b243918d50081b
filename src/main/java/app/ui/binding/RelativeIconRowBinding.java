/*
 * Binds a RelativeLayout root holding a regular-font title, an ImageView and an inner
 * LinearLayout, all required. inflate creates the view from the relativeIconRow layout and calls
 * bind, which throws a NullPointerException naming the first missing ID. The inner layout is
 * exposed under two field names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoRegularTV;

public final class RelativeIconRowBinding {

    private final RelativeLayout byebye;
    public final RobotoRegularTV title;
    public final ImageView icon;
    public final LinearLayout container;
    /**
     * Same view as container.
     */
    public final LinearLayout linearCardName;

    private RelativeIconRowBinding(RelativeLayout hello,RobotoRegularTV tt,ImageView ii,LinearLayout cc) {
        this.byebye = hello;
        this.title = tt;
        this.icon = ii;
        this.container = cc;
        this.linearCardName = cc;
    }

    public RelativeLayout getRoot() {
        return byebye;
    }

    /**
     * The layout is always inflated detached; when attachToParent is true it is added to parent afterwards, so parent
     * must not be null in that case.
     */
    public static RelativeIconRowBinding inflate(LayoutInflater inflater, ViewGroup parent,boolean attachToParent) {
        // parent supplies layout params only; the conditional addView does the attaching.
        View v = inflater.inflate(ValueIds.relativeIconRow, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    public static RelativeIconRowBinding bind(View v) {
        // These generic IDs are also used by RelativeTwoTitleBinding, which expects a bold text
        // view under title, so whether this cast succeeds depends on which layout v came from.
        RobotoRegularTV t = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.title);
        if (t==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.title));}
        ImageView i = (ImageView)ViewBindings.findChildViewById(v, ResourceIds.icon);
        if (i==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.icon));}
        LinearLayout l = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.container);
        if (l==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.container));}
        // Throws ClassCastException if the root is not a RelativeLayout.
        return new RelativeIconRowBinding((RelativeLayout)v, t, i, l);
    }

}
