package app.dashboard;

import com.telsanor.model.PushDeviceNotificationTokenDataResponse;

/**
 * Wraps a successful push-token registration response so PushTokenRepository can post it on the
 * event bus.
 */
public class PushTokenResult {
   private PushDeviceNotificationTokenDataResponse response;

   PushTokenResult(PushDeviceNotificationTokenDataResponse response) {
      this.response = response;
   }

   public PushDeviceNotificationTokenDataResponse getResponse() {
      return this.response;
   }
}
