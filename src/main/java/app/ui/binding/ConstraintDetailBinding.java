/*
 * Binds an existing ConstraintLayout root to twelve required child views: a header, four images,
 * footer and action layouts, four regular-font text views and a divider. Only bind creates
 * instances and there is no inflate here, so the caller must supply an already inflated view. bind
 * checks each lookup and throws a NullPointerException carrying the resource name of the first
 * missing ID, so a partially matching layout never yields a binding. The root view is stored
 * twice, as the private root and as contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources2.ResourceIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoRegularTV;

public final class ConstraintDetailBinding {

    /**
     * Holds the view passed to bind; contentLayout refers to the same object.
     */
    private final ConstraintLayout rootLayout;
    public final ConstraintLayout headerLayout;
    /**
     * Not looked up by ID: bind assigns the root view itself here, so anything done through this
     * field applies to the whole layout.
     */
    public final ConstraintLayout contentLayout;
    public final ImageView imageOne;
    public final ImageView imageTwo;
    public final ImageView imageThree;
    public final ImageView imageFour;
    public final ConstraintLayout footerLayout;
    public final ConstraintLayout actionLayout;
    public final RobotoRegularTV textOne;
    public final RobotoRegularTV textTwo;
    public final RobotoRegularTV textThree;
    public final RobotoRegularTV textFour;
    /**
     * Typed as plain View, so any view class carrying the divider ID satisfies the lookup.
     */
    public final View divider;

    private ConstraintDetailBinding(ConstraintLayout hello,ConstraintLayout header,ConstraintLayout content,
                                   ImageView i1,ImageView i2,ImageView i3,ImageView i4,
                                   ConstraintLayout f,ConstraintLayout action,
                                   RobotoRegularTV text1,RobotoRegularTV text2,RobotoRegularTV text3,
                                   RobotoRegularTV text4,View divider) {
        this.rootLayout = hello;
        this.headerLayout = header;
        this.contentLayout = content;
        this.imageOne = i1;
        this.imageTwo = i2;
        this.imageThree = i3;
        this.imageFour = i4;
        this.footerLayout = f;
        this.actionLayout = action;
        this.textOne = text1;
        this.textTwo = text2;
        this.textThree = text3;
        this.textFour = text4;
        this.divider = divider;
    }

    public static ConstraintDetailBinding bind(View v) {
        // The header is looked up before the root cast below, so a missing header is reported as a
        // NullPointerException even when v is not a ConstraintLayout.
        ConstraintLayout header = (ConstraintLayout)ViewBindings.findChildViewById(v, ResourceIds.headerLayout);
        if (header==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.headerLayout));}

        // Throws ClassCastException if the passed view is any other layout type; every lookup
        // after this point runs only for a ConstraintLayout root.
        ConstraintLayout root = (ConstraintLayout)v;

        // Each cast below throws ClassCastException if a view exists under the ID but has another
        // type; only a null result is turned into the NullPointerException.
        ImageView i1 = (ImageView)ViewBindings.findChildViewById(v, ResourceIds.imageOne);
        if (i1==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageOne));}

        ImageView i2 = (ImageView)ViewBindings.findChildViewById(v, ResourceIds.imageTwo);
        if (i2==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageTwo));}

        ImageView i3 = (ImageView)ViewBindings.findChildViewById(v, ResourceIds.imageThree);
        if (i3==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageThree));}

        ImageView i4 = (ImageView)ViewBindings.findChildViewById(v, ResourceIds.imageFour);
        if (i4==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.imageFour));}

        ConstraintLayout footer = (ConstraintLayout)ViewBindings.findChildViewById(v, ResourceIds.footerLayout);
        if (footer==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.footerLayout));}

        ConstraintLayout action = (ConstraintLayout)ViewBindings.findChildViewById(v, ResourceIds.actionLayout);
        if (action==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.actionLayout));}

        RobotoRegularTV text1 = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.textOne);
        if (text1==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.textOne));}

        RobotoRegularTV text2 = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.textTwo);
        if (text2==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.textTwo));}

        RobotoRegularTV text3 = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.textThree);
        if (text3==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.textThree));}

        RobotoRegularTV text4 = (RobotoRegularTV)ViewBindings.findChildViewById(v, ResourceIds.textFour);
        if (text4==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.textFour));}

        View divider = (View)ViewBindings.findChildViewById(v, ResourceIds.divider);
        if (divider==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.divider));}

        // root fills both the first and the third constructor slots, so rootLayout and
        // contentLayout share one instance, while header is a separate child.
        return new ConstraintDetailBinding(root, header, root,
                i1, i2, i3, i4, footer, action, text1, text2, text3, text4, divider);
    }
}
