/*
 * Wraps the avatar item layout. inflate builds the view tree from ValueIds.avatarItemLayout and
 * hands it to bind. bind looks up the three required children and returns a holder of final
 * fields, or throws naming the first child it could not find. Callers reach the RelativeLayout
 * itself through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.utilities.RoundedImageView;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

public final class AvatarItemBinding {
    public final RoundedImageView avatar;
    public final ImageView badge;
    public final View divider;
    public final RoundedImageView imageView;
    private final RelativeLayout root;

    private AvatarItemBinding(RelativeLayout root, RoundedImageView avatar, ImageView badge, View divider) {
        this.root = root;
        this.avatar = avatar;
        this.badge = badge;
        this.divider = divider;
        // imageView is a second name for the avatar view, not a separate lookup, so both fields
        // point at one object.
        this.imageView = avatar;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static AvatarItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Inflates with attachToRoot false and adds the view afterwards, so the returned view is
        // the inflated layout's root and not parent. parent must be non-null when attachToParent
        // is true.
        View root = inflater.inflate(ValueIds.avatarItemLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AvatarItemBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            id = ResourceIds.avatar;
            RoundedImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ResourceIds.avatarBadge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = ResourceIds.avatarDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            return new AvatarItemBinding((RelativeLayout) rootView, avatar, badge, divider);
        }
        // id still holds the last id tried. For example, when avatar and badge were found but
        // divider was not, it holds ResourceIds.avatarDivider and the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
