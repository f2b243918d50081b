/*
 * Binds a list item layout rooted in a ConstraintLayout and gives final fields for eight children:
 * an inner layout, an icon, two plain View lines and four texts. It looks up the same row ids as
 * DetailRowBinding and adds iconImage. inflate creates the tree and calls bind, which checks each
 * id in turn and throws on the first missing one, so a constructed instance holds only found
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RobotoRegularTV labelText;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final View separator;

  @NonNull
  public final RobotoRegularTV subLabelText;

  @NonNull
  public final RobotoBoldTV titleText;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final RobotoRegularTV valueText;

  @NonNull
  public final View divider;

  /**
   * The constructor takes labelText, subLabelText and valueText in that order, while bind finds
   * them as label, value and sub. All three are RobotoRegularTV, so the call in bind must follow
   * this signature or the texts end up in the wrong fields without any compile error.
   */
  private ListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layout,
      @NonNull AppCompatImageView iconImage, @NonNull View divider, @NonNull View separator,
      @NonNull RobotoRegularTV labelText, @NonNull RobotoRegularTV subLabelText,
      @NonNull RobotoRegularTV valueText, @NonNull RobotoBoldTV titleText) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.layout = layout;
    this.separator = separator;
    this.subLabelText = subLabelText;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.valueText = valueText;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root stays the item view; attaching, when requested, is
    // done by the addView call.
    View root = inflater.inflate(ValueIds.listItemLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated view whose root is a ConstraintLayout containing all eight ids. Each
   * found view is cast to its declared type.
   */
  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; id then holds the view that was not found.
    int id;
    missingId: {
      id = ResourceIds.rowLayout;
      ConstraintLayout layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ResourceIds.iconImage;
      AppCompatImageView iconImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.rowDivider;
      // Fetched as plain View, so no cast can fail for divider or separator.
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

      id = ResourceIds.rowSubText;
      // The rowSubText id is stored as subLabelText here, whereas DetailRowBinding stores the same
      // id as subValueText.
      RobotoRegularTV subLabelText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (subLabelText == null) {
        break missingId;
      }

      id = ResourceIds.rowTitleText;
      RobotoBoldTV titleText = (RobotoBoldTV) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Built only after all eight lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new ListItemBinding((ConstraintLayout) rootView, layout, iconImage, divider, separator,
          labelText, subLabelText, valueText, titleText);
    }
    // For example, if the icon is missing, the first two lookups leave id at iconImage, and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
