/*
 * Holds a fixed reference to each view of the card layout, so callers avoid repeated id lookups.
 * inflate builds the layout against the given parent without attaching it, adds it to the parent
 * on request and hands the root to bind. bind looks the views up one by one under the root, in the
 * same order as the fields, and stops at the first one that is absent, throwing with that view's
 * resource name. Only after every lookup succeeds does it pass the views to the private
 * constructor, which stores them as final fields, so a DetailBinding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utilities.HologramImageView;

/**
 * Typed view references for the dashboard card item (detail_layout); every view is required and
 * bind rejects a layout without any of them. countdown is the included relative progress layout.
 */
public final class DetailBinding {
    /**
     * Kept private and read through getRoot. bind casts the root to FrameLayout, so a layout whose
     * root is another class fails with ClassCastException before any field is stored.
     */
    private final FrameLayout root;
    /**
     * These fields are public and final, so callers use the references directly and cannot
     * reassign them. Each one is the view that bind found under the root for the matching
     * ResourceIds constant.
     */
    public final NestedScrollView nestedScrollView;
    public final ConstraintLayout clCardContainer;
    public final FrameLayout cardImageFrame;
    public final ImageView cardImage;
    /**
     * Typed as a plain View, so a widget of any class under this id satisfies bind. Only its
     * absence fails.
     */
    public final View backgroundOverlay;
    public final ConstraintLayout clCardContent;
    public final ImageView imgCircleLogo;
    public final ImageView imgRectangularLogo;
    public final TextView tvCardTitle;
    public final TextView tvCardStatus;
    public final ConstraintLayout clExpired;
    public final ImageView ivExpiredStatus;
    public final ConstraintLayout clActivate;
    public final TextView tvActivateMessage;
    public final TextView tvActivate;
    public final ImageView imgArrowActivate;
    /**
     * Stored as an ImageButton, so callers get the button API without casting. bind accepts only a
     * view of that class or a subclass under this id.
     */
    public final ImageButton accessControlButton;
    /**
     * FloatingActionButton comes from the Material Components library, so the layout must place
     * that class or a subclass under this id.
     */
    public final FloatingActionButton fabMore;
    public final FloatingActionButton fabUnlock;
    public final ConstraintLayout clEnlargedViewContainer;
    public final ImageView ivEnlargedProfileView;
    public final ImageView ivEnlargedSignatureRight;
    /**
     * HologramImageView is a view class from com.utilities, and the view under this id must be of
     * that class or a subclass.
     */
    public final HologramImageView ivEnlargedHologramAnimation;
    public final TextView tvCloseEnlargedView;
    public final ConstraintLayout clCardDetailsContainer;
    public final FrameLayout cardDetailsImageFrame;
    public final ImageView cardDetailsImage;
    public final View movableCircle;
    public final ConstraintLayout clCardBody;
    public final ConstraintLayout clProfileContainer;
    public final ConstraintLayout clCenterProfileCardBody;
    public final ImageView profileImage;
    public final TextView tvUploadIdCardPhoto;
    public final TextView tvUserName;
    public final TextView tvUserRole;
    public final TextView tvExpirationDate;
    public final ConstraintLayout clRightProfileCardBody;
    public final ImageView profileImageRight;
    public final TextView tvUploadIdCardPhotoRight;
    public final TextView tvUserNameLeft;
    public final TextView tvUserRoleRight;
    public final ConstraintLayout clExpirationDateLeft;
    public final TextView tvExpirationLabelLeft;
    public final TextView tvExpirationValueLeft;
    public final ConstraintLayout clExpirationDateRight;
    public final TextView tvExpirationLabelRight;
    public final TextView tvExpirationValueRight;
    public final ImageView ivSignatureRight;
    public final TextView tvMissingSignatureRight;
    /**
     * RecyclerView references are stored bare: bind sets no adapter or layout manager on them.
     */
    public final RecyclerView recycleFrontFields;
    public final ConstraintLayout clSignature;
    public final TextView tvSignatureLabel;
    public final ImageView ivSignature;
    public final ImageView ivEnlargedSignature;
    public final TextView tvMissingSignature;
    public final TextView tvCloseSignatureView;
    public final ConstraintLayout clHologramFooterTimerQrContainer;
    public final ConstraintLayout clHologramContainer;
    public final HologramImageView ivHologramAnimation;
    public final ConstraintLayout clQrCodeContainer;
    public final ImageView imgQrCode;
    public final ConstraintLayout clVerticalTextTimer;
    public final TextView tvDateForQrCode;
    public final TextView tvTimerForQrCode;
    public final ConstraintLayout clBarcodeContainer;
    public final ImageView imgBarcode;
    public final ConstraintLayout clFooterContainer;
    public final ImageView imgFooter;
    public final ImageView imgFooterQrCode;
    public final ConstraintLayout clFooterTimerContainer;
    public final TextView tvCurrentDate;
    public final TextView tvCurrentTimer;
    public final ConstraintLayout clBarcodeEnlargedView;
    public final ImageView ivEnlargedBarcodeProfile;
    public final TextView tvEnlargedProfileName;
    public final ImageView ivEnlargedQrCode;
    public final ImageView ivEnlargedBarcode;
    public final TextView tvShowBarcodeValue;
    public final TextView tvBarcodeValueToggle;
    public final ConstraintLayout clEnlargedTimerContainer;
    public final TextView tvEnlargedDate;
    public final TextView tvEnlargedTimer;
    /**
     * Unlike the other fields this is a nested binding, not a view. bind finds the countdown view
     * and wraps it with RelativeProgressBinding.bind.
     */
    public final RelativeProgressBinding countdown;
    public final TextView tvCloseBarcodeView;
    public final ConstraintLayout clCardFooter;
    public final ConstraintLayout clAdditionalCardDetails;
    public final TextView tvAdditionalDetails;
    public final ImageView imgArrowAdditional;
    public final ConstraintLayout clAdditional;
    public final RecyclerView recycleAdditionalInfo;
    /**
     * The last field and the last lookup in bind; its check is the final one before the
     * constructor runs.
     */
    public final RecyclerView recycleMediaFile;

