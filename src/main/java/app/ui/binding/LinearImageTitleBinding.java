/*
 * Binds a LinearLayout root with five required children: a regular title, an AppCompat image, a
 * bold title, an inner LinearLayout and a regular subtitle. inflate creates the view from the
 * linearImageTitle layout, optionally adds it to parent, then calls bind. bind resolves the
 * children in constructor order and throws a NullPointerException carrying the resource name of
 * the first absent ID. A returned binding therefore has all six fields non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class LinearImageTitleBinding {

    /**
     * Root view returned by getRoot; it is distinct from container, which is a child found by ID.
     */
    private final LinearLayout byebye;
    public final RobotoRegularTV regularTitle;
    public final AppCompatImageView image;
    public final RobotoBoldTV boldTitle;
    public final LinearLayout container;
    public final RobotoRegularTV subtitle;

    private LinearImageTitleBinding(LinearLayout hello,RobotoRegularTV tr,AppCompatImageView i,RobotoBoldTV rb,
                                   LinearLayout c,RobotoRegularTV sub) {
        this.byebye = hello;
        this.regularTitle = tr;
        this.image = i;
        this.boldTitle = rb;
        this.container = c;
        this.subtitle = sub;
    }

    public LinearLayout getRoot() {
        return byebye;
    }

    /**
     * Inflates detached, attaching to parent only when attachToParent is true; bind runs regardless.
     */
    public static LinearImageTitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent false here keeps the inflater from adding the view, so the addView below
        // does it at most once.
        View vi = inflater.inflate(ValueIds.linearImageTitle, parent, false);
        if (attachToParent) {
            parent.addView(vi);
        }
        return bind(vi);
    }

    public static LinearImageTitleBinding bind(View v) {
        // findChildViewById searches the children of v, so an ID that matches only the root itself
        // is not found and counts as missing.
        RobotoRegularTV tr = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.imageTitleRegular);
        if (tr==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageTitleRegular));}
        // The cast needs an AppCompatImageView; a plain ImageView under this ID throws
        // ClassCastException.
        AppCompatImageView image = (AppCompatImageView)ViewBindings.findChildViewById(v, ResourceIds.imageTitleImage);
        if (image==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageTitleImage));}
        RobotoBoldTV rb = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.imageTitleBold);
        if (rb==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageTitleBold));}
        LinearLayout c = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.imageTitleContainer);
        if (c==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageTitleContainer));}
        RobotoRegularTV sub = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.imageTitleSubtitle);
        if (sub==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageTitleSubtitle));}
        // The root cast throws ClassCastException unless the layout root is a LinearLayout.
        return new LinearImageTitleBinding((LinearLayout)v, tr, image, rb, c, sub);
    }

}
