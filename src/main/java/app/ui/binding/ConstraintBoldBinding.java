/*
 * Wraps an inflated ConstraintLayout and its four required children in final fields: two bold text
 * views, an image and a third bold text view. inflate builds the view from the constraintBold
 * layout and hands it to bind. bind looks up each child by ID and throws a NullPointerException
 * naming the first missing ID. The root view is exposed both through getRoot and through the
 * public container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

import com.utilities.fonts.RobotoBoldTV;

public final class ConstraintBoldBinding {

    /**
     * Root view returned by getRoot; holds the same instance as container.
     */
    private final ConstraintLayout byebye;
    public final RobotoBoldTV titleOne;
    public final RobotoBoldTV titleTwo;
    public final ImageView icon;
    public final RobotoBoldTV titleThree;
    public final ConstraintLayout container;

    private ConstraintBoldBinding(ConstraintLayout hello,RobotoBoldTV tt,RobotoBoldTV tr,ImageView ii,
                                  RobotoBoldTV ttt,ConstraintLayout cc) {
        this.byebye = hello;
        this.titleOne = tt;
        this.titleTwo = tr;
        this.icon = ii;
        this.titleThree = ttt;
        this.container = cc;
    }

    public ConstraintLayout getRoot() {
        return byebye;
    }

    /**
     * Inflates detached and attaches to parent only if attachToParent is true; parent must then be non-null.
     */
    public static ConstraintBoldBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false lets the inflater read parent's layout
        // params without adding the view, so the view is added at most once, by the line below.
        View vi = inflater.inflate(ValueIds.constraintBold, parent, false);
        if (attachToParent) {
            parent.addView(vi);
        }
        return bind(vi);
    }

    public static ConstraintBoldBinding bind(View v) {
        // Lookups run in this order, so when several IDs are absent only the first one reached is
        // reported.
        RobotoBoldTV tt = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.boldTitleOne);
        if (tt==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.boldTitleOne));}
        RobotoBoldTV tr = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.boldTitleTwo);
        if (tr==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.boldTitleTwo));}
        ImageView ii = (ImageView)ViewBindings.findChildViewById(v, ResourceIds.boldIcon);
        if (ii==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.boldIcon));}
        RobotoBoldTV ttt = (RobotoBoldTV)ViewBindings.findChildViewById(v, ResourceIds.boldTitleThree);
        if (ttt==null) {throw new NullPointerException("Missing required view with ID: "+v.getResources().getResourceName(ResourceIds.boldTitleThree));}
        // The root is cast to ConstraintLayout, which throws ClassCastException for any other root
        // type. It is passed twice so that getRoot and container return the same object.
        return new ConstraintBoldBinding((ConstraintLayout)v, tt, tr, ii, ttt, (ConstraintLayout)v);
    }

}
