/*
 * Binds the list screen layout. Its RelativeLayout root holds a coordinator, an included tabs
 * header, a swipe-to-refresh list, empty-state and content containers, and several text views.
 * inflate builds the tree from ValueIds.listScreenLayout2 and calls bind. bind checks fourteen ids
 * in order, wraps the header's view in a TabsLayoutBinding, and only then casts the root.
 * headerBinding, coordinatorLayout and tvAddAdditionalEmail are second names for header,
 * coordinator and footer.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

public final class ListScreenBinding2 {
    public final CoordinatorLayout coordinator;
    public final ProgressBar progress;
    public final View divider;
    public final RecyclerView list;
    public final LinearLayout emptyContainer;
    public final LinearLayout contentContainer;
    public final AppCompatImageView icon;
    public final SwipeRefreshLayout refresh;
    public final RobotoBoldTV title;
    public final RobotoRegularTV subtitle;
    public final RobotoRegularTV message;
    public final RobotoBoldTV heading;
    public final RobotoRegularTV footer;
    /**
     * Nested binding over the included header view; headerBinding holds the same object.
     */
    public final TabsLayoutBinding header;
    public final TabsLayoutBinding headerBinding;
    public final CoordinatorLayout coordinatorLayout;
    public final RobotoRegularTV tvAddAdditionalEmail;
    /**
     * The RelativeLayout returned by getRoot; every view field is a descendant of it.
     */
    private final RelativeLayout root;

    /**
     * Parameter order differs from field declaration order. bind passes arguments in lookup order,
     * so any reorder here must be mirrored at that call.
     */
    private ListScreenBinding2(RelativeLayout root, CoordinatorLayout coordinator, TabsLayoutBinding header,
                               AppCompatImageView icon, LinearLayout emptyContainer, LinearLayout contentContainer,
                               ProgressBar progress, RecyclerView list, SwipeRefreshLayout refresh,
                               RobotoBoldTV title, RobotoRegularTV subtitle, RobotoRegularTV message,
                               RobotoBoldTV heading, RobotoRegularTV footer, View divider) {
        this.root = root;
        this.coordinator = coordinator;
        this.header = header;
        this.icon = icon;
        this.emptyContainer = emptyContainer;
        this.contentContainer = contentContainer;
        this.progress = progress;
        this.list = list;
        this.refresh = refresh;
        this.title = title;
        this.subtitle = subtitle;
        this.message = message;
        this.heading = heading;
        this.footer = footer;
        this.divider = divider;
        // These three assignments copy references already stored above, so each aliased pair
        // always points at the same view.
        this.headerBinding = header;
        this.coordinatorLayout = coordinator;
        this.tvAddAdditionalEmail = footer;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static ListScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        // Detached inflation followed by an optional addView returns the layout's own root. parent
        // must not be null when attachToParent is true.
        View root = inflater.inflate(ValueIds.listScreenLayout2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListScreenBinding2 bind(View rootView) {
        int id;
        // Leaves the block with the id of the first missing view.
        missingId: {
            id = ResourceIds.coordinator;
            CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
            if (coordinator == null) {
                break missingId;
            }

            id = ResourceIds.header;
            // The include's root is fetched as a plain View, then passed to
            // TabsLayoutBinding.bind, which resolves the header's own children.
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // If this nested bind throws, the twelve later ids are never checked, and whatever it
            // throws reaches the caller unchanged, since nothing here catches it.
            TabsLayoutBinding binding_header = TabsLayoutBinding.bind(header);

            id = ResourceIds.icon;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIds.emptyContainer;
            LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
            if (emptyContainer == null) {
                break missingId;
            }

            id = ResourceIds.contentContainer;
            LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = ResourceIds.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = ResourceIds.list;
            // Uses the shared ResourceIds.list constant, the same id the included list and scroll
            // list bindings look up.
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIds.refresh;
            // refresh is looked up independently of list; the code does not check that one
            // contains the other.
            SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            id = ResourceIds.listTitle;
            RobotoBoldTV title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ResourceIds.listSubtitle;
            RobotoRegularTV subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ResourceIds.listMessage;
            RobotoRegularTV message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = ResourceIds.listHeading;
            RobotoBoldTV heading = ViewBindings.findChildViewById(rootView, id);
            if (heading == null) {
                break missingId;
            }

            id = ResourceIds.listFooter;
            RobotoRegularTV footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = ResourceIds.listDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The root cast comes last, so a wrong root type fails with ClassCastException only
            // once every child has been found.
            return new ListScreenBinding2((RelativeLayout) rootView, coordinator, binding_header, icon, emptyContainer, contentContainer, progress, list, refresh, title, subtitle, message, heading, footer, divider);
        }
        // Example: if every id through listFooter resolves but listDivider does not, control skips
        // the return, and the message names listDivider's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
