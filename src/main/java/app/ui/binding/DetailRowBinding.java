/*
 * Binds a detail-row layout rooted in a ConstraintLayout. Seven children are looked up once and
 * exposed as final fields: a nested layout, two plain View lines, three regular-font texts and a
 * bold title. inflate creates the tree and calls bind. bind checks the children in a fixed order,
 * throws on the first absent id, and builds the object only after every lookup succeeds, so an
 * instance never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

public final class DetailRowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final RobotoRegularTV labelText;

  @NonNull
  public final View separator;

  @NonNull
  public final RobotoRegularTV subValueText;

  @NonNull
  public final RobotoBoldTV titleText;

  @NonNull
  public final RobotoRegularTV valueText;

  /**
   * labelText, valueText and subValueText share the type RobotoRegularTV, and divider and
   * separator are both View. Swapping their positions here or in bind still compiles but binds the
   * wrong views, so the argument order in bind must match this signature exactly.
   */
  private DetailRowBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layout,
      @NonNull View divider, @NonNull View separator, @NonNull RobotoRegularTV labelText,
      @NonNull RobotoRegularTV valueText, @NonNull RobotoRegularTV subValueText,
      @NonNull RobotoBoldTV titleText) {
    this.rootView = rootView;
    this.divider = divider;
    this.layout = layout;
    this.labelText = labelText;
    this.separator = separator;
    this.subValueText = subValueText;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the row itself; the addView below
    // attaches it only when asked.
    View root = inflater.inflate(ValueIds.detailRowLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can be called directly on a view inflated elsewhere, as long as its root is a ConstraintLayout
   * that contains all seven ids.
   */
  @NonNull
  public static DetailRowBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; id then holds the view that was not found.
    int id;
    missingId: {
      id = ResourceIds.rowLayout;
      ConstraintLayout layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ResourceIds.rowDivider;
      // divider and separator are fetched as plain View with no cast, so a view of any type that
      // carries these ids is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.rowSeparator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = ResourceIds.rowLabelText;
      RobotoRegularTV labelText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.rowValueText;
      RobotoRegularTV valueText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // ListItemBinding looks up the same row ids, so a change to any of these constants affects
      // both bindings.
      id = ResourceIds.rowSubText;
      RobotoRegularTV subValueText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (subValueText == null) {
        break missingId;
      }

      id = ResourceIds.rowTitleText;
      RobotoBoldTV titleText = (RobotoBoldTV) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
      return new DetailRowBinding((ConstraintLayout) rootView, layout, divider, separator, labelText,
          valueText, subValueText, titleText);
    }
    // On this path id still holds the constant whose lookup failed. For example, if the value text
    // is absent, id is rowValueText and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
