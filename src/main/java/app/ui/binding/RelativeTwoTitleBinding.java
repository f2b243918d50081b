/*
 * Binds a RelativeLayout root holding a bold title, a regular title, an ImageView and an inner
 * LinearLayout, all required. inflate builds the view from the relativeTwoTitle layout, attaches
 * it on request and calls bind. bind throws a NullPointerException naming the first missing ID.
 * The footer field is not a child: bind stores the root itself there.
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

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class RelativeTwoTitleBinding {

    private final RelativeLayout byebye;
    public final RobotoBoldTV boldTitle;
    public final RobotoRegularTV regularTitle;
    public final ImageView icon;
    public final LinearLayout container;
    /**
     * Same object as the root returned by getRoot.
     */
    public final RelativeLayout footer;

    private RelativeTwoTitleBinding(RelativeLayout hello,RobotoBoldTV tt, RobotoRegularTV tr, ImageView ii,LinearLayout cc,RelativeLayout ff) {
        this.byebye = hello;
        this.boldTitle = tt;
        this.regularTitle = tr;
        this.icon = ii;
        this.container = cc;
        this.footer = ff;
    }

    public RelativeLayout getRoot() {
        return byebye;
    }

    /**
     * Inflates detached and attaches to parent only if attachToParent is true; bind runs in either case.
     */
    public static RelativeTwoTitleBinding inflate(LayoutInflater inflater, ViewGroup parent,boolean attachToParent) {
        // parent only gives layout params; the addView below attaches when asked.
        View v = inflater.inflate(ValueIds.relativeTwoTitle, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    public static RelativeTwoTitleBinding bind(View v) {
        // Expects a RobotoBoldTV under the title ID; a RobotoRegularTV there, as
        // RelativeIconRowBinding expects for the same ID, throws ClassCastException.
        RobotoBoldTV t = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.title);
        if (t==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.title));}
        RobotoRegularTV tr = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.regularTitle);
        if (tr==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.regularTitle));}
        ImageView i = (ImageView)ViewBindings.findChildViewById(v, ResourceIds.icon);
        if (i==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.icon));}
        LinearLayout l = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.container);
        if (l==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.container));}
        // v is cast twice, for the root and footer slots, so both fields hold one RelativeLayout.
        return new RelativeTwoTitleBinding((RelativeLayout)v, t, tr, i, l, (RelativeLayout) v);
    }

}
