/*
 * Binds a tab layout rooted in a RelativeLayout, holding three tab buttons, a container, a
 * RecyclerView, an empty-state text and a close button. It offers only bind, so the caller must
 * supply a view that is already inflated. bind checks ids in order and throws on the first missing
 * one, and the constructor fills three alias fields from the views bind has found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.utilities.RobotoRippleTextView;
import com.utilities.fonts.RobotoRegularTV;

import app.resources2.ResourceIds;
import com.dorbedex.dorbedex.R;
import androidx.viewbinding.ViewBindings;

public final class TabsLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the root view itself, not a child lookup, and pickerContainer refers to the same
   * object.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RobotoRegularTV emptyText;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RobotoRippleTextView tabFirst;

  @NonNull
  public final RobotoRippleTextView tabSecond;

  @NonNull
  public final RobotoRippleTextView tabThird;

  @NonNull
  public final RobotoRippleTextView closeButton;

  /**
   * An alias of closeButton. In the same way, recyclerView is the same object as list, so each
   * pair always names one view.
   */
  @NonNull
  public final RobotoRippleTextView cancelButton;

  @NonNull
  public final RelativeLayout pickerContainer;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The three tab parameters and closeButton are all RobotoRippleTextView. Their order in bind's
   * call must match this signature, or tabs and the close button get swapped without a compile
   * error.
   */
  private TabsLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout container,
      @NonNull RobotoRegularTV emptyText, @NonNull RecyclerView list,
      @NonNull RobotoRippleTextView tabFirst, @NonNull RobotoRippleTextView tabSecond,
      @NonNull RobotoRippleTextView tabThird, @NonNull RobotoRippleTextView closeButton) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.container = container;
    this.emptyText = emptyText;
    this.list = list;
    this.tabFirst = tabFirst;
    this.tabSecond = tabSecond;
    this.tabThird = tabThird;
    this.closeButton = closeButton;
    this.cancelButton = closeButton;
    this.pickerContainer = contentLayout;
    this.recyclerView = list;
  }

  @NonNull
  public static TabsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; id then holds the view that was not found.
    int id;
    missingId: {
      id = ResourceIds.tabFirst;
      RobotoRippleTextView tabFirst = (RobotoRippleTextView) ViewBindings.findChildViewById(rootView, id);
      if (tabFirst == null) {
        break missingId;
      }

      id = ResourceIds.tabSecond;
      RobotoRippleTextView tabSecond = (RobotoRippleTextView) ViewBindings.findChildViewById(rootView, id);
      if (tabSecond == null) {
        break missingId;
      }

      id = ResourceIds.tabThird;
      RobotoRippleTextView tabThird = (RobotoRippleTextView) ViewBindings.findChildViewById(rootView, id);
      if (tabThird == null) {
        break missingId;
      }

      id = ResourceIds.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIds.list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast runs between lookups, so a root that is not a RelativeLayout throws
      // ClassCastException after the first five ids have been found. The root is also passed a
      // second time, as the root, in the constructor call.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = ResourceIds.emptyText;
      RobotoRegularTV emptyText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // This id comes from the app package's R class rather than ResourceIds, but failure handling
      // is the same, and getResourceName still resolves its name.
      id = R.id.closeButton;
      RobotoRippleTextView closeButton = (RobotoRippleTextView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Reached only when all seven child lookups succeed.
      return new TabsLayoutBinding((RelativeLayout) rootView, contentLayout, container, emptyText,
          list, tabFirst, tabSecond, tabThird, closeButton);
    }
    // For example, if only the empty-state text is missing, id is left at emptyText and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
