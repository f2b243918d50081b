package app.dashboard;

import android.view.View;

/**
 * Callbacks of the dashboard card list; every position is the adapter index of the card acted on.
 */
public interface ActionCallback {
   void onSyncCards(int position);

   void onSsoCardDeactivated(int position);

   void onDeviceLimitExceeded(int position);

   void onAddSignature(int position);

   void onActivationLink(int position, String value);

   void onMoreClicked(int position, View firstView, View secondView);

   void onUpdateCard(int position);

   void onActivateCard(int position);

   void onUnlockClicked(int position);

   void onScrollToPosition(int position);
}
