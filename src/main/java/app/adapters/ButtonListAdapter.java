/*
 * Binds a list of strings to RecyclerView rows and reports taps to a ButtonListListener. Each row
 * shows its string as a title with a button role. The first and last rows also show an icon, and
 * the first row gets a bracketed label appended. An item equal to "LAST_LIST_ITEM" is shown only
 * as its footer. Tapping a row's container toggles the subtitle on middle rows and then calls
 * onItemRemoved; tapping the subtitle calls onItemSelected with the row's string.
 */
package app.adapters;

import app.resources2.ResourceIds;
import app.resources2.StringIds2;
import app.resources2.ValueIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbedex.dorbedex.Id123Application;
import com.utilities.AccessibilityRolesEnum;
import com.utilities.Utils;
import com.utilities.UtilsNew;

import java.util.List;

public class ButtonListAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied, so the caller's changes show at the next count or bind.
     * Elements are cast to CharSequence and String, so each must be a String or null.
     */
    private final List items;
    private final LayoutInflater inflater;
    private final ButtonListListener listener;

    public interface ButtonListListener {
        void onItemSelected(int i, String str);

        /**
         * Called after every container tap, first and last rows included, once the subtitle state
         * has been set.
         */
        void onItemRemoved(int i);
    }

    class ButtonViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final TextView footerView;
        private final ImageView iconView;
        private final TextView subtitleView;
        private final TextView titleView;
        private final TextView extraView;

        ButtonViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ResourceIds.itemTitle);
            this.iconView = view.findViewById(ResourceIds.itemIcon);
            this.container = view.findViewById(ResourceIds.itemContainer);
            this.subtitleView = view.findViewById(ResourceIds.itemSubtitle);
            this.extraView = view.findViewById(ResourceIds.itemExtra);
            this.footerView = view.findViewById(ResourceIds.itemFooter);
        }
    }

    public ButtonListAdapter(Context context, List list, ButtonListListener buttonListListener) {
        this.items = list;
        this.inflater = LayoutInflater.from(context);
        this.listener = buttonListListener;
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return new ButtonViewHolder(this.inflater.inflate(ValueIds.buttonListItem, viewGroup, false));
    }

    public void bindButton(ButtonViewHolder buttonViewHolder, int i) {
        // Holders are recycled, so a subtitle toggled open at another position is hidden again on
        // each bind.
        buttonViewHolder.subtitleView.setVisibility(View.GONE);
        // With five items, positions 0 and 4 show the icon and positions 1 to 3 hide it.
        if (i == 0 || i == this.items.size() - 1) {
            buttonViewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            buttonViewHolder.iconView.setVisibility(View.GONE);
        }
        // A null item skips the rest, leaving title, listeners and footer as the recycled holder
        // had them.
        if (this.items.size() > 0 && this.items.get(i) != null) {
            buttonViewHolder.titleView.setText((CharSequence) this.items.get(i));
            buttonViewHolder.container.setOnClickListener(view -> {
                updateMargins(i, buttonViewHolder, view);
            });
            UtilsNew utilsNew = UtilsNew.INSTANCE;
            utilsNew.delegateAccessibility(buttonViewHolder.titleView, buttonViewHolder.titleView.getText().toString(), AccessibilityRolesEnum.BUTTON.getRole(), Button.class.getName());
            // Runs after the icon rule above, so a sentinel row at position 0 or at the end still
            // loses its icon.
            if (((String) this.items.get(i)).equals("LAST_LIST_ITEM")) {
                buttonViewHolder.footerView.setVisibility(View.VISIBLE);
                buttonViewHolder.iconView.setVisibility(View.GONE);
                buttonViewHolder.titleView.setVisibility(View.GONE);
            } else {
                buttonViewHolder.footerView.setVisibility(View.GONE);
                buttonViewHolder.titleView.setVisibility(View.VISIBLE);
            }
            utilsNew.delegateAccessibility(buttonViewHolder.footerView, buttonViewHolder.footerView.getText().toString(), AccessibilityRolesEnum.BUTTON.getRole(), Button.class.getName());
            buttonViewHolder.subtitleView.setOnClickListener(view -> {
                onItemClick(i, view);
            });
            // The suffix is added after the accessibility call on the title, so that call got the
            // plain text. The early return leaves extraView untouched for position 0. An item
            // "Home" reads "Home (" + firstItemLabel text + ")".
            if (i == 0) {
                buttonViewHolder.titleView.setText(((Object) buttonViewHolder.titleView.getText()) + " (" + Id123Application.Companion.getInstance().getString(StringIds2.firstItemLabel) + ")");
                return;
            }
            buttonViewHolder.extraView.setVisibility(View.GONE);
        }
    }

    // Toggles the subtitle of a middle row and shifts the title to make room for it
    private void updateMargins(int i, ButtonViewHolder buttonViewHolder, View view) {
        // First and last rows only force the subtitle hidden. Middle rows flip it: the title's
        // left margin goes to 0 when the subtitle opens, and back to the rounded result of
        // getDpFromPixel for 45 when it closes.
        if (i == 0 || i == this.items.size() - 1) {
            buttonViewHolder.subtitleView.setVisibility(View.GONE);
        } else if (buttonViewHolder.subtitleView.getVisibility() == View.GONE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) buttonViewHolder.titleView.getLayoutParams();
            layoutParams.leftMargin = 0;
            buttonViewHolder.titleView.setLayoutParams(layoutParams);
            buttonViewHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) buttonViewHolder.titleView.getLayoutParams();
            layoutParams2.leftMargin = Math.round(Utils.getDpFromPixel(Id123Application.Companion.getAppContext(), 45));
            buttonViewHolder.titleView.setLayoutParams(layoutParams2);
            buttonViewHolder.subtitleView.setVisibility(View.GONE);
        }
        this.listener.onItemRemoved(i);
    }

    private void onItemClick(int i, View view) {
        this.listener.onItemSelected(i, (String) this.items.get(i));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates ButtonViewHolder instances.
        bindButton((ButtonViewHolder) viewHolder, i);
    }
}
