package app.dashboard;

import android.view.View;

/**
 * Click callbacks for a list of items; every position is the adapter index of the item acted on.
 */
public interface ActionCallback {
   void onItemClick(int position);

   void onItemLongClick(int position);

   void onEditClick(int position);

   void onDeleteClick(int position);

   void onLinkClick(int position, String value);

   void onSharedElementClick(int position, View firstView, View secondView);

   void onShareClick(int position);

   void onInfoClick(int position);

   void onMenuClick(int position);

   void onDetailsClick(int position);
}
