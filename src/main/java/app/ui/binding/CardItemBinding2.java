/*
 * Holds typed references to the card item layout's views. inflate creates the tree from
 * ValueIds.cardItemLayout2 and passes it to bind. bind casts the root to CardView and then
 * resolves nine children in a fixed order, stopping at the first one that is absent. The root
 * serves as both the private root and the public card field. Three text views are also exposed
 * under two names each, so writes through either name reach the same widget.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class CardItemBinding2 {
    public final CardView card;
    private final CardView root;
    public final ConstraintLayout topRow;
    public final ConstraintLayout middleRow;
    public final ConstraintLayout bottomRow;
    public final ImageView thumbnail;
    public final RobotoRegularTV firstLine;
    public final RobotoBoldTV titleText;
    public final RobotoRegularTV detailText;
    public final RobotoBoldTV priceText;
    public final RobotoRegularTV footerText;
    public final RobotoBoldTV tvInstituteName;
    public final RobotoRegularTV tvLinkedEmail;
    public final RobotoRegularTV tvInvitationDate;

    /**
     * Takes root and card as separate arguments, but bind passes the same CardView for both.
     */
    private CardItemBinding2(CardView root, CardView card, ConstraintLayout topRow,
                             ConstraintLayout middleRow, ConstraintLayout bottomRow, ImageView thumbnail,
                             RobotoRegularTV firstLine, RobotoBoldTV titleText, RobotoRegularTV detailText,
                             RobotoBoldTV priceText, RobotoRegularTV footerText) {
        this.root = root;
        this.card = card;
        this.topRow = topRow;
        this.middleRow = middleRow;
        this.bottomRow = bottomRow;
        this.thumbnail = thumbnail;
        this.firstLine = firstLine;
        this.titleText = titleText;
        this.detailText = detailText;
        this.priceText = priceText;
        this.footerText = footerText;
        // tvInstituteName, tvLinkedEmail and tvInvitationDate alias titleText, detailText and
        // footerText; no extra views are looked up for them.
        this.tvInstituteName = titleText;
        this.tvLinkedEmail = detailText;
        this.tvInvitationDate = footerText;
    }

    public CardView getRoot() {
        return root;
    }

    public static CardItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToParent) {
        // Inflating with attachToRoot false still lets the inflater use parent for LayoutParams
        // while returning the card itself. parent.addView then attaches it only on request, and it
        // needs a non-null parent.
        View root = inflater.inflate(ValueIds.cardItemLayout2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardItemBinding2 bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            // The root is cast before any lookup, so a root that is not a CardView fails with
            // ClassCastException ahead of every missing-view check.
            CardView card = (CardView) rootView;

            id = ResourceIds.cardTopRow;
            // findChildViewById searches below rootView, so these ids must belong to descendants;
            // the card root itself is not matched here.
            ConstraintLayout topRow = ViewBindings.findChildViewById(rootView, id);
            if (topRow == null) {
                break missingId;
            }

            id = ResourceIds.cardMiddleRow;
            ConstraintLayout middleRow = ViewBindings.findChildViewById(rootView, id);
            if (middleRow == null) {
                break missingId;
            }

            id = ResourceIds.cardBottomRow;
            ConstraintLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
            if (bottomRow == null) {
                break missingId;
            }

            id = ResourceIds.cardThumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = ResourceIds.cardFirstLine;
            RobotoRegularTV firstLine = ViewBindings.findChildViewById(rootView, id);
            if (firstLine == null) {
                break missingId;
            }

            id = ResourceIds.cardTitle;
            RobotoBoldTV titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.cardDetail;
            RobotoRegularTV detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ResourceIds.cardPrice;
            RobotoBoldTV priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = ResourceIds.cardFooter;
            RobotoRegularTV footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            return new CardItemBinding2((CardView) rootView, card, topRow, middleRow, bottomRow, thumbnail, firstLine, titleText, detailText, priceText, footerText);
        }
        // Example: if the three rows and the thumbnail resolve but cardFirstLine does not, id is
        // ResourceIds.cardFirstLine here, and its resource name ends up in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
