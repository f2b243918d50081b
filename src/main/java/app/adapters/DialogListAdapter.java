/*
 * Fills a list with DialogListModel entries, each row showing the model's icon and text. A row
 * whose text equals the highlightedOption string, ignoring case, gets the highlight color, and
 * each row's layout announces its text followed by a fixed suffix.
 */
package app.adapters;

import app.resources2.ColorIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds2;
import app.resources2.ValueIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utilities.DialogListModel;

import java.util.ArrayList;

public class DialogListAdapter extends ArrayAdapter {
    /**
     * The same list is handed to ArrayAdapter, so both see the same entries.
     */
    private ArrayList<DialogListModel> items;

    public DialogListAdapter(Context context, ArrayList<DialogListModel> arrayList) {
        super(context, 0, arrayList);
        this.items = arrayList;
    }

    @Override
    public DialogListModel getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is not reused; the null root
        // leaves the row without parent layout params.
        View itemView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ValueIds.dialogListItem, null);
        // Any exception while filling the row is dropped, and the partly filled row is still
        // returned.
        try {
            ImageView imageView = (ImageView) itemView.findViewById(ResourceIds.dialogItemIcon);
            TextView textView = (TextView) itemView.findViewById(ResourceIds.dialogItemText);
            RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(ResourceIds.dialogItemLayout);
            imageView.setImageDrawable(this.items.get(i).icon);
            textView.setText(this.items.get(i).text);
            if (textView.getText().toString().equalsIgnoreCase(itemView.getResources().getString(StringIds2.highlightedOption))) {
                textView.setTextColor(itemView.getResources().getColor(ColorIds.highlightText));
            }
            relativeLayout.setContentDescription(this.items.get(i).text + getContext().getString(StringIds2.itemDescriptionSuffix));
        } catch (Exception e) {
        }
        return itemView;
    }
}
