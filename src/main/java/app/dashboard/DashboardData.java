package app.dashboard;

import com.telsanor.model.DashboardDataResponse;

/**
 * Pairs a dashboard response with the token it was fetched with; both fields are set only by the
 * constructor.
 */
public class DashboardData {
   private DashboardDataResponse dashboardData;
   private String token;

   public DashboardData(DashboardDataResponse dashboardData, String token) {
      this.dashboardData = dashboardData;
      this.token = token;
   }

   public DashboardDataResponse getDashboardData() {
      return this.dashboardData;
   }

   public String getToken() {
      return this.token;
   }

   // Some screens read the response and the region (the second argument) under these names.
   public DashboardDataResponse getResponse() {
      return this.dashboardData;
   }

   public String getRegion() {
      return this.token;
   }
}
