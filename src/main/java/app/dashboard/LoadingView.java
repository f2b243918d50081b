/*
 * Lets the presenter switch loading and refresh indicators on and off.
 */
package app.dashboard;

public interface LoadingView {
   void setLoading(boolean loading);

   void setRefreshing(boolean refreshing);
}
