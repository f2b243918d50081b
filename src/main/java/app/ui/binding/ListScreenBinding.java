/*
 * Binds a list-screen layout with a CoordinatorLayout root to its fourteen required children: a
 * container, four images, a content layout, a RecyclerView, six text views and a divider. inflate
 * builds the tree and passes it to bind. bind looks up the ids in order and throws on the first
 * missing one; otherwise it constructs the binding. Two more fields, imgLogo and imgBanner, are
 * not looked up at all. The constructor sets them to the same objects as imageOne and imageTwo.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class ListScreenBinding {

    /**
     * The view handed to bind, cast to CoordinatorLayout; it is exposed only through getRoot.
     */
    private final CoordinatorLayout root;

    public final ConstraintLayout container;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final ImageView imageThree;

    /**
     * Unlike the other three images, this one is typed AppCompatImageView, so the layout must use
     * that class or a subclass at its id.
     */
    public final AppCompatImageView imageFour;

    public final LinearLayout contentLayout;

    public final RecyclerView recyclerView;

    /**
     * The text views come in bold and regular pairs for title, subtitle and caption, and each
     * field's type must match the layout's class at its id.
     */
    public final RobotoBoldTV titleBold;

    public final RobotoRegularTV titleRegular;

    public final RobotoBoldTV subtitleBold;

    public final RobotoRegularTV subtitleRegular;

    public final RobotoBoldTV captionBold;

    public final RobotoRegularTV captionRegular;

    public final View divider;

    /**
     * This is the same object as imageOne, with no lookup or id of its own, so changes made
     * through either field affect one view.
     */
    public final ImageView imgLogo;

    /**
     * This is the same object as imageTwo, assigned in the constructor.
     */
    public final ImageView imgBanner;

    /**
     * Takes fifteen arguments but fills seventeen fields, because the last two fields are copied
     * from the imageOne and imageTwo parameters.
     */
    private ListScreenBinding(CoordinatorLayout root, ConstraintLayout container, ImageView imageOne,
                              ImageView imageTwo, ImageView imageThree, AppCompatImageView imageFour,
                              LinearLayout contentLayout, RecyclerView recyclerView, RobotoBoldTV titleBold,
                              RobotoRegularTV titleRegular, RobotoBoldTV subtitleBold,
                              RobotoRegularTV subtitleRegular, RobotoBoldTV captionBold,
                              RobotoRegularTV captionRegular, View divider) {
        this.root = root;
        this.container = container;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.titleBold = titleBold;
        this.titleRegular = titleRegular;
        this.subtitleBold = subtitleBold;
        this.subtitleRegular = subtitleRegular;
        this.captionBold = captionBold;
        this.captionRegular = captionRegular;
        this.divider = divider;
        // These two assignments create the aliases, so whatever view bind passes as imageOne or
        // imageTwo also appears under imgLogo or imgBanner.
        this.imgLogo = imageOne;
        this.imgBanner = imageTwo;
    }

    /**
     * Looks up the fourteen children in field order and returns a binding, or throws naming the
     * first missing id. For example, if listRecyclerView is absent, the lookups for the six text
     * views and the divider never run.
     */
    public static ListScreenBinding bind(View view) {
        // Required views are looked up in turn; the first missing one is reported.
        int id;
        missingId:
        {
            // id is set before each lookup, so after a break it names the lookup that failed.
            id = ResourceIds.listContainer;
            ConstraintLayout container = ViewBindings.findChildViewById(view, id);
            if (container == null) {
                break missingId;
            }
            id = ResourceIds.listImageOne;
            ImageView imageOne = ViewBindings.findChildViewById(view, id);
            if (imageOne == null) {
                break missingId;
            }
            id = ResourceIds.listImageTwo;
            ImageView imageTwo = ViewBindings.findChildViewById(view, id);
            if (imageTwo == null) {
                break missingId;
            }
            id = ResourceIds.listImageThree;
            ImageView imageThree = ViewBindings.findChildViewById(view, id);
            if (imageThree == null) {
                break missingId;
            }
            id = ResourceIds.listImageFour;
            AppCompatImageView imageFour = ViewBindings.findChildViewById(view, id);
            if (imageFour == null) {
                break missingId;
            }
            id = ResourceIds.listContentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(view, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = ResourceIds.listRecyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = ResourceIds.listTitleBold;
            RobotoBoldTV titleBold = ViewBindings.findChildViewById(view, id);
            if (titleBold == null) {
                break missingId;
            }
            id = ResourceIds.listTitleRegular;
            RobotoRegularTV titleRegular = ViewBindings.findChildViewById(view, id);
            if (titleRegular == null) {
                break missingId;
            }
            id = ResourceIds.listSubtitleBold;
            RobotoBoldTV subtitleBold = ViewBindings.findChildViewById(view, id);
            if (subtitleBold == null) {
                break missingId;
            }
            id = ResourceIds.listSubtitleRegular;
            RobotoRegularTV subtitleRegular = ViewBindings.findChildViewById(view, id);
            if (subtitleRegular == null) {
                break missingId;
            }
            id = ResourceIds.listCaptionBold;
            RobotoBoldTV captionBold = ViewBindings.findChildViewById(view, id);
            if (captionBold == null) {
                break missingId;
            }
            id = ResourceIds.listCaptionRegular;
            RobotoRegularTV captionRegular = ViewBindings.findChildViewById(view, id);
            if (captionRegular == null) {
                break missingId;
            }
            id = ResourceIds.listDivider;
            View divider = ViewBindings.findChildViewById(view, id);
            if (divider == null) {
                break missingId;
            }
            // The root cast requires a CoordinatorLayout. A root of another class throws
            // ClassCastException here, after all fourteen lookups have passed.
            return new ListScreenBinding(
                    (CoordinatorLayout) view,
                    container,
                    imageOne,
                    imageTwo,
                    imageThree,
                    imageFour,
                    contentLayout,
                    recyclerView,
                    titleBold,
                    titleRegular,
                    subtitleBold,
                    subtitleRegular,
                    captionBold,
                    captionRegular,
                    divider
            );
        }
        // Reached only through a break, and turns the failed id into its resource name for the
        // message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Inflates without attaching, so parent only supplies layout params, then adds the root to
     * parent if asked; parent must be non-null when attachToParent is true.
     */
    public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ValueIds.listScreenLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CoordinatorLayout getRoot() {
        return root;
    }
}
