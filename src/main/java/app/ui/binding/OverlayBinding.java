/*
 * Binds the overlay layout to typed fields. inflate builds it from ValueIds.overlayLayout, and
 * bind looks up five descendants in order, throwing with the first missing id's name. The info
 * panel is not looked up at all: bind reuses the ConstraintLayout root for it, so infoPanel and
 * getRoot return the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoBoldTV;

public final class OverlayBinding {
    public final FrameLayout overlay;
    public final ImageView backdrop;
    public final ImageView poster;
    /**
     * Set to the root view itself by bind, not to a child.
     */
    public final ConstraintLayout infoPanel;
    public final RobotoBoldTV titleText;
    public final RobotoBoldTV subtitleText;
    private final ConstraintLayout root;

    private OverlayBinding(ConstraintLayout root, FrameLayout overlay, ImageView backdrop, ImageView poster,
                           ConstraintLayout infoPanel, RobotoBoldTV titleText, RobotoBoldTV subtitleText) {
        this.root = root;
        this.overlay = overlay;
        this.backdrop = backdrop;
        this.poster = poster;
        this.infoPanel = infoPanel;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static OverlayBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                         boolean attachToParent) {
        // Inflated unattached and added afterwards only on request, so the returned view is the
        // overlay layout's root. A null parent with attachToParent true fails at addView.
        View root = inflater.inflate(ValueIds.overlayLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OverlayBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            id = ResourceIds.overlay;
            FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = ResourceIds.overlayBackdrop;
            ImageView backdrop = ViewBindings.findChildViewById(rootView, id);
            if (backdrop == null) {
                break missingId;
            }

            id = ResourceIds.overlayPoster;
            ImageView poster = ViewBindings.findChildViewById(rootView, id);
            if (poster == null) {
                break missingId;
            }

            // The cast sits between lookups. If the root is not a ConstraintLayout, this throws
            // ClassCastException after overlay, backdrop and poster were found, without checking
            // the title or subtitle ids.
            ConstraintLayout infoPanel = (ConstraintLayout) rootView;

            id = ResourceIds.overlayTitle;
            RobotoBoldTV titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.overlaySubtitle;
            RobotoBoldTV subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new OverlayBinding((ConstraintLayout) rootView, overlay, backdrop, poster, infoPanel, titleText, subtitleText);
        }
        // When only the title is missing, id still holds overlayTitle, because the cast above does
        // not change it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
