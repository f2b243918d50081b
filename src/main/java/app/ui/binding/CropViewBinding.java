/*
 * Holds typed references to the views of one inflated crop layout, so callers read them as fields
 * instead of looking them up again. inflate builds the view tree from the layout resource and
 * passes it to bind. bind looks up each of the four required children by id, then either fills a
 * new instance or throws naming the first id it could not find. The view given to bind must be a
 * FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.cropview.CropView;

public final class CropViewBinding {

    /**
     * Private and read through getRoot; it is the same view object that bind received, cast to
     * FrameLayout.
     */
    private final FrameLayout root;

    public final CropView cropView;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final RelativeLayout overlayLayout;

    private CropViewBinding(FrameLayout root, CropView cropView, ImageView imageOne, ImageView imageTwo,
                            RelativeLayout overlayLayout) {
        this.root = root;
        this.cropView = cropView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.overlayLayout = overlayLayout;
    }

    public static CropViewBinding bind(View view) {
        // Required views are looked up in turn; the first missing one is reported.
        int id;
        missingId:
        {
            // id is reassigned before each lookup, so after a break it still holds the id of the
            // view that was not found.
            id = ResourceIds.cropView;
            CropView cropView = ViewBindings.findChildViewById(view, id);
            if (cropView == null) {
                break missingId;
            }
            id = ResourceIds.cropImageOne;
            ImageView imageOne = ViewBindings.findChildViewById(view, id);
            if (imageOne == null) {
                break missingId;
            }
            id = ResourceIds.cropImageTwo;
            ImageView imageTwo = ViewBindings.findChildViewById(view, id);
            if (imageTwo == null) {
                break missingId;
            }
            id = ResourceIds.cropOverlayLayout;
            RelativeLayout overlayLayout = ViewBindings.findChildViewById(view, id);
            if (overlayLayout == null) {
                break missingId;
            }
            // Reached only when all four lookups succeed; the cast throws ClassCastException if
            // the layout's root is not a FrameLayout.
            return new CropViewBinding(
                    (FrameLayout) view,
                    cropView,
                    imageOne,
                    imageTwo,
                    overlayLayout
            );
        }
        // Reached only through a break; getResourceName turns the numeric id into its resource
        // name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static CropViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply layout params, and attaching
        // is done by addView instead; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(ValueIds.cropViewLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return root;
    }
}