    /**
     * Private, so bind is the only way to create an instance. Arguments are matched by position
     * only, and many share a type. Two TextViews swapped in bind's new call would still compile
     * and would silently put each view in the other's field.
     */
    private DetailBinding(
            FrameLayout root,
            NestedScrollView nestedScrollView,
            ConstraintLayout clCardContainer,
            FrameLayout cardImageFrame,
            ImageView cardImage,
            View backgroundOverlay,
            ConstraintLayout clCardContent,
            ImageView imgCircleLogo,
            ImageView imgRectangularLogo,
            TextView tvCardTitle,
            TextView tvCardStatus,
            ConstraintLayout clExpired,
            ImageView ivExpiredStatus,
            ConstraintLayout clActivate,
            TextView tvActivateMessage,
            TextView tvActivate,
            ImageView imgArrowActivate,
            ImageButton accessControlButton,
            FloatingActionButton fabMore,
            FloatingActionButton fabUnlock,
            ConstraintLayout clEnlargedViewContainer,
            ImageView ivEnlargedProfileView,
            ImageView ivEnlargedSignatureRight,
            HologramImageView ivEnlargedHologramAnimation,
            TextView tvCloseEnlargedView,
            ConstraintLayout clCardDetailsContainer,
            FrameLayout cardDetailsImageFrame,
            ImageView cardDetailsImage,
            View movableCircle,
            ConstraintLayout clCardBody,
            ConstraintLayout clProfileContainer,
            ConstraintLayout clCenterProfileCardBody,
            ImageView profileImage,
            TextView tvUploadIdCardPhoto,
            TextView tvUserName,
            TextView tvUserRole,
            TextView tvExpirationDate,
            ConstraintLayout clRightProfileCardBody,
            ImageView profileImageRight,
            TextView tvUploadIdCardPhotoRight,
            TextView tvUserNameLeft,
            TextView tvUserRoleRight,
            ConstraintLayout clExpirationDateLeft,
            TextView tvExpirationLabelLeft,
            TextView tvExpirationValueLeft,
            ConstraintLayout clExpirationDateRight,
            TextView tvExpirationLabelRight,
            TextView tvExpirationValueRight,
            ImageView ivSignatureRight,
            TextView tvMissingSignatureRight,
            RecyclerView recycleFrontFields,
            ConstraintLayout clSignature,
            TextView tvSignatureLabel,
            ImageView ivSignature,
            ImageView ivEnlargedSignature,
            TextView tvMissingSignature,
            TextView tvCloseSignatureView,
            ConstraintLayout clHologramFooterTimerQrContainer,
            ConstraintLayout clHologramContainer,
            HologramImageView ivHologramAnimation,
            ConstraintLayout clQrCodeContainer,
            ImageView imgQrCode,
            ConstraintLayout clVerticalTextTimer,
            TextView tvDateForQrCode,
            TextView tvTimerForQrCode,
            ConstraintLayout clBarcodeContainer,
            ImageView imgBarcode,
            ConstraintLayout clFooterContainer,
            ImageView imgFooter,
            ImageView imgFooterQrCode,
            ConstraintLayout clFooterTimerContainer,
            TextView tvCurrentDate,
            TextView tvCurrentTimer,
            ConstraintLayout clBarcodeEnlargedView,
            ImageView ivEnlargedBarcodeProfile,
            TextView tvEnlargedProfileName,
            ImageView ivEnlargedQrCode,
            ImageView ivEnlargedBarcode,
            TextView tvShowBarcodeValue,
            TextView tvBarcodeValueToggle,
            ConstraintLayout clEnlargedTimerContainer,
            TextView tvEnlargedDate,
            TextView tvEnlargedTimer,
            RelativeProgressBinding countdown,
            TextView tvCloseBarcodeView,
            ConstraintLayout clCardFooter,
            ConstraintLayout clAdditionalCardDetails,
            TextView tvAdditionalDetails,
            ImageView imgArrowAdditional,
            ConstraintLayout clAdditional,
            RecyclerView recycleAdditionalInfo,
            RecyclerView recycleMediaFile
    ) {
        // Plain assignments with no checks; the non-null guarantee comes entirely from bind.
        this.root = root;
        this.nestedScrollView = nestedScrollView;
        this.clCardContainer = clCardContainer;
        this.cardImageFrame = cardImageFrame;
        this.cardImage = cardImage;
        this.backgroundOverlay = backgroundOverlay;
        this.clCardContent = clCardContent;
        this.imgCircleLogo = imgCircleLogo;
        this.imgRectangularLogo = imgRectangularLogo;
        this.tvCardTitle = tvCardTitle;
        this.tvCardStatus = tvCardStatus;
        this.clExpired = clExpired;
        this.ivExpiredStatus = ivExpiredStatus;
        this.clActivate = clActivate;
        this.tvActivateMessage = tvActivateMessage;
        this.tvActivate = tvActivate;
        this.imgArrowActivate = imgArrowActivate;
        this.accessControlButton = accessControlButton;
        this.fabMore = fabMore;
        this.fabUnlock = fabUnlock;
        this.clEnlargedViewContainer = clEnlargedViewContainer;
        this.ivEnlargedProfileView = ivEnlargedProfileView;
        this.ivEnlargedSignatureRight = ivEnlargedSignatureRight;
        this.ivEnlargedHologramAnimation = ivEnlargedHologramAnimation;
        this.tvCloseEnlargedView = tvCloseEnlargedView;
        this.clCardDetailsContainer = clCardDetailsContainer;
        this.cardDetailsImageFrame = cardDetailsImageFrame;
        this.cardDetailsImage = cardDetailsImage;
        this.movableCircle = movableCircle;
        this.clCardBody = clCardBody;
        this.clProfileContainer = clProfileContainer;
        this.clCenterProfileCardBody = clCenterProfileCardBody;
        this.profileImage = profileImage;
        this.tvUploadIdCardPhoto = tvUploadIdCardPhoto;
        this.tvUserName = tvUserName;
        this.tvUserRole = tvUserRole;
        this.tvExpirationDate = tvExpirationDate;
        this.clRightProfileCardBody = clRightProfileCardBody;
        this.profileImageRight = profileImageRight;
        this.tvUploadIdCardPhotoRight = tvUploadIdCardPhotoRight;
        this.tvUserNameLeft = tvUserNameLeft;
        this.tvUserRoleRight = tvUserRoleRight;
        this.clExpirationDateLeft = clExpirationDateLeft;
        this.tvExpirationLabelLeft = tvExpirationLabelLeft;
        this.tvExpirationValueLeft = tvExpirationValueLeft;
        this.clExpirationDateRight = clExpirationDateRight;
        this.tvExpirationLabelRight = tvExpirationLabelRight;
        this.tvExpirationValueRight = tvExpirationValueRight;
        this.ivSignatureRight = ivSignatureRight;
        this.tvMissingSignatureRight = tvMissingSignatureRight;
        this.recycleFrontFields = recycleFrontFields;
        this.clSignature = clSignature;
        this.tvSignatureLabel = tvSignatureLabel;
        this.ivSignature = ivSignature;
        this.ivEnlargedSignature = ivEnlargedSignature;
        this.tvMissingSignature = tvMissingSignature;
        this.tvCloseSignatureView = tvCloseSignatureView;
        this.clHologramFooterTimerQrContainer = clHologramFooterTimerQrContainer;
        this.clHologramContainer = clHologramContainer;
        this.ivHologramAnimation = ivHologramAnimation;
        this.clQrCodeContainer = clQrCodeContainer;
        this.imgQrCode = imgQrCode;
        this.clVerticalTextTimer = clVerticalTextTimer;
        this.tvDateForQrCode = tvDateForQrCode;
        this.tvTimerForQrCode = tvTimerForQrCode;
        this.clBarcodeContainer = clBarcodeContainer;
        this.imgBarcode = imgBarcode;
        this.clFooterContainer = clFooterContainer;
        this.imgFooter = imgFooter;
        this.imgFooterQrCode = imgFooterQrCode;
        this.clFooterTimerContainer = clFooterTimerContainer;
        this.tvCurrentDate = tvCurrentDate;
        this.tvCurrentTimer = tvCurrentTimer;
        this.clBarcodeEnlargedView = clBarcodeEnlargedView;
        this.ivEnlargedBarcodeProfile = ivEnlargedBarcodeProfile;
        this.tvEnlargedProfileName = tvEnlargedProfileName;
        this.ivEnlargedQrCode = ivEnlargedQrCode;
        this.ivEnlargedBarcode = ivEnlargedBarcode;
        this.tvShowBarcodeValue = tvShowBarcodeValue;
        this.tvBarcodeValueToggle = tvBarcodeValueToggle;
        this.clEnlargedTimerContainer = clEnlargedTimerContainer;
        this.tvEnlargedDate = tvEnlargedDate;
        this.tvEnlargedTimer = tvEnlargedTimer;
        this.countdown = countdown;
        this.tvCloseBarcodeView = tvCloseBarcodeView;
        this.clCardFooter = clCardFooter;
        this.clAdditionalCardDetails = clAdditionalCardDetails;
        this.tvAdditionalDetails = tvAdditionalDetails;
        this.imgArrowAdditional = imgArrowAdditional;
        this.clAdditional = clAdditional;
        this.recycleAdditionalInfo = recycleAdditionalInfo;
        this.recycleMediaFile = recycleMediaFile;
    }

