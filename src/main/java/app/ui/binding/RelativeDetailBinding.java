/*
 * Binds a RelativeLayout root to seven required children: a regular title, an AppCompat image, a
 * LinearLayout container, a bold title, a secondary regular title, a LinearLayout footer and a
 * divider. inflate creates the view from the relativeDetail layout, adds it to parent only on
 * request and then calls bind. bind looks up each ID in turn and throws a NullPointerException
 * naming the first one that is missing, so no binding is built from an incomplete layout. Each
 * child has its own field; none are aliased.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class RelativeDetailBinding {

    /**
     * Root view returned by getRoot.
     */
    private final RelativeLayout byebye;
    public final RobotoRegularTV regularTitle;
    public final AppCompatImageView image;
    public final LinearLayout container;
    public final RobotoBoldTV boldTitle;
    public final RobotoRegularTV secondaryTitle;
    public final LinearLayout footer;
    /**
     * Typed as plain View, so any view class under the divider ID is accepted.
     */
    public final View divider;

    private RelativeDetailBinding(RelativeLayout hello,RobotoRegularTV rr,AppCompatImageView image,LinearLayout c,
                                  RobotoBoldTV tb,RobotoRegularTV rrr,LinearLayout footer,View div) {
        this.byebye = hello;
        this.regularTitle = rr;
        this.image = image;
        this.container = c;
        this.boldTitle = tb;
        this.secondaryTitle = rrr;
        this.footer = footer;
        this.divider = div;
    }

    public RelativeLayout getRoot() {
        return byebye;
    }

    /**
     * Inflated detached and added to parent only when attachToParent is true, so the parent is used for layout
     * params either way.
     */
    public static RelativeDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false prevents a second add when addView runs below.
        View vi = inflater.inflate(ValueIds.relativeDetail, parent, false);
        if (attachToParent) {
            parent.addView(vi);
        }
        return bind(vi);
    }

    public static RelativeDetailBinding bind(View v) {
        // Lookup order matches the constructor order, so when several IDs are missing the regular
        // title is reported first, then the image, and so on.
        RobotoRegularTV rr = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.detailRegularTitle);
        if (rr==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.detailRegularTitle));}
        // Needs an AppCompatImageView under this ID; another view type throws ClassCastException
        // before the null check is reached.
        AppCompatImageView image = (AppCompatImageView)ViewBindings.findChildViewById(v, ResourceIds.detailImage);
        if (image==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.detailImage));}
        LinearLayout c = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.detailContainer);
        if (c==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.detailContainer));}
        RobotoBoldTV tb = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.detailBoldTitle);
        if (tb==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.detailBoldTitle));}
        RobotoRegularTV rrr = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.detailSecondaryTitle);
        if (rrr==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.detailSecondaryTitle));}
        LinearLayout f = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.detailFooter);
        if (f==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.detailFooter));}
        View div = (View)ViewBindings.findChildViewById(v, ResourceIds.detailDivider);
        if (div==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.detailDivider));}
        // The root cast throws ClassCastException unless the layout's root is a RelativeLayout.
        return new RelativeDetailBinding((RelativeLayout)v, rr, image, c, tb, rrr, f, div);
    }

}
