/*
 * Binds a screen layout rooted in a ConstraintLayout, combining direct child lookups with a nested
 * binding. The view with id appBarInclude is passed to RecyclerScreenBinding.bind, so that
 * included layout is bound as part of this one. inflate builds the tree and calls bind, which
 * checks the ids in order, throws on the first absent one, and constructs an object whose four
 * extra fields alias views it has already bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.utilities.RobotoRippleTextView;
import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

public final class ScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RobotoBoldTV titleText;

  @NonNull
  public final RobotoRippleTextView loadingText;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * Holds a binding object rather than a view; the included layout's views are reached through it.
   */
  @NonNull
  public final RecyclerScreenBinding appBarInclude;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Not a looked-up child: bind passes the root itself here, so this field and getRoot return the
   * same object.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RobotoRegularTV subTitleText;

  @NonNull
  public final View bottomDivider;

  /**
   * An alias of loadingText. Likewise, deleteCardButton is titleText, tvStepName is subTitleText,
   * and confirmQuestionLayout is the same nested binding as appBarInclude.
   */
  public final RobotoRippleTextView actionButton;

  public final RobotoBoldTV deleteCardButton;

  public final RobotoRegularTV tvStepName;

  public final RecyclerScreenBinding confirmQuestionLayout;

  /**
   * rootView and rootLayout both receive the cast root from bind.
   */
  private ScreenBinding(@NonNull ConstraintLayout rootView, @NonNull RobotoBoldTV titleText,
      @NonNull RobotoRippleTextView loadingText, @NonNull ConstraintLayout mainLayout,
      @NonNull RecyclerScreenBinding appBarInclude, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull NestedScrollView scrollView, @NonNull ConstraintLayout rootLayout,
      @NonNull RobotoRegularTV subTitleText, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.loadingText = loadingText;
    this.mainLayout = mainLayout;
    this.appBarInclude = appBarInclude;
    this.coordinatorLayout = coordinatorLayout;
    this.scrollView = scrollView;
    this.rootLayout = rootLayout;
    this.subTitleText = subTitleText;
    this.bottomDivider = bottomDivider;
    this.actionButton = loadingText;
    this.deleteCardButton = titleText;
    this.tvStepName = subTitleText;
    this.confirmQuestionLayout = appBarInclude;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the screen's ConstraintLayout; the
    // addView call attaches it when asked.
    View root = inflater.inflate(ValueIds.screenLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; id then holds the view that was not found.
    int id;
    missingId: {
      id = ResourceIds.titleText;
      RobotoBoldTV titleText = (RobotoBoldTV) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.loadingText;
      RobotoRippleTextView loadingText = (RobotoRippleTextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      // The contentLayout id is stored in the mainLayout field.
      ConstraintLayout mainLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = ResourceIds.appBarInclude;
      // The included layout is fetched as a plain View and then bound separately on the next line.
      View appBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (appBarInclude == null) {
        break missingId;
      }
      // Anything thrown by RecyclerScreenBinding.bind leaves this method at once, before
      // coordinatorLayout and the later ids are checked.
      RecyclerScreenBinding appBarIncludeBinding = RecyclerScreenBinding.bind(appBarInclude);

      id = ResourceIds.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = ResourceIds.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root cast sits in the middle of the sequence, so a root that is not a ConstraintLayout
      // throws ClassCastException only after the earlier lookups have succeeded.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = ResourceIds.subTitleText;
      RobotoRegularTV subTitleText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (subTitleText == null) {
        break missingId;
      }

      id = ResourceIds.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The same rootLayout object is passed twice, once as the root and once as the rootLayout
      // field.
      return new ScreenBinding(rootLayout, titleText, loadingText, mainLayout,
          appBarIncludeBinding, coordinatorLayout, scrollView, rootLayout, subTitleText,
          bottomDivider);
    }
    // For example, if only bottomDivider is missing, id is left at bottomDivider and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
