/*
 * Binds a profile header layout rooted in a ConstraintLayout. Twelve children are looked up by id:
 * three images, three section layouts and six texts. Four more fields reuse those same objects
 * under other names. inflate creates the tree and calls bind, which validates the lookups in order
 * and throws on the first missing id, so all twelve looked-up fields are non-null once
 * constructed.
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

public final class ProfileHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView avatarImage;

  @NonNull
  public final AppCompatImageView badgeImage;

  @NonNull
  public final RobotoRegularTV bioText;

  @NonNull
  public final ConstraintLayout bottomSection;

  @NonNull
  public final RobotoBoldTV followersText;

  @NonNull
  public final RobotoRegularTV followingText;

  @NonNull
  public final ConstraintLayout middleSection;

  @NonNull
  public final RobotoBoldTV nameText;

  @NonNull
  public final RobotoRegularTV roleText;

  @NonNull
  public final AppCompatImageView statusImage;

  @NonNull
  public final RobotoBoldTV summaryText;

  @NonNull
  public final ConstraintLayout topSection;

  /**
   * linearAddCard has no lookup. The constructor sets it to the topSection object, so both names
   * refer to one ConstraintLayout. In the same way, linearCardInvitation is the middle section,
   * relativeScanQr the bottom section and subtitleText the bio text.
   */
  public final ConstraintLayout linearAddCard;

  /**
   * Not annotated, yet never null after construction, because it copies an argument that bind has
   * already checked.
   */
  public final ConstraintLayout linearCardInvitation;

  public final ConstraintLayout relativeScanQr;

  public final RobotoRegularTV subtitleText;

  /**
   * Many parameters share a type: three AppCompatImageView, three ConstraintLayout, three
   * RobotoBoldTV and three RobotoRegularTV. A positional swap compiles and silently binds the
   * wrong view, so bind's argument order must match this list, not its own lookup order.
   */
  private ProfileHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView avatarImage, @NonNull AppCompatImageView badgeImage,
      @NonNull RobotoRegularTV bioText, @NonNull ConstraintLayout bottomSection,
      @NonNull RobotoBoldTV followersText, @NonNull RobotoRegularTV followingText,
      @NonNull ConstraintLayout middleSection, @NonNull RobotoBoldTV nameText,
      @NonNull RobotoRegularTV roleText, @NonNull AppCompatImageView statusImage,
      @NonNull RobotoBoldTV summaryText, @NonNull ConstraintLayout topSection) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.badgeImage = badgeImage;
    this.bioText = bioText;
    this.bottomSection = bottomSection;
    this.followersText = followersText;
    this.followingText = followingText;
    this.middleSection = middleSection;
    this.nameText = nameText;
    this.roleText = roleText;
    this.statusImage = statusImage;
    this.summaryText = summaryText;
    this.topSection = topSection;
    // The aliases are assigned from the same arguments as the primary fields. Because all of them
    // are final, each pair keeps referring to the same object for the instance's lifetime.
    this.linearAddCard = topSection;
    this.linearCardInvitation = middleSection;
    this.relativeScanQr = bottomSection;
    this.subtitleText = bioText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the header itself; addView attaches it only when
    // attachToParent is true.
    View root = inflater.inflate(ValueIds.profileHeaderLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHeaderBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view; id then holds the view that was not found.
    int id;
    missingId: {
      // roleText is checked first, so a layout missing both the role text and the avatar reports
      // the role text's id.
      id = ResourceIds.roleText;
      RobotoRegularTV roleText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (roleText == null) {
        break missingId;
      }

      id = ResourceIds.avatarImage;
      AppCompatImageView avatarImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResourceIds.badgeImage;
      AppCompatImageView badgeImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ResourceIds.statusImage;
      AppCompatImageView statusImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = ResourceIds.topSection;
      ConstraintLayout topSection = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (topSection == null) {
        break missingId;
      }

      id = ResourceIds.middleSection;
      ConstraintLayout middleSection = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (middleSection == null) {
        break missingId;
      }

      id = ResourceIds.bottomSection;
      ConstraintLayout bottomSection = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

      id = ResourceIds.nameText;
      RobotoBoldTV nameText = (RobotoBoldTV) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.bioText;
      RobotoRegularTV bioText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (bioText == null) {
        break missingId;
      }

      id = ResourceIds.followersText;
      RobotoBoldTV followersText = (RobotoBoldTV) ViewBindings.findChildViewById(rootView, id);
      if (followersText == null) {
        break missingId;
      }

      id = ResourceIds.followingText;
      RobotoRegularTV followingText = (RobotoRegularTV) ViewBindings.findChildViewById(rootView, id);
      if (followingText == null) {
        break missingId;
      }

      id = ResourceIds.summaryText;
      RobotoBoldTV summaryText = (RobotoBoldTV) ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed. The root cast throws ClassCastException
      // unless the layout's top element is a ConstraintLayout.
      return new ProfileHeaderBinding((ConstraintLayout) rootView, avatarImage, badgeImage, bioText,
          bottomSection, followersText, followingText, middleSection, nameText, roleText,
          statusImage, summaryText, topSection);
    }
    // id holds whichever constant failed last. For example, a missing summary text means every
    // earlier lookup passed and the message names summaryText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
