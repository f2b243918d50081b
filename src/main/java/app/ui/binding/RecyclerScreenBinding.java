/*
 * Binds a ConstraintLayout-rooted view tree that holds two RecyclerViews, several layout
 * containers, two images and a set of bold and regular text views, and exposes them as final
 * fields. bind performs eighteen lookups by resource id in a fixed order and constructs the
 * binding only if every one finds its view; otherwise it throws a NullPointerException naming the
 * first missing id. The constructor stores each of fifteen views under two field names, so each
 * such pair points to one view object. The root itself is stored both as rootView and as
 * contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class RecyclerScreenBinding {
    /**
     * Same object as contentLayout; bind passes the root for both.
     */
    private final ConstraintLayout rootView;

    public final ConstraintLayout headerLayout;
    public final ConstraintLayout bodyLayout;
    public final ConstraintLayout footerLayout;
    public final ConstraintLayout emptyLayout;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final RelativeLayout panelLayout;
    /**
     * Not looked up by id: it is the root view itself.
     */
    public final ConstraintLayout contentLayout;
    public final LinearLayout listContainer;
    public final RecyclerView firstList;
    public final RecyclerView secondList;
    public final RobotoBoldTV boldTitle;
    public final RobotoRegularTV regularTitle;
    public final RobotoBoldTV boldSubtitle;
    public final RobotoBoldTV boldCaption;
    public final RobotoRegularTV regularCaption;
    public final RobotoBoldTV boldFooter;
    public final RobotoRegularTV regularFooter;
    public final RobotoBoldTV boldLabel;
    /**
     * Fields from here down are second names for views already held above. Each is assigned in the
     * constructor from the same argument as its counterpart, so changes made through either
     * reference act on the same view.
     */
    public final ConstraintLayout clInstitution;
    public final ConstraintLayout clExpiration;
    public final ConstraintLayout clProfileImage;
    public final ConstraintLayout clMedia;
    public final RelativeLayout clSignature;
    public final ImageView ivProfileImage;
    public final ImageView ivSignature;
    public final RecyclerView rvMedia;
    public final RecyclerView rvFields;
    public final RobotoBoldTV tvTemplateName;
    public final RobotoBoldTV tvInstituteName;
    public final RobotoRegularTV tvOrganisationLabel;
    public final RobotoBoldTV tvOrganisation;
    public final RobotoRegularTV tvExpirationLabel;
    public final RobotoBoldTV tvExpiration;

    /**
     * Takes twenty views, of which rootView and contentLayout receive the same object from bind,
     * and fills the fifteen alias fields from these same arguments. Most parameters share a type
     * with a neighbour (ConstraintLayout, ImageView, RecyclerView, RobotoBoldTV), so the argument
     * order in bind must match exactly. A swap compiles but binds the wrong view.
     */
    private RecyclerScreenBinding(
            ConstraintLayout rootView,
            ConstraintLayout headerLayout,
            ConstraintLayout bodyLayout,
            ConstraintLayout footerLayout,
            ConstraintLayout emptyLayout,
            ImageView firstIcon,
            ImageView secondIcon,
            RelativeLayout panelLayout,
            ConstraintLayout contentLayout,
            LinearLayout listContainer,
            RecyclerView firstList,
            RecyclerView secondList,
            RobotoBoldTV boldTitle,
            RobotoRegularTV regularTitle,
            RobotoBoldTV boldSubtitle,
            RobotoBoldTV boldCaption,
            RobotoRegularTV regularCaption,
            RobotoBoldTV boldFooter,
            RobotoRegularTV regularFooter,
            RobotoBoldTV boldLabel
    ) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.emptyLayout = emptyLayout;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.panelLayout = panelLayout;
        this.contentLayout = contentLayout;
        this.listContainer = listContainer;
        this.firstList = firstList;
        this.secondList = secondList;
        this.boldTitle = boldTitle;
        this.regularTitle = regularTitle;
        this.boldSubtitle = boldSubtitle;
        this.boldCaption = boldCaption;
        this.regularCaption = regularCaption;
        this.boldFooter = boldFooter;
        this.regularFooter = regularFooter;
        this.boldLabel = boldLabel;
        // Alias mapping does not follow the order of the primary fields. For example,
        // tvInstituteName refers to the view passed as boldSubtitle and tvOrganisationLabel to the
        // one passed as regularTitle, so check each right-hand side before changing one.
        this.clInstitution = headerLayout;
        this.clExpiration = bodyLayout;
        this.clProfileImage = footerLayout;
        this.clMedia = emptyLayout;
        this.clSignature = panelLayout;
        this.ivProfileImage = firstIcon;
        this.ivSignature = secondIcon;
        this.rvMedia = firstList;
        this.rvFields = secondList;
        this.tvTemplateName = boldTitle;
        this.tvInstituteName = boldSubtitle;
        this.tvOrganisationLabel = regularTitle;
        this.tvOrganisation = boldCaption;
        this.tvExpirationLabel = regularCaption;
        this.tvExpiration = boldFooter;
    }

    /**
     * Uses the same early-exit chain as the other bindings, with id updated before every lookup.
     * If the first seven views are found and listContainer is not, the exception names LayoutMain.
     * A missing view therefore produces a NullPointerException from this method rather than a null
     * field.
     */
    public static RecyclerScreenBinding bind(final View view) {
        int id = ResourceIds.DragonBarDestinationDisplay;
        final ConstraintLayout headerLayout = ViewBindings.findChildViewById(view, id);
        if (headerLayout != null) {
            id = ResourceIds.DragonBarDistance;
            final ConstraintLayout bodyLayout = ViewBindings.findChildViewById(view, id);
            if (bodyLayout != null) {
                id = ResourceIds.DragonBarNoDestination;
                final ConstraintLayout footerLayout = ViewBindings.findChildViewById(view, id);
                if (footerLayout != null) {
                    id = ResourceIds.CheckVendor;
                    final ConstraintLayout emptyLayout = ViewBindings.findChildViewById(view, id);
                    if (emptyLayout != null) {
                        id = ResourceIds.SizeLimit;
                        final ImageView firstIcon = ViewBindings.findChildViewById(view, id);
                        if (firstIcon != null) {
                            id = ResourceIds.Touch;
                            final ImageView secondIcon = ViewBindings.findChildViewById(view, id);
                            if (secondIcon != null) {
                                id = ResourceIds.DragonBarSwipeControl;
                                final RelativeLayout panelLayout = ViewBindings.findChildViewById(view, id);
                                if (panelLayout != null) {
                                    // The root view itself is also exposed as contentLayout
                                    final ConstraintLayout rootLayout = (ConstraintLayout) view;
                                    // The root cast above runs in the middle of the chain. A root
                                    // that is not a ConstraintLayout has already raised
                                    // ClassCastException by here, after seven successful lookups
                                    // and before any later view is checked.
                                    id = ResourceIds.LayoutMain;
                                    final LinearLayout listContainer = ViewBindings.findChildViewById(view, id);
                                    if (listContainer != null) {
                                        id = ResourceIds.Label60Items;
                                        // Both RecyclerViews are only located here; this binding
                                        // sets no adapter or layout manager on them.
                                        final RecyclerView firstList = ViewBindings.findChildViewById(view, id);
                                        if (firstList != null) {
                                            id = ResourceIds.Label64Items;
                                            final RecyclerView secondList = ViewBindings.findChildViewById(view, id);
                                            if (secondList != null) {
                                                id = ResourceIds.StillState;
                                                final RobotoBoldTV boldTitle = ViewBindings.findChildViewById(view, id);
                                                if (boldTitle != null) {
                                                    id = ResourceIds.RegularTitle;
                                                    final RobotoRegularTV regularTitle = ViewBindings.findChildViewById(view, id);
                                                    if (regularTitle != null) {
                                                        id = ResourceIds.TBBNoBrakeControl;
                                                        final RobotoBoldTV boldSubtitle = ViewBindings.findChildViewById(view, id);
                                                        if (boldSubtitle != null) {
                                                            id = ResourceIds.TBBStartCondition;
                                                            final RobotoBoldTV boldCaption = ViewBindings.findChildViewById(view, id);
                                                            if (boldCaption != null) {
                                                                id = ResourceIds.TBBEndLane;
                                                                final RobotoRegularTV regularCaption = ViewBindings.findChildViewById(view, id);
                                                                if (regularCaption != null) {
                                                                    id = ResourceIds.CPTHasHeartRate;
                                                                    final RobotoBoldTV boldFooter = ViewBindings.findChildViewById(view, id);
                                                                    if (boldFooter != null) {
                                                                        id = ResourceIds.TBAlertsViewMore;
                                                                        final RobotoRegularTV regularFooter = ViewBindings.findChildViewById(view, id);
                                                                        if (regularFooter != null) {
                                                                            id = ResourceIds.MVTagScreenshot;
                                                                            final RobotoBoldTV boldLabel = ViewBindings.findChildViewById(view, id);
                                                                            if (boldLabel != null) {
                                                                                // rootLayout is passed twice, as rootView and as
                                                                                // contentLayout, so both fields hold the root.
                                                                                return new RecyclerScreenBinding(
                                                                                        rootLayout,
                                                                                        headerLayout,
                                                                                        bodyLayout,
                                                                                        footerLayout,
                                                                                        emptyLayout,
                                                                                        firstIcon,
                                                                                        secondIcon,
                                                                                        panelLayout,
                                                                                        rootLayout,
                                                                                        listContainer,
                                                                                        firstList,
                                                                                        secondList,
                                                                                        boldTitle,
                                                                                        regularTitle,
                                                                                        boldSubtitle,
                                                                                        boldCaption,
                                                                                        regularCaption,
                                                                                        boldFooter,
                                                                                        regularFooter,
                                                                                        boldLabel
                                                                                );
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. id still holds the failed resource, and
        // getResourceName resolves it to a name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
