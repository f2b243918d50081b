/*
 * Binds a signature layout with a ConstraintLayout root to a drawing canvas, an image, three
 * ripple text views, a label and a button container. bind treats six of these views as required
 * and throws on the first one that is missing. The button container is the one optional view and
 * may be left null. inflate creates the tree and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.torrevel.SignatureCanvas;
import com.utilities.RobotoRippleTextView;
import com.utilities.fonts.RobotoRegularTV;

public final class SignatureBinding {

    private final ConstraintLayout root;

    public final ImageView imageOne;

    public final RobotoRippleTextView buttonOne;

    /**
     * May be null, because bind looks it up without checking the result; code that uses it must
     * test for null first.
     */
    public final LinearLayout buttonContainer;

    public final RobotoRippleTextView buttonTwo;

    public final RobotoRippleTextView buttonThree;

    public final SignatureCanvas signatureCanvas;

    public final RobotoRegularTV labelOne;

    /**
     * Private; buttonContainer is the only parameter that may be null here.
     */
    private SignatureBinding(ConstraintLayout root, ImageView imageOne, RobotoRippleTextView buttonOne,
                             LinearLayout buttonContainer, RobotoRippleTextView buttonTwo,
                             RobotoRippleTextView buttonThree, SignatureCanvas signatureCanvas,
                             RobotoRegularTV labelOne) {
        this.root = root;
        this.imageOne = imageOne;
        this.buttonOne = buttonOne;
        this.buttonContainer = buttonContainer;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.signatureCanvas = signatureCanvas;
        this.labelOne = labelOne;
    }

    public static SignatureBinding bind(View view) {
        // Required views are looked up in turn; the first missing one is reported.
        int id;
        missingId:
        {
            id = ResourceIds.signatureImageOne;
            ImageView imageOne = ViewBindings.findChildViewById(view, id);
            if (imageOne == null) {
                break missingId;
            }
            id = ResourceIds.clearButton;
            RobotoRippleTextView buttonOne = ViewBindings.findChildViewById(view, id);
            if (buttonOne == null) {
                break missingId;
            }
            // Not required; may be null.
            LinearLayout buttonContainer = ViewBindings.findChildViewById(view, ResourceIds.signatureButtonContainer);
            // The optional lookup above does not set id, so a missing container never reaches the
            // error path; id goes straight from the clearButton value to the deleteButton value.
            id = ResourceIds.deleteButton;
            RobotoRippleTextView buttonTwo = ViewBindings.findChildViewById(view, id);
            if (buttonTwo == null) {
                break missingId;
            }
            id = ResourceIds.saveButton;
            RobotoRippleTextView buttonThree = ViewBindings.findChildViewById(view, id);
            if (buttonThree == null) {
                break missingId;
            }
            id = ResourceIds.signatureCanvas;
            SignatureCanvas signatureCanvas = ViewBindings.findChildViewById(view, id);
            if (signatureCanvas == null) {
                break missingId;
            }
            id = ResourceIds.signatureLabelOne;
            RobotoRegularTV labelOne = ViewBindings.findChildViewById(view, id);
            if (labelOne == null) {
                break missingId;
            }
            // Reached once all six required views are found, whatever the container lookup
            // returned; the root must be a ConstraintLayout or this cast throws.
            return new SignatureBinding(
                    (ConstraintLayout) view,
                    imageOne,
                    buttonOne,
                    buttonContainer,
                    buttonTwo,
                    buttonThree,
                    signatureCanvas,
                    labelOne
            );
        }
        // Only required ids can reach this message, since the optional lookup never breaks out of
        // the block.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Inflates without attaching, then adds the root to parent when attachToParent is true, so
     * parent must be non-null in that case; bind runs after the add.
     */
    public static SignatureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ValueIds.signatureLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
