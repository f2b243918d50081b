/*
 * Wraps a RelativeLayout root that contains a required ProgressBar and a text view. bind looks
 * both up in order and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;

import com.utilities.fonts.RobotoRegularTV;

public final class RelativeProgressBinding {
    private final RelativeLayout rootView;

    public final ProgressBar progressBar;
    public final RobotoRegularTV regularText;

    private RelativeProgressBinding(
            RelativeLayout rootView,
            ProgressBar progressBar,
            RobotoRegularTV regularText
    ) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.regularText = regularText;
    }

    /**
     * MainScreenBinding calls this method on an included layout, so a failure here surfaces from
     * that class's bind naming an id inside this layout. The RelativeLayout cast runs only after
     * both lookups succeed.
     */
    public static RelativeProgressBinding bind(final View view) {
        int id = ResourceIds.AutocodeSeverity1;
        final ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar != null) {
            id = ResourceIds.CPTNonCritical;
            final RobotoRegularTV regularText = ViewBindings.findChildViewById(view, id);
            if (regularText != null) {
                return new RelativeProgressBinding((RelativeLayout) view, progressBar, regularText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
