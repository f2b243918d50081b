/*
 * Binds a grid item layout rooted in a RelativeLayout and exposes fourteen looked-up children:
 * three images, four action icons, two RelativeLayouts, two LinearLayout rows and three texts. One
 * more field aliases one of them. inflate produces the tree and hands it to bind. bind checks the
 * ids in a fixed sequence and either returns a fully populated instance or throws an exception
 * that names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.resources2.ResourceIds;
import app.resources2.ValueIds;
import androidx.viewbinding.ViewBindings;

public final class GridItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout extendedLayout;

  @NonNull
  public final ImageView iconCopy;

  @NonNull
  public final ImageView iconMore;

  @NonNull
  public final ImageView iconOpen;

  @NonNull
  public final ImageView iconShare;

  @NonNull
  public final AppCompatImageView imageOne;

  @NonNull
  public final AppCompatImageView imageThree;

  @NonNull
  public final AppCompatImageView imageTwo;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  /**
   * iconThree has no lookup of its own. The constructor points it at the same ImageView as
   * iconOpen, so a change made through either field affects one view.
   */
  @NonNull
  public final ImageView iconThree;

  /**
   * Several parameters share a type: three AppCompatImageView, four ImageView, two RelativeLayout,
   * three TextView and two LinearLayout. A positional swap compiles but binds the wrong view. Note
   * also that imageThree comes before imageTwo here, and bind's call must follow this order, not
   * the lookup order.
   */
  private GridItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout extendedLayout, @NonNull ImageView iconCopy,
      @NonNull ImageView iconMore, @NonNull ImageView iconOpen, @NonNull ImageView iconShare,
      @NonNull AppCompatImageView imageOne, @NonNull AppCompatImageView imageThree,
      @NonNull AppCompatImageView imageTwo, @NonNull RelativeLayout mainLayout,
      @NonNull TextView textOne, @NonNull TextView textTwo,
      @NonNull TextView textThree, @NonNull LinearLayout rowOne,
      @NonNull LinearLayout rowTwo) {
    this.rootView = rootView;
    this.extendedLayout = extendedLayout;
    this.iconCopy = iconCopy;
    this.iconMore = iconMore;
    this.iconOpen = iconOpen;
    this.iconShare = iconShare;
    this.imageOne = imageOne;
    this.imageThree = imageThree;
    this.imageTwo = imageTwo;
    this.mainLayout = mainLayout;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.iconThree = iconOpen;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the item's own RelativeLayout; parent is used only
    // for layout parameters unless attachToParent asks for addView.
    View root = inflater.inflate(ValueIds.gridItemLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order decides which id is reported when several are missing: the images first, then
   * the two layouts, the icons, the rows and finally the texts.
   */
  @NonNull
  public static GridItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; id then holds the view that was not found.
    int id;
    missingId: {
      id = ResourceIds.imageOne;
      // findChildViewById returns null when rootView is not a ViewGroup. Otherwise it searches
      // each child's subtree, so the root's own id never matches. If a found view has another
      // type, the cast throws ClassCastException.
      AppCompatImageView imageOne = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = ResourceIds.imageTwo;
      AppCompatImageView imageTwo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = ResourceIds.imageThree;
      AppCompatImageView imageThree = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      id = ResourceIds.mainLayout;
      RelativeLayout mainLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = ResourceIds.extendedLayout;
      RelativeLayout extendedLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (extendedLayout == null) {
        break missingId;
      }

      id = ResourceIds.iconCopy;
      ImageView iconCopy = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconCopy == null) {
        break missingId;
      }

      id = ResourceIds.iconMore;
      ImageView iconMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconMore == null) {
        break missingId;
      }

      id = ResourceIds.iconOpen;
      ImageView iconOpen = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconOpen == null) {
        break missingId;
      }

      id = ResourceIds.iconShare;
      ImageView iconShare = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconShare == null) {
        break missingId;
      }

      id = ResourceIds.rowOne;
      LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = ResourceIds.rowTwo;
      LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = ResourceIds.textOne;
      TextView textOne = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = ResourceIds.textTwo;
      TextView textTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = ResourceIds.textThree;
      TextView textThree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed. The root cast requires a RelativeLayout.
      return new GridItemBinding((RelativeLayout) rootView, extendedLayout, iconCopy, iconMore,
          iconOpen, iconShare, imageOne, imageThree, imageTwo, mainLayout, textOne, textTwo,
          textThree, rowOne, rowTwo);
    }
    // For example, if only iconShare is absent, every earlier lookup succeeds, id is left at
    // iconShare, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
