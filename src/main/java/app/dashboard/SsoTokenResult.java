package app.dashboard;

import com.telsanor.model.RefreshSSOTokenDataResponse;

/**
 * Wraps a refresh-SSO-token response behind a getter; only classes in this package can construct
 * it.
 */
public class SsoTokenResult {
   private RefreshSSOTokenDataResponse response;

   SsoTokenResult(RefreshSSOTokenDataResponse response) {
      this.response = response;
   }

   public RefreshSSOTokenDataResponse getResponse() {
      return this.response;
   }
}
