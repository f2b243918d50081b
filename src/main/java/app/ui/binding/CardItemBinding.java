/*
 * Holds typed references to the three children of a card layout whose root is a CardView, so
 * callers do not repeat view lookups. inflate builds the view tree from the layout resource and
 * passes its root to bind. bind resolves each child by id, throws on the first one it cannot find,
 * and only then calls the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.utilities.fonts.RobotoBoldTV;
import com.utilities.fonts.RobotoRegularTV;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RobotoBoldTV titleText;

  @NonNull
  public final RobotoRegularTV descriptionText;

  @NonNull
  public final AppCompatImageView iconImage;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only views it has already
   * found.
   */
  private CardItemBinding(@NonNull CardView rootView, @NonNull AppCompatImageView iconImage,
      @NonNull RobotoBoldTV titleText, @NonNull RobotoRegularTV descriptionText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.iconImage = iconImage;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching was asked for, so parent only
    // supplies layout parameters. The explicit addView below does the attaching, which keeps root
    // as the inflated CardView instead of the parent that an attaching inflate would return.
    View root = inflater.inflate(ValueIds.cardItemLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; id then holds the view that was not found.
    int id;
    missingId: {
      id = ResourceIds.iconImage;
      AppCompatImageView iconImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.cardTitleText;
      RobotoBoldTV titleText = (RobotoBoldTV) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.cardDescriptionText;
      RobotoRegularTV descriptionText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a CardView; any other root type throws
      // ClassCastException here.
      return new CardItemBinding((CardView) rootView, iconImage, titleText, descriptionText);
    }
    // getResourceName turns the numeric id into its resource name for the message, so a missing
    // title view is reported by the name of cardTitleText rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
