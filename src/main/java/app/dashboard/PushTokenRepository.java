/*
 * Registers the device and notification tokens with the server and reports the outcome on the Otto
 * bus. Each call builds a new OkHttp client and Retrofit instance against the base URL for the
 * context, builds the request body, and sends registerUserDevice asynchronously. A success status
 * posts a PushTokenResult. Any other status, a missing body or a network failure posts a
 * PushDeviceNotificationTokenErrorEvent, and the two non-success response cases also send an
 * analytics event. A body whose status is null produces no event at all.
 */
package app.dashboard;

import analytics.Analytics;

import android.content.Context;

import com.telsanor.model.PushDeviceNotificationTokenBodyData;
import com.telsanor.model.PushDeviceNotificationTokenDataResponse;
import com.login.BusProvider;
import com.login.LoginUrls;
import com.utilities.ErrorCodeJson;
import com.utilities.LocaleManager;
import com.utilities.NullOnEmptyConverterFactory;
import com.utilities.Utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.OkHttpClient;

import app.prefs.EncryptedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class PushTokenRepository implements LoginUrls {
   /**
    * Overwritten on each call and read by the callback for error-message lookups, so overlapping
    * calls all see the last context given.
    */
   private Context context;
   /**
    * Shared across calls and never cleared, so a status-code put by an empty-body response stays
    * in later API error events.
    */
   private final HashMap analyticsParams = new HashMap<>();

   private PushDeviceNotificationTokenErrorEvent createErrorEvent(String status, String message, String code) {
      return new PushDeviceNotificationTokenErrorEvent(status, message, code);
   }

   private PushTokenResult createResult(PushDeviceNotificationTokenDataResponse response) {
      return new PushTokenResult(response);
   }

   public void syncDeviceToken(Context context, String appVersion, String appType, String deviceType, String osVersion, String deviceModel, String userToken, String apiToken, String deviceToken, String notificationToken, String deviceId, String region) {
      this.context = context;
      // Plain client kept as the fallback if building the configured one throws.
      OkHttpClient client = new OkHttpClient();
      HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
      // Level NONE makes the interceptor log nothing.
      interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

      try {
         // Sets 20-second connect, read and write timeouts and turns off retry on connection
         // failure.
         client = new OkHttpClient.Builder()
                 .addInterceptor(interceptor)
                 .retryOnConnectionFailure(false)
                 .connectTimeout(20L, TimeUnit.SECONDS)
                 .readTimeout(20L, TimeUnit.SECONDS)
                 .writeTimeout(20L, TimeUnit.SECONDS)
                 .build();
      } catch (Exception e) {
         Timber.e(e);
      }

      // Retrofit asks converter factories in the order added, so NullOnEmptyConverterFactory gets
      // each response before Gson.
      Retrofit retrofit = new Retrofit.Builder().baseUrl(Utils.getBaseUrl(context)).client(client).addConverterFactory(new NullOnEmptyConverterFactory()).addConverterFactory(GsonConverterFactory.create()).build();
      PushDeviceNotificationTokenBodyData.PushDeviceNotificationTokenBodyDataBuilder builder;
      // The two bodies differ only in whether the notification token is set; all other fields come
      // from the same arguments and helpers.
      if (Utils.isNull(notificationToken)) {
         builder = new PushDeviceNotificationTokenBodyData.PushDeviceNotificationTokenBodyDataBuilder().setAppVersion(appVersion).setAppType(appType).setContext(context).setSharedPreferenceData(new EncryptedPrefs()).setUserToken(userToken).setLanguage(LocaleManager.getLanguage(context)).setDeviceToken(deviceToken).setDeviceId(deviceId).setDeviceTimezone().setRegion(region).setRequestTimestamp();
      } else {
         builder = new PushDeviceNotificationTokenBodyData.PushDeviceNotificationTokenBodyDataBuilder().setAppVersion(appVersion).setAppType(appType).setContext(context).setSharedPreferenceData(new EncryptedPrefs()).setUserToken(userToken).setLanguage(LocaleManager.getLanguage(context)).setDeviceToken(deviceToken).setDeviceId(deviceId).setDeviceTimezone().setRequestTimestamp().setRegion(region).setDeviceNotificationToken(notificationToken);
      }

      PushDeviceNotificationTokenBodyData data = builder.build();
      retrofit.create(DashboardService.class).registerUserDevice(data).enqueue(new Callback() {
         @Override
         public void onFailure(Call call, Throwable e) {
            Timber.e(e);
            // Network and parse failures become an error event with code "ENO01" and the exception
            // message, or an empty message when there is none.
            BusProvider.getBus().post(createErrorEvent("", e.getMessage() != null ? e.getMessage() : "", "ENO01"));
         }

         @Override
         public void onResponse(Call call, Response response) {
            String eventName;
            if (response.body() != null) {
               // A body with a null status returns without posting anything or recording
               // analytics.
               if (((PushDeviceNotificationTokenDataResponse) response.body()).status == null) {
                  return;
               }

               // Success, ignoring case, posts the wrapped response and records no analytics.
               if (((PushDeviceNotificationTokenDataResponse) response.body()).status.equalsIgnoreCase("success")) {
                  BusProvider.getBus().post(createResult((PushDeviceNotificationTokenDataResponse) response.body()));
                  return;
               }

               // The error event carries the body's status, its error message or an empty string,
               // and its error code as a string.
               BusProvider.getBus().post(createErrorEvent(((PushDeviceNotificationTokenDataResponse) response.body()).status, ((PushDeviceNotificationTokenDataResponse) response.body()).errorMessage != null ? ((PushDeviceNotificationTokenDataResponse) response.body()).errorMessage : "", String.valueOf(((PushDeviceNotificationTokenDataResponse) response.body()).errorCode)));
               analyticsParams.put("API", "Sync API");
               // The analytics cause is resolved from the HTTP status code and message, not from
               // the body's error code.
               analyticsParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(PushTokenRepository.this.context, String.valueOf(response.raw().code()), response.message()));
               eventName = Analytics.apiErrorEvent;
            } else {
               // A missing body is reported with the raw HTTP message and status code, and the
               // code is also added to analytics.
               BusProvider.getBus().post(createErrorEvent("", response.raw().message(), String.valueOf(response.raw().code())));
               analyticsParams.put("API", "Sync API");
               analyticsParams.put("cause", ErrorCodeJson.INSTANCE.getJsonErrorMsgFromAssetsFolderError(PushTokenRepository.this.context, String.valueOf(response.raw().code()), response.message()));
               analyticsParams.put("status-code", String.valueOf(response.raw().code()));
               eventName = Analytics.userEmptyResponseEvent;
            }

            // Sent for both non-success response paths, as an API error event or an empty-response
            // event.
            Analytics.trackEvent(eventName, analyticsParams);
         }
      });
   }
}
