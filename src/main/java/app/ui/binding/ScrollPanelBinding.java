/*
 * Binds a NestedScrollView root to an image, three inner LinearLayouts and three regular-font text
 * views. inflate builds the view from the scrollPanel layout, adds it to parent on request and
 * calls bind. bind requires the image, the second container and the second and third texts, and
 * throws a NullPointerException naming the first of those that is missing. The first container,
 * third container and first text are stored as found, possibly null, so callers must null-check
 * those fields before use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoRegularTV;

public final class ScrollPanelBinding {

    private final NestedScrollView byebye;
    public final AppCompatImageView image;
    /**
     * Null when the layout lacks the first container ID.
     */
    public final LinearLayout firstContainer;
    public final LinearLayout secondContainer;
    /**
     * May be null, since bind stores it unchecked.
     */
    public final LinearLayout thirdContainer;
    /**
     * May be null; bind does not check it.
     */
    public final RobotoRegularTV firstText;
    public final RobotoRegularTV secondText;
    public final RobotoRegularTV thirdText;
    /**
     * Same object as thirdContainer, so it is null whenever that field is.
     */
    public final LinearLayout layoutReadFullPolicy;

    private ScrollPanelBinding(NestedScrollView hello,AppCompatImageView image,LinearLayout a,LinearLayout b,
                               LinearLayout c,RobotoRegularTV a1,RobotoRegularTV b1,RobotoRegularTV c1) {
        this.byebye = hello;
        this.image = image;
        this.firstContainer = a;
        this.secondContainer = b;
        this.thirdContainer = c;
        this.firstText = a1;
        this.secondText = b1;
        this.thirdText = c1;
        this.layoutReadFullPolicy = c;
    }

    public NestedScrollView getRoot() {
        return byebye;
    }

    /**
     * Inflates detached and adds to parent only when attachToParent is true; a null parent with attachToParent true throws.
     */
    public static ScrollPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent gives layout params; the conditional addView does the attaching.
        View vi = inflater.inflate(ValueIds.scrollPanel, parent, false);
        if (attachToParent) {
            parent.addView(vi);
        }
        return bind(vi);
    }

    public static ScrollPanelBinding bind(View v) {
        AppCompatImageView image = (AppCompatImageView)ViewBindings.findChildViewById(v, ResourceIds.panelImage);
        if (image==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.panelImage));}
        // optional view, may be null
        LinearLayout a = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.panelFirstContainer);
        LinearLayout b = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.panelSecondContainer);
        if (b==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.panelSecondContainer));}
        // optional views, may be null
        LinearLayout c = (LinearLayout)ViewBindings.findChildViewById(v, ResourceIds.panelThirdContainer);
        RobotoRegularTV a1 = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.panelFirstText);
        RobotoRegularTV b1 = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.panelSecondText);
        if (b1==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.panelSecondText));}
        RobotoRegularTV c1 = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.panelThirdText);
        if (c1==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.panelThirdText));}
        // The root cast throws ClassCastException unless the layout's root is a NestedScrollView;
        // the optional nulls pass straight into the constructor.
        return new ScrollPanelBinding((NestedScrollView)v, image, a, b, c, a1, b1, c1);
    }

}
