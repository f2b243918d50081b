/*
 * Wraps an inflated layout whose root is a FrameLayout holding one required ProgressBar, and gives
 * typed access to both. The inflate overloads inflate the layout and hand the result to bind. bind
 * looks the ProgressBar up by its resource id and throws a NullPointerException naming that id
 * when it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBindings;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;

public final class FrameProgressBinding {
    private final FrameLayout rootView;

    public final ProgressBar progressBar;

    private FrameProgressBinding(
            FrameLayout rootView,
            ProgressBar progressBar
    ) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    /**
     * The cast to FrameLayout runs only after the child lookup succeeds, so a root of another type
     * raises ClassCastException rather than the missing-view message.
     */
    public static FrameProgressBinding bind(final View view) {
        int id = ResourceIds.AutocodeSeverity2;
        final ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        return new FrameProgressBinding((FrameLayout) view, progressBar);
    }

    public static FrameProgressBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FrameProgressBinding inflate(final LayoutInflater layoutInflater, final ViewGroup parent, final boolean attachToParent) {
        final View view = layoutInflater.inflate(ValueIds.frame_progress, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }
}