    /**
     * Returns the FrameLayout that bind received as rootView. After inflate, this is the newly
     * inflated layout, whether or not it was attached.
     */
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * With attachToParent true, a null parent reaches parent.addView and throws
     * NullPointerException. With false, parent may be null.
     */
    public static DetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                        boolean attachToParent) {
        // Passing parent with attach false lets the inflater give the root layout params of the
        // parent's type without adding it, so the addView below keeps those params.
        View root = inflater.inflate(ValueIds.detailLayout, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, and nothing here removes it if bind throws.
            parent.addView(root);
        }
        // The lookups all happen in bind; inflate only builds the layout and optionally attaches
        // it.
        return bind(root);
    }

    /**
     * Works on any root that already holds this layout, not only one from inflate. The root must
     * be a FrameLayout because of the cast in the final constructor call.
     */
    public static DetailBinding bind(View rootView) {
        // Declared outside the labeled block so that its last value survives the break and names
        // the view that was not found.
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            // Each step first records the id it is about to look up, so id always names the view
            // that just failed. Steps run in field order, so a layout that lacks several views
            // reports only the earliest. Example: if imgCircleLogo and tvCardTitle are both
            // absent, the seventh step leaves id at ResourceIds.imgCircleLogo, and only that name
            // appears in the message.
            id = ResourceIds.nestedScrollView;
            // findChildViewById looks for the id among the views under rootView. Its generic
            // result is cast to the declared local type, so a view of the wrong class throws
            // ClassCastException here instead of breaking out.
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView == null) {
                // The break leaves the whole labeled block, skipping every later lookup and the
                // constructor call, and control continues at the exception below.
                break missingId;
            }

            id = ResourceIds.clCardContainer;
            ConstraintLayout clCardContainer = ViewBindings.findChildViewById(rootView, id);
            if (clCardContainer == null) {
                break missingId;
            }

            id = ResourceIds.cardImageFrame;
            // FrameLayout is a base class of several containers, NestedScrollView among them, so
            // any of those under this id passes the cast.
            FrameLayout cardImageFrame = ViewBindings.findChildViewById(rootView, id);
            if (cardImageFrame == null) {
                break missingId;
            }

            id = ResourceIds.cardImage;
            ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
            if (cardImage == null) {
                break missingId;
            }

            id = ResourceIds.backgroundOverlay;
            // A plain View lookup, so this step can fail only by absence.
            View backgroundOverlay = ViewBindings.findChildViewById(rootView, id);
            if (backgroundOverlay == null) {
                break missingId;
            }

            id = ResourceIds.clCardContent;
            // ConstraintLayout lookups need that class or a subclass. A LinearLayout or
            // FrameLayout under this id would throw at the cast.
            ConstraintLayout clCardContent = ViewBindings.findChildViewById(rootView, id);
            if (clCardContent == null) {
                break missingId;
            }

            id = ResourceIds.imgCircleLogo;
            // ImageView lookups also accept subclasses such as ImageButton, so a tappable image
            // under this id still binds.
            ImageView imgCircleLogo = ViewBindings.findChildViewById(rootView, id);
            if (imgCircleLogo == null) {
                break missingId;
            }

            id = ResourceIds.imgRectangularLogo;
            ImageView imgRectangularLogo = ViewBindings.findChildViewById(rootView, id);
            if (imgRectangularLogo == null) {
                break missingId;
            }

            id = ResourceIds.tvCardTitle;
            // TextView is also the base of Button and EditText, so such widgets under a TextView
            // id pass the cast.
            TextView tvCardTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvCardTitle == null) {
                break missingId;
            }

            id = ResourceIds.tvCardStatus;
            TextView tvCardStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvCardStatus == null) {
                break missingId;
            }

            id = ResourceIds.clExpired;
            // Only the id is matched, not the position. The view may sit at any depth under the
            // root, and this binding does not require one view to be nested inside another.
            ConstraintLayout clExpired = ViewBindings.findChildViewById(rootView, id);
            if (clExpired == null) {
                break missingId;
            }

            id = ResourceIds.ivExpiredStatus;
            ImageView ivExpiredStatus = ViewBindings.findChildViewById(rootView, id);
            if (ivExpiredStatus == null) {
                break missingId;
            }

            id = ResourceIds.clActivate;
            // If two views under the root share this id, the search returns the first one it
            // reaches. The binding keeps no reference to the other.
            ConstraintLayout clActivate = ViewBindings.findChildViewById(rootView, id);
            if (clActivate == null) {
                break missingId;
            }

            id = ResourceIds.tvActivateMessage;
            TextView tvActivateMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvActivateMessage == null) {
                break missingId;
            }

            id = ResourceIds.tvActivate;
            TextView tvActivate = ViewBindings.findChildViewById(rootView, id);
            if (tvActivate == null) {
                break missingId;
            }

            id = ResourceIds.imgArrowActivate;
            ImageView imgArrowActivate = ViewBindings.findChildViewById(rootView, id);
            if (imgArrowActivate == null) {
                break missingId;
            }

            id = ResourceIds.accessControlButton;
            // ImageButton is itself an ImageView, but the reverse does not hold: a plain ImageView
            // under this id would fail this ImageButton local.
            ImageButton accessControlButton = ViewBindings.findChildViewById(rootView, id);
            if (accessControlButton == null) {
                break missingId;
            }

            id = ResourceIds.fabMore;
            FloatingActionButton fabMore = ViewBindings.findChildViewById(rootView, id);
            if (fabMore == null) {
                break missingId;
            }

            id = ResourceIds.fabUnlock;
            // Both floating buttons are required, so a layout without either one cannot be bound
            // by this class.
            FloatingActionButton fabUnlock = ViewBindings.findChildViewById(rootView, id);
            if (fabUnlock == null) {
                break missingId;
            }

            id = ResourceIds.clEnlargedViewContainer;
            ConstraintLayout clEnlargedViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (clEnlargedViewContainer == null) {
                break missingId;
            }

            id = ResourceIds.ivEnlargedProfileView;
            ImageView ivEnlargedProfileView = ViewBindings.findChildViewById(rootView, id);
            if (ivEnlargedProfileView == null) {
                break missingId;
            }

            id = ResourceIds.ivEnlargedSignatureRight;
            ImageView ivEnlargedSignatureRight = ViewBindings.findChildViewById(rootView, id);
            if (ivEnlargedSignatureRight == null) {
                break missingId;
            }

            id = ResourceIds.ivEnlargedHologramAnimation;
            // The view type comes from this local declaration, so the view under this id must be a
            // HologramImageView. A plain ImageView would fail the cast.
            HologramImageView ivEnlargedHologramAnimation = ViewBindings.findChildViewById(rootView, id);
            if (ivEnlargedHologramAnimation == null) {
                break missingId;
            }

            id = ResourceIds.tvCloseEnlargedView;
            TextView tvCloseEnlargedView = ViewBindings.findChildViewById(rootView, id);
            if (tvCloseEnlargedView == null) {
                break missingId;
            }

            id = ResourceIds.clCardDetailsContainer;
            ConstraintLayout clCardDetailsContainer = ViewBindings.findChildViewById(rootView, id);
            if (clCardDetailsContainer == null) {
                break missingId;
            }

            id = ResourceIds.cardDetailsImageFrame;
            FrameLayout cardDetailsImageFrame = ViewBindings.findChildViewById(rootView, id);
            if (cardDetailsImageFrame == null) {
                break missingId;
            }

            id = ResourceIds.cardDetailsImage;
            ImageView cardDetailsImage = ViewBindings.findChildViewById(rootView, id);
            if (cardDetailsImage == null) {
                break missingId;
            }

            id = ResourceIds.movableCircle;
            // Another plain View lookup; a widget of any class with this id passes.
            View movableCircle = ViewBindings.findChildViewById(rootView, id);
            if (movableCircle == null) {
                break missingId;
            }

            id = ResourceIds.clCardBody;
            ConstraintLayout clCardBody = ViewBindings.findChildViewById(rootView, id);
            if (clCardBody == null) {
                break missingId;
            }

            id = ResourceIds.clProfileContainer;
            ConstraintLayout clProfileContainer = ViewBindings.findChildViewById(rootView, id);
            if (clProfileContainer == null) {
                break missingId;
            }

            id = ResourceIds.clCenterProfileCardBody;
            // Nothing is stored in the binding until every step passes. On a break, the views
            // already found are simply dropped.
            ConstraintLayout clCenterProfileCardBody = ViewBindings.findChildViewById(rootView, id);
            if (clCenterProfileCardBody == null) {
                break missingId;
            }

            id = ResourceIds.profileImage;
            ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
            if (profileImage == null) {
                break missingId;
            }

            id = ResourceIds.tvUploadIdCardPhoto;
            TextView tvUploadIdCardPhoto = ViewBindings.findChildViewById(rootView, id);
            if (tvUploadIdCardPhoto == null) {
                break missingId;
            }

            id = ResourceIds.tvUserName;
            TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            id = ResourceIds.tvUserRole;
            TextView tvUserRole = ViewBindings.findChildViewById(rootView, id);
            if (tvUserRole == null) {
                break missingId;
            }

            id = ResourceIds.tvExpirationDate;
            TextView tvExpirationDate = ViewBindings.findChildViewById(rootView, id);
            if (tvExpirationDate == null) {
                break missingId;
            }

            id = ResourceIds.clRightProfileCardBody;
            // No view in this binding is optional, so a layout must carry both the centre and the
            // right profile bodies to bind.
            ConstraintLayout clRightProfileCardBody = ViewBindings.findChildViewById(rootView, id);
            if (clRightProfileCardBody == null) {
                break missingId;
            }

            id = ResourceIds.profileImageRight;
            ImageView profileImageRight = ViewBindings.findChildViewById(rootView, id);
            if (profileImageRight == null) {
                break missingId;
            }

            id = ResourceIds.tvUploadIdCardPhotoRight;
            TextView tvUploadIdCardPhotoRight = ViewBindings.findChildViewById(rootView, id);
            if (tvUploadIdCardPhotoRight == null) {
                break missingId;
            }

            id = ResourceIds.tvUserNameLeft;
            TextView tvUserNameLeft = ViewBindings.findChildViewById(rootView, id);
            if (tvUserNameLeft == null) {
                break missingId;
            }

            id = ResourceIds.tvUserRoleRight;
            TextView tvUserRoleRight = ViewBindings.findChildViewById(rootView, id);
            if (tvUserRoleRight == null) {
                break missingId;
            }

            id = ResourceIds.clExpirationDateLeft;
            // The locals are scoped to the labeled block, so the code after it cannot see them.
            // Only id escapes.
            ConstraintLayout clExpirationDateLeft = ViewBindings.findChildViewById(rootView, id);
            if (clExpirationDateLeft == null) {
                break missingId;
            }

            id = ResourceIds.tvExpirationLabelLeft;
            TextView tvExpirationLabelLeft = ViewBindings.findChildViewById(rootView, id);
            if (tvExpirationLabelLeft == null) {
                break missingId;
            }

            id = ResourceIds.tvExpirationValueLeft;
            TextView tvExpirationValueLeft = ViewBindings.findChildViewById(rootView, id);
            if (tvExpirationValueLeft == null) {
                break missingId;
            }

            id = ResourceIds.clExpirationDateRight;
            ConstraintLayout clExpirationDateRight = ViewBindings.findChildViewById(rootView, id);
            if (clExpirationDateRight == null) {
                break missingId;
            }

            id = ResourceIds.tvExpirationLabelRight;
            TextView tvExpirationLabelRight = ViewBindings.findChildViewById(rootView, id);
            if (tvExpirationLabelRight == null) {
                break missingId;
            }

            id = ResourceIds.tvExpirationValueRight;
            TextView tvExpirationValueRight = ViewBindings.findChildViewById(rootView, id);
            if (tvExpirationValueRight == null) {
                break missingId;
            }

            id = ResourceIds.ivSignatureRight;
            ImageView ivSignatureRight = ViewBindings.findChildViewById(rootView, id);
            if (ivSignatureRight == null) {
                break missingId;
            }

            id = ResourceIds.tvMissingSignatureRight;
            TextView tvMissingSignatureRight = ViewBindings.findChildViewById(rootView, id);
            if (tvMissingSignatureRight == null) {
                break missingId;
            }

            id = ResourceIds.recycleFrontFields;
            // RecyclerView lookups need the androidx RecyclerView class or a subclass.
            RecyclerView recycleFrontFields = ViewBindings.findChildViewById(rootView, id);
            if (recycleFrontFields == null) {
                break missingId;
            }

            id = ResourceIds.clSignature;
            ConstraintLayout clSignature = ViewBindings.findChildViewById(rootView, id);
            if (clSignature == null) {
                break missingId;
            }

            id = ResourceIds.tvSignatureLabel;
            TextView tvSignatureLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvSignatureLabel == null) {
                break missingId;
            }

            id = ResourceIds.ivSignature;
            ImageView ivSignature = ViewBindings.findChildViewById(rootView, id);
            if (ivSignature == null) {
                break missingId;
            }

            id = ResourceIds.ivEnlargedSignature;
            ImageView ivEnlargedSignature = ViewBindings.findChildViewById(rootView, id);
            if (ivEnlargedSignature == null) {
                break missingId;
            }

            id = ResourceIds.tvMissingSignature;
            TextView tvMissingSignature = ViewBindings.findChildViewById(rootView, id);
            if (tvMissingSignature == null) {
                break missingId;
            }

            id = ResourceIds.tvCloseSignatureView;
            TextView tvCloseSignatureView = ViewBindings.findChildViewById(rootView, id);
            if (tvCloseSignatureView == null) {
                break missingId;
            }

            id = ResourceIds.clHologramFooterTimerQrContainer;
            ConstraintLayout clHologramFooterTimerQrContainer = ViewBindings.findChildViewById(rootView, id);
            if (clHologramFooterTimerQrContainer == null) {
                break missingId;
            }

            id = ResourceIds.clHologramContainer;
            ConstraintLayout clHologramContainer = ViewBindings.findChildViewById(rootView, id);
            if (clHologramContainer == null) {
                break missingId;
            }

            id = ResourceIds.ivHologramAnimation;
            // The second HologramImageView lookup. As with the first, the local's type fixes the
            // class the layout must use.
            HologramImageView ivHologramAnimation = ViewBindings.findChildViewById(rootView, id);
            if (ivHologramAnimation == null) {
                break missingId;
            }

            id = ResourceIds.clQrCodeContainer;
            ConstraintLayout clQrCodeContainer = ViewBindings.findChildViewById(rootView, id);
            if (clQrCodeContainer == null) {
                break missingId;
            }

            id = ResourceIds.imgQrCode;
            ImageView imgQrCode = ViewBindings.findChildViewById(rootView, id);
            if (imgQrCode == null) {
                break missingId;
            }

            id = ResourceIds.clVerticalTextTimer;
            ConstraintLayout clVerticalTextTimer = ViewBindings.findChildViewById(rootView, id);
            if (clVerticalTextTimer == null) {
                break missingId;
            }

            id = ResourceIds.tvDateForQrCode;
            TextView tvDateForQrCode = ViewBindings.findChildViewById(rootView, id);
            if (tvDateForQrCode == null) {
                break missingId;
            }

            id = ResourceIds.tvTimerForQrCode;
            TextView tvTimerForQrCode = ViewBindings.findChildViewById(rootView, id);
            if (tvTimerForQrCode == null) {
                break missingId;
            }

            id = ResourceIds.clBarcodeContainer;
            ConstraintLayout clBarcodeContainer = ViewBindings.findChildViewById(rootView, id);
            if (clBarcodeContainer == null) {
                break missingId;
            }

            id = ResourceIds.imgBarcode;
            ImageView imgBarcode = ViewBindings.findChildViewById(rootView, id);
            if (imgBarcode == null) {
                break missingId;
            }

            id = ResourceIds.clFooterContainer;
            ConstraintLayout clFooterContainer = ViewBindings.findChildViewById(rootView, id);
            if (clFooterContainer == null) {
                break missingId;
            }

            id = ResourceIds.imgFooter;
            ImageView imgFooter = ViewBindings.findChildViewById(rootView, id);
            if (imgFooter == null) {
                break missingId;
            }

            id = ResourceIds.imgFooterQrCode;
            ImageView imgFooterQrCode = ViewBindings.findChildViewById(rootView, id);
            if (imgFooterQrCode == null) {
                break missingId;
            }

            id = ResourceIds.clFooterTimerContainer;
            ConstraintLayout clFooterTimerContainer = ViewBindings.findChildViewById(rootView, id);
            if (clFooterTimerContainer == null) {
                break missingId;
            }

            id = ResourceIds.tvCurrentDate;
            TextView tvCurrentDate = ViewBindings.findChildViewById(rootView, id);
            if (tvCurrentDate == null) {
                break missingId;
            }

            id = ResourceIds.tvCurrentTimer;
            TextView tvCurrentTimer = ViewBindings.findChildViewById(rootView, id);
            if (tvCurrentTimer == null) {
                break missingId;
            }

            id = ResourceIds.clBarcodeEnlargedView;
            ConstraintLayout clBarcodeEnlargedView = ViewBindings.findChildViewById(rootView, id);
            if (clBarcodeEnlargedView == null) {
                break missingId;
            }

            id = ResourceIds.ivEnlargedBarcodeProfile;
            ImageView ivEnlargedBarcodeProfile = ViewBindings.findChildViewById(rootView, id);
            if (ivEnlargedBarcodeProfile == null) {
                break missingId;
            }

            id = ResourceIds.tvEnlargedProfileName;
            TextView tvEnlargedProfileName = ViewBindings.findChildViewById(rootView, id);
            if (tvEnlargedProfileName == null) {
                break missingId;
            }

            id = ResourceIds.ivEnlargedQrCode;
            ImageView ivEnlargedQrCode = ViewBindings.findChildViewById(rootView, id);
            if (ivEnlargedQrCode == null) {
                break missingId;
            }

            id = ResourceIds.ivEnlargedBarcode;
            ImageView ivEnlargedBarcode = ViewBindings.findChildViewById(rootView, id);
            if (ivEnlargedBarcode == null) {
                break missingId;
            }

            id = ResourceIds.tvShowBarcodeValue;
            TextView tvShowBarcodeValue = ViewBindings.findChildViewById(rootView, id);
            if (tvShowBarcodeValue == null) {
                break missingId;
            }

            id = ResourceIds.tvBarcodeValueToggle;
            TextView tvBarcodeValueToggle = ViewBindings.findChildViewById(rootView, id);
            if (tvBarcodeValueToggle == null) {
                break missingId;
            }

            id = ResourceIds.clEnlargedTimerContainer;
            ConstraintLayout clEnlargedTimerContainer = ViewBindings.findChildViewById(rootView, id);
            if (clEnlargedTimerContainer == null) {
                break missingId;
            }

            id = ResourceIds.tvEnlargedDate;
            TextView tvEnlargedDate = ViewBindings.findChildViewById(rootView, id);
            if (tvEnlargedDate == null) {
                break missingId;
            }

            id = ResourceIds.tvEnlargedTimer;
            TextView tvEnlargedTimer = ViewBindings.findChildViewById(rootView, id);
            if (tvEnlargedTimer == null) {
                break missingId;
            }

            id = ResourceIds.countdown;
            // Looked up as a plain View because only the nested binding built from it is stored,
            // not the view itself.
            View countdownView = ViewBindings.findChildViewById(rootView, id);
            if (countdownView == null) {
                break missingId;
            }
            // This call sits inside the labeled block but outside any null check. Whatever
            // RelativeProgressBinding.bind throws goes straight to the caller of bind, without the
            // missing-view message below.
            RelativeProgressBinding countdown = RelativeProgressBinding.bind(countdownView);

            id = ResourceIds.tvCloseBarcodeView;
            // Lookups resume after the nested binding. A view absent from here on is reported only
            // once countdown's own binding has succeeded.
            TextView tvCloseBarcodeView = ViewBindings.findChildViewById(rootView, id);
            if (tvCloseBarcodeView == null) {
                break missingId;
            }

            id = ResourceIds.clCardFooter;
            ConstraintLayout clCardFooter = ViewBindings.findChildViewById(rootView, id);
            if (clCardFooter == null) {
                break missingId;
            }

            id = ResourceIds.clAdditionalCardDetails;
            ConstraintLayout clAdditionalCardDetails = ViewBindings.findChildViewById(rootView, id);
            if (clAdditionalCardDetails == null) {
                break missingId;
            }

            id = ResourceIds.tvAdditionalDetails;
            TextView tvAdditionalDetails = ViewBindings.findChildViewById(rootView, id);
            if (tvAdditionalDetails == null) {
                break missingId;
            }

            id = ResourceIds.imgArrowAdditional;
            ImageView imgArrowAdditional = ViewBindings.findChildViewById(rootView, id);
            if (imgArrowAdditional == null) {
                break missingId;
            }

            id = ResourceIds.clAdditional;
            ConstraintLayout clAdditional = ViewBindings.findChildViewById(rootView, id);
            if (clAdditional == null) {
                break missingId;
            }

            id = ResourceIds.recycleAdditionalInfo;
            RecyclerView recycleAdditionalInfo = ViewBindings.findChildViewById(rootView, id);
            if (recycleAdditionalInfo == null) {
                break missingId;
            }

            id = ResourceIds.recycleMediaFile;
            // The last lookup; reaching the return means every check above found its view.
            RecyclerView recycleMediaFile = ViewBindings.findChildViewById(rootView, id);
            if (recycleMediaFile == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only here, after all lookups. A root of another
            // class therefore has every view checked first and then fails with ClassCastException.
            // The argument list must follow the constructor's parameter order exactly.
            return new DetailBinding((FrameLayout) rootView,
                    nestedScrollView, clCardContainer, cardImageFrame, cardImage, backgroundOverlay,
                    clCardContent, imgCircleLogo, imgRectangularLogo, tvCardTitle, tvCardStatus, clExpired,
                    ivExpiredStatus, clActivate, tvActivateMessage, tvActivate, imgArrowActivate,
                    accessControlButton, fabMore, fabUnlock, clEnlargedViewContainer, ivEnlargedProfileView,
                    ivEnlargedSignatureRight, ivEnlargedHologramAnimation, tvCloseEnlargedView,
                    clCardDetailsContainer, cardDetailsImageFrame, cardDetailsImage, movableCircle,
                    clCardBody, clProfileContainer, clCenterProfileCardBody, profileImage,
                    tvUploadIdCardPhoto, tvUserName, tvUserRole, tvExpirationDate, clRightProfileCardBody,
                    profileImageRight, tvUploadIdCardPhotoRight, tvUserNameLeft, tvUserRoleRight,
                    clExpirationDateLeft, tvExpirationLabelLeft, tvExpirationValueLeft,
                    clExpirationDateRight, tvExpirationLabelRight, tvExpirationValueRight, ivSignatureRight,
                    tvMissingSignatureRight, recycleFrontFields, clSignature, tvSignatureLabel, ivSignature,
                    ivEnlargedSignature, tvMissingSignature, tvCloseSignatureView,
                    clHologramFooterTimerQrContainer, clHologramContainer, ivHologramAnimation,
                    clQrCodeContainer, imgQrCode, clVerticalTextTimer, tvDateForQrCode, tvTimerForQrCode,
                    clBarcodeContainer, imgBarcode, clFooterContainer, imgFooter, imgFooterQrCode,
                    clFooterTimerContainer, tvCurrentDate, tvCurrentTimer, clBarcodeEnlargedView,
                    ivEnlargedBarcodeProfile, tvEnlargedProfileName, ivEnlargedQrCode, ivEnlargedBarcode,
                    tvShowBarcodeValue, tvBarcodeValueToggle, clEnlargedTimerContainer, tvEnlargedDate,
                    tvEnlargedTimer, countdown, tvCloseBarcodeView, clCardFooter, clAdditionalCardDetails,
                    tvAdditionalDetails, imgArrowAdditional, clAdditional, recycleAdditionalInfo,
                    recycleMediaFile);
        }
        // Reached only through a break, with id still holding the resource of the first view not
        // found. getResourceName turns it into its full package:type/entry name; an id unknown to
        // the resources would throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is thrown as the failure signal, and its message joins the fixed
        // text with that resource name, so it names the view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
