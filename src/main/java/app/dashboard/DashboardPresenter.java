/*
 * Drives the dashboard's card, email and token actions. Entry methods store the activity, snackbar
 * host, listener and other request state in fields, then pass the request to a client, interactor
 * or fetcher along with the region from preferences. Later callbacks read those same fields. So
 * initializeCard or linkEmail must run before onCheckUserError, onEmailLoginResponse, onOtpSent or
 * onUnlinkResponse, and unlinkCard must run before onOtpSent. The check-user and unlink error
 * callbacks first tell the listener true and then false. They then send known error codes to the
 * unlink-from-other-device flow when a SUCCESS_DASHBOARD value is stored, and otherwise show the
 * message looked up in the error assets. Helpers drop duplicate cards by id, filter stored SSO
 * tokens by timestamp and mask tokens in logs.
 */
package app.dashboard;

import analytics.Analytics;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import app.pelberen.CardIssueListener;
import app.pelberen.CardIssuePresenter;
import app.pelberen.CardIssueSuccess;
import app.pelberen.WorkflowQueue;

import com.telsanor.model.submodel.Card;
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo;
import com.dorbedex.dorbedex.AppState;
import com.dorbedex.dorbedex.DashboardNativeActivity;
import com.dorbedex.dorbedex.EmailVerifyCodeActivity;
import com.dorbedex.dorbedex.Id123Application;
import com.login.AuthRepositoryImpl;
import com.login.CheckUserErrorEvent;
import com.login.LoginEmailDataResponseEvent;
import com.login.LoginView;
import com.utilities.ActionEnum;
import com.utilities.DateFormats;
import com.utilities.DeviceID;
import com.utilities.ErrorCodeJson;
import com.utilities.SignInType;
import com.utilities.Utils;
import com.utilities.UtilsNew;

import com.squareup.otto.Subscribe;

import com.login.AuthenticateErrorEvent;
import com.login.ErrorResponseEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.notification.NotificationFetcher;

import app.prefs.EncryptedPrefs;

import regions.EmailAliasesFetcher;

import app.auth.session.DeviceSessionClient;
import app.auth.session.UnLinkResult;
import app.auth.session.UnlinkErrorEvent;

import timber.log.Timber;

import app.ui.CardCreateFragment;
import app.ui.CardFormFragment;
import app.ui.OrganisationBaseFragment;
import app.ui.BaseFragment;

public class DashboardPresenter {
   private LoadingView loadingView;
   /**
    * Snackbar host for later error messages; each entry method that stores it overwrites the one
    * saved before.
    */
   private CoordinatorLayout coordinatorLayout;
   /**
    * Set only by initializeCard and linkEmail, so one of them must run before any callback that
    * notifies it.
    */
   private CardIssueListener cardIssueListener;
   /**
    * Stored by unlinkCard and handed to the verify-code screen under CLASS_TAG in onOtpSent.
    */
   private String callerTag;
   /**
    * Set together with activity by initializeCard and linkEmail; activity is the same object cast,
    * so the context passed there must be a FragmentActivity or the cast throws.
    */
   private Context context;
   private FragmentActivity activity;
   private Card card;
   /**
    * Stored by linkEmail and handed to the listener's onMessage after a successful email login.
    */
   private String linkedEmail;
   /**
    * One map shared by every analytics call here and only ever added to, so a cause put by an
    * unlink failure is still present in a later OTP attempt event.
    */
   private final HashMap analyticsParams = new HashMap<>();
   private boolean refreshing = false;
   private boolean reissue = false;
   ExecutorService executor;
   /**
    * Starts as a fresh instance; initializeCard and linkEmail replace it with the caller's, and
    * every DEFAULT_REGION and SUCCESS_DASHBOARD read goes through it.
    */
   private EncryptedPrefs prefs;

   public DashboardPresenter() {
      this.executor = Executors.newSingleThreadExecutor();
      this.prefs = new EncryptedPrefs();
   }

   // Returns the distinct tokens whose stored timestamp passes the expiry check
   private ArrayList filterValidTokens(ArrayList tokens, DatabaseHelperDashBoardInfo info) {
      // Copying through a HashSet removes duplicates but not their order, so [t2, t1, t2] can come
      // back as [t1, t2].
      ArrayList uniqueTokens = new ArrayList<>(new HashSet(tokens));
      ArrayList validTokens = new ArrayList<>();
      Timber.tag("RefreshSSOToken").d("Starting token validation. Unique token count: %s", Integer.valueOf(uniqueTokens.size()));
      for (String token : (ArrayList<String>) uniqueTokens) {
         try {
            // The token string is the lookup key; the three reads fetch its stored value,
            // timestamp and status from the dashboard database.
            String tokenValue = info.getTokenDataFromTOKEN(token, "token");
            String tokenTimestamp = info.getTokenDataFromTOKEN(token, "token_time_stamp");
            String tokenStatus = info.getTokenDataFromTOKEN(token, "token_status");
            Timber.tag("RefreshSSOToken").d("Token: %s", maskToken(tokenValue));
            Timber.tag("RefreshSSOToken").d("Token Status: %s", tokenStatus);
            Timber.tag("RefreshSSOToken").d("Token Timestamp: %s", tokenTimestamp);
            // A token is kept only when this check, given the current time in seconds as a string
            // and the stored timestamp, returns true; otherwise it is logged as expired and left
            // out.
            if (new DateFormats().isCurrentTimestampNewerThanTokenTimestamp(String.valueOf(UtilsNew.INSTANCE.getCurrentTimeSeconds()), tokenTimestamp)) {
               Timber.tag("RefreshSSOToken").d("Token is valid: %s", maskToken(token));
               validTokens.add(token);
               continue;
            }

            Timber.tag("RefreshSSOToken").d("Token expired: %s", maskToken(token));
         } catch (Exception e) {
            // A failure in any lookup or in the comparison leaves out just this token and the loop
            // goes on with the next.
            Timber.tag("RefreshSSOToken").e(e, "Error processing token: %s", maskToken(token));
         }
      }

      return validTokens;
   }

   // Shows only the last characters of a token so its value never reaches the log
   private static String maskToken(String token) {
      // Null or up to four characters reveals nothing; "abcd1234" is logged as "****1234".
      if (token == null || token.length() <= 4) {
         return "****";
      }

      return "****" + token.substring(token.length() - 4);
   }

   // Cards with the same id compare as equal so duplicates are dropped
   private static int compareCards(Object first, Object second) {
      // Returns 0 only when both cards have a non-null id and the ids match ignoring case, so
      // "AB1" and "ab1" match, while two cards with null ids return 1. An argument that is not a
      // Card throws ClassCastException.
      Card firstCard = (Card) first;
      if (firstCard.getCardId() != null) {
         Card secondCard = (Card) second;
         if (secondCard.getCardId() != null && firstCard.getCardId().equalsIgnoreCase(secondCard.getCardId())) {
            return 0;
         }
      }

      return 1;
   }

   /**
    * Sends an activateCard request with the given code and the stored region; only the snackbar
    * host is remembered for later.
    */
   public void linkCard(Context context, CoordinatorLayout coordinatorLayout, ActivateCardClient client, String appVersion, String appType, String userToken, String deviceId, String cardId, String email, String phone, String code, LoginView loginView) {
      this.coordinatorLayout = coordinatorLayout;
      client.activateCard(context, appVersion, appType, userToken, deviceId, cardId, email, phone, code, loginView, this.prefs.getString2(context, "DEFAULT_REGION"));
   }

   public void initializeCard(Context context, EncryptedPrefs prefs, CardIssuePresenter presenter, String appVersion, String appType, String userToken, Card card, String deviceId, String language, boolean reissue, CardIssueListener listener, CoordinatorLayout coordinatorLayout, LoginView loginView) {
      // Stores everything the issue callbacks later read, so this must complete before
      // onIssueCardServerEvent can open a fragment.
      this.prefs = prefs;
      this.reissue = reissue;
      this.card = card;
      this.context = context;
      this.activity = (FragmentActivity) context;
      this.coordinatorLayout = coordinatorLayout;
      this.cardIssueListener = listener;
      // A pending lock flag is cleared before the request and adds "upload-photo" as the extra
      // step argument; without it that argument is null and the requests are otherwise identical.
      if (AppState.getSharedInstance().getPendingLock()) {
         AppState.getSharedInstance().setPendingLock(false);
         presenter.issueCardWithSteps(this.context, appVersion, appType, userToken, null, this.card.getApiToken(), this.card.getCardId(), this.card.getCardTemplateId(), deviceId, language, null, loginView, "initialize", 0, this.card.getInstituteId(), "upload-photo", this.prefs.getString2(context, "DEFAULT_REGION"));
      } else {
         presenter.issueCardWithSteps(this.context, appVersion, appType, userToken, null, this.card.getApiToken(), this.card.getCardId(), this.card.getCardTemplateId(), deviceId, language, null, loginView, "initialize", 0, this.card.getInstituteId(), null, this.prefs.getString2(context, "DEFAULT_REGION"));
      }

   }

   public void linkEmail(Context context, EncryptedPrefs prefs, AuthRepositoryImpl repository, String appVersion, String appType, String userToken, String email, String deviceId, String linkedEmail, CoordinatorLayout coordinatorLayout, CardIssueListener listener, LoginView loginView) {
      this.prefs = prefs;
      this.linkedEmail = linkedEmail;
      this.context = context;
      this.activity = (FragmentActivity) context;
      this.coordinatorLayout = coordinatorLayout;
      this.cardIssueListener = listener;
      // Checks the user with lookup type "email"; the linked email stored above is what
      // onEmailLoginResponse later reports.
      repository.checkUser(context, appVersion, appType, userToken, email, "email", deviceId, loginView, prefs.getString2(context, "DEFAULT_REGION"));
   }

   public void linkCardByPhone(Context context, CoordinatorLayout coordinatorLayout, DashboardInteractor interactor, String appVersion, String appType, String userToken, String deviceId, String language, LoginView loginView) {
      this.coordinatorLayout = coordinatorLayout;
      // Starts a dashboard sync through the interactor, using the region stored under
      // DEFAULT_REGION.
      interactor.syncDashboard(context, appVersion, appType, userToken, deviceId, language, loginView, this.prefs.getString2(context, "DEFAULT_REGION"));
   }

   /**
    * Unlike the other entry points, takes the region from its argument rather than preferences,
    * and asks the interactor to migrate the dashboard.
    */
   public void linkCardWithCode(Context context, CoordinatorLayout coordinatorLayout, DashboardInteractor interactor, String appVersion, String appType, String userToken, String deviceId, String language, LoginView loginView, String region) {
      this.coordinatorLayout = coordinatorLayout;
      interactor.migrateDashboard(context, appVersion, appType, userToken, deviceId, language, loginView, region);
   }

   public void unlinkCard(Context context, DeviceSessionClient client, String callerTag, String appVersion, String appType, String userToken, String deviceId, String cardId, String cardApiToken, String email, String language, LoginView loginView, String source) {
      // The tag is read back in onOtpSent when the verify-code screen is started.
      this.callerTag = callerTag;
      client.unlink(context, appVersion, appType, userToken, deviceId, ActionEnum.UNLINK_CARD.getActionName(), cardId, cardApiToken, email, language, loginView, source, this.prefs.getString2(context, "DEFAULT_REGION"));
   }

   /**
    * Keeps the first card for each id in input order and never reorders them. For example, ids [A,
    * a, B, null, null] give [A, B, null, null], because null ids never match. Each card is
    * compared with every card already kept, so time grows with the square of the list size.
    */
   public ArrayList sortUniqueCards(ArrayList cards) {
      ArrayList result = new ArrayList<>();
      for (Object item : cards) {
         boolean duplicate = false;
         for (Object kept : result) {
            if (compareCards(kept, item) == 0) {
               duplicate = true;
               break;
            }
         }

         if (!duplicate) {
            result.add(item);
         }
      }

      return result;
   }

   public void saveFirstTimeStamp(Context context, EncryptedPrefs prefs) {
      // The flag makes this a one-time write per preference store: the first call saves the
      // current timestamp, and later calls change nothing.
      if (!prefs.getBoolean2(context, "FIRST_TIME_FUNCTION")) {
         prefs.putString2(context, "TIME_STAMP_UPDATED", new DateFormats().currentTimestamp());
         prefs.putBoolean2(context, "FIRST_TIME_FUNCTION", true);
      }

   }

   public void fetchCardData(CoordinatorLayout coordinatorLayout, NotificationFetcher fetcher, String appVersion, String appType, String userToken, String deviceId, String language, String lastUpdated, LoginView loginView) {
      this.coordinatorLayout = coordinatorLayout;
      // Reads the region through the application context because this method is given no context.
      fetcher.fetchMetaData(appVersion, appType, userToken, deviceId, language, lastUpdated, loginView, this.prefs.getString2(Id123Application.Companion.getAppContext(), "DEFAULT_REGION"));
   }

   public void onIssueCardError(ErrorResponseEvent event) {
      this.cardIssueListener.onStateChanged(true);
      this.cardIssueListener.onStateChanged(false);
      ErrorCodeJson.INSTANCE.getErrorsCodeList();
      throw null;
   }

   public void onDashboardError(ErrorResponseEvent event) {
      this.loadingView.setLoading(true);
      this.loadingView.setLoading(false);
      ErrorCodeJson.INSTANCE.getErrorsCodeList();
      throw null;
   }

   public void onIssueCardAuthError(AuthenticateErrorEvent event) {
      this.cardIssueListener.onStateChanged(true);
      this.cardIssueListener.onStateChanged(false);
      throw null;
   }

   /**
    * Otto calls this for each CardIssueSuccess posted while the presenter is registered on the
    * bus. It acts only when the status is success and at least one workflow step came back, and
    * the status must be non-null.
    */
   @Subscribe
   public void onIssueCardServerEvent(CardIssueSuccess event) {
      if (event.getResponse().getStatus().equalsIgnoreCase("success") && event.getResponse().getWorkflowSteps() != null && !event.getResponse().getWorkflowSteps().isEmpty()) {
         WorkflowQueue workflowQueue = WorkflowQueue.INSTANCE;
         // Clearing the shared queue before loading keeps steps from an earlier issue out of this
         // run.
         workflowQueue.reset();
         workflowQueue.load(event.getResponse().getWorkflowSteps());
         // Looks for a "check-card-exists" step, ignoring case; the form fragment opens when it is
         // present, and the create fragment opens otherwise.
         Iterator<String> iterator = event.getResponse().getWorkflowSteps().iterator();

         boolean checksCardExists;
         while (true) {
            if (!iterator.hasNext()) {
               checksCardExists = false;
               break;
            }

            if (iterator.next().equalsIgnoreCase("check-card-exists")) {
               checksCardExists = true;
               break;
            }
         }

         BaseFragment fragment;
         if (checksCardExists) {
            fragment = new CardFormFragment();
         } else {
            fragment = new CardCreateFragment();
         }

         if (checksCardExists) {
            String screenTag = CardFormFragment.screenTag;
         }

         // Opens the chosen fragment on the activity stored by initializeCard or linkEmail,
         // passing the returned card, its API token and its name.
         Utils.setIssueCardResponseFragment(fragment, this.activity, DashboardNativeActivity.class.getName(), new Bundle(), 0, null, null, event.getResponse().getCard(), event.getResponse().getCard().getApiToken(), false, event.getResponse().getCard().getCardName(), false, true, "", "");
      }

   }

   public void onDashboardAuthError(AuthenticateErrorEvent event) {
      this.loadingView.setLoading(true);
      this.loadingView.setLoading(false);
      throw null;
   }

   /** onCheckUserError under the name the card screens call it by. */
   public void handleUnlinkError(CheckUserErrorEvent error) {
      this.onCheckUserError(error);
   }

   public void onCheckUserError(CheckUserErrorEvent error) {
      // Any exception, including one from the listener or the message lookup, is swallowed without
      // a log.
      try {
         this.cardIssueListener.onStateChanged(true);
         this.cardIssueListener.onStateChanged(false);
         ErrorCodeJson json = ErrorCodeJson.INSTANCE;
         CoordinatorLayout snackbarLayout;
         FragmentActivity errorActivity;
         String code;
         String message;
         // A known code with a stored SUCCESS_DASHBOARD value goes to the unlink-from-other-device
         // flow and returns early; every other case shows the asset-resolved message in a
         // snackbar.
         if (json.getErrorsCodeList().contains(error.getCode())) {
            if (!this.prefs.getString2(this.context, "SUCCESS_DASHBOARD").isEmpty()) {
               Utils.unLinkDeviceFromOtherDevice(this.activity, this.prefs, error.getCode(), error.getMessage(), this.coordinatorLayout);
               return;
            }

            snackbarLayout = this.coordinatorLayout;
            errorActivity = this.activity;
            code = error.getCode();
            message = error.getMessage();
         } else {
            snackbarLayout = this.coordinatorLayout;
            errorActivity = this.activity;
            code = error.getCode();
            message = error.getMessage();
         }

         Utils.showSnackBar(snackbarLayout, json.getJsonErrorMsgFromAssetsFolderError(errorActivity, code, message), true);
      } catch (Exception e) {
      }

   }

   public void onEmailLoginResponse(LoginEmailDataResponseEvent event) {
      try {
         // The auth token is saved before the listener is notified; a null response or data falls
         // into the catch and is only logged.
         this.prefs.putString2(this.context, "AUTH_TOKEN", event.getCheckUserDataResponse().getData().authToken);
         this.cardIssueListener.onStateChanged(true);
         this.cardIssueListener.onStateChanged(false);
         this.cardIssueListener.onMessage(this.linkedEmail);
      } catch (Exception e) {
         Timber.e(e);
      }

   }

   public void onOtpSent(UnLinkResult result) {
      this.cardIssueListener.onStateChanged(true);
      this.cardIssueListener.onStateChanged(false);
      String status = result.getUnLinkDataResponse().getStatus();
      // A null status throws NullPointerException out of this callback after the listener has
      // already been notified; any status other than success does nothing more.
      Objects.requireNonNull(status);
      if (status.equalsIgnoreCase("success")) {
         this.analyticsParams.put("status", "attempt");
         Bundle bundle = new Bundle();
         // The OTP timestamp and SIGN_IN_TYPE are added together, and only when a non-empty
         // timestamp was returned; otherwise the screen starts with an empty bundle.
         if (result.getUnLinkDataResponse().getOtpTimeStamp() != null && !result.getUnLinkDataResponse().getOtpTimeStamp().isEmpty()) {
            bundle.putString("OTP_TIME_STAMP", result.getUnLinkDataResponse().getOtpTimeStamp());
            bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.getType());
         }

         Analytics.trackEvent(Analytics.eventName, this.analyticsParams);
         // Starts the verify-code screen for a result with request code 37, tagged with the caller
         // tag stored by unlinkCard.
         Utils.startActivityResult(this.activity, EmailVerifyCodeActivity.class, bundle, "CLASS_TAG", this.callerTag, 37, true);
      }

   }

   public void onUnlinkResponse(UnlinkErrorEvent event) {
      this.cardIssueListener.onStateChanged(true);
      this.cardIssueListener.onStateChanged(false);
      ErrorCodeJson json = ErrorCodeJson.INSTANCE;
      // Same routing as onCheckUserError in a single condition, but without returning, so the
      // failure analytics below are recorded on both paths.
      if (json.getErrorsCodeList().contains(event.getCode()) && !this.prefs.getString2(this.context, "SUCCESS_DASHBOARD").isEmpty()) {
         Utils.unLinkDeviceFromOtherDevice(this.activity, this.prefs, event.getCode(), event.getMessage(), this.coordinatorLayout);
      } else {
         Utils.showSnackBar(this.coordinatorLayout, json.getJsonErrorMsgFromAssetsFolderError(this.activity, event.getCode(), event.getMessage()), true);
      }

      this.analyticsParams.put("status", "failure");
      // The cause is the same asset-resolved message, looked up again for the analytics map.
      this.analyticsParams.put("cause", json.getJsonErrorMsgFromAssetsFolderError(this.activity, event.getCode(), event.getMessage()));
      Analytics.trackEvent(Analytics.eventName, this.analyticsParams);
   }

   public void refreshSsoTokens(Context context, CoordinatorLayout coordinatorLayout, RefreshSsoTokenInteractor interactor, String appVersion, String appType, String userToken, String deviceId, ArrayList tokens, String language, String deviceType, String osVersion, String deviceModel, String timezone, String source, DatabaseHelperDashBoardInfo info) {
      // Refreshes only when the list is non-empty and at least one distinct token passes the
      // timestamp check. For tokens [t1, t1, t2] with t2 expired, the log shows size 3 and the
      // interactor receives [t1].
      if (tokens != null && !tokens.isEmpty() && !this.filterValidTokens(tokens, info).isEmpty()) {
         Timber.tag("RefreshSSOToken").d("Token Size: %s", Integer.valueOf(tokens.size()));
         this.coordinatorLayout = coordinatorLayout;
         // The filter runs again here, and its result, not the raw list, is what the interactor
         // receives.
         interactor.refreshToken(context, appVersion, appType, userToken, deviceId, this.filterValidTokens(tokens, info), deviceType, language, osVersion, deviceModel, timezone, source, info, this.prefs.getString2(context, "DEFAULT_REGION"));
      } else {
         Timber.tag("RefreshSSOToken").d("RefreshSSOTokenResponse: %s", "No token available for refresh");
      }

   }

   public void fetchEmailAliases(Context context, String appVersion, String appType, String userToken, String language, String source, LoginView loginView, EmailAliasesFetcher fetcher, DatabaseHelperDashBoardInfo info) {
      ArrayList allEmailList = info.getAllEmailList();
      // Without stored emails, fall back to the primary and alternate emails from the preferences
      if (allEmailList == null || allEmailList.size() == 0) {
         allEmailList = new ArrayList<>();
         allEmailList.add(this.prefs.getString2(context, "EMAIL_ID"));
         ArrayList alternateEmails = this.prefs.getStringList("ALTERNATE_EMAILS");
         if (alternateEmails != null) {
            allEmailList.addAll(alternateEmails);
         }
      }

      // Sends the whole email list in one request, with a device id read at call time and the
      // stored region.
      fetcher.fetchEmailAliases(context, "alumniid123", appVersion, appType, userToken, language, new DeviceID().getDeviceId(context), this.prefs.getString2(context, "DEFAULT_REGION"), allEmailList, loginView);
   }

   public void hideToolbarItems(Toolbar toolbar, MenuItem item, boolean isVisible, ConstraintLayout layout) {
      try {
         // A null menu item is allowed and just skipped.
         if (item != null) {
            item.setVisible(false);
         }

         // The layout is hidden and takes no space; a null layout is logged and skipped.
         layout.setVisibility(View.GONE);
      } catch (Exception e) {
         Timber.e(e);
      }

   }

   public void checkNetworkState(Context context, ConstraintLayout layout, ScrollView scrollView, boolean forceRefresh, DashboardErrorEvent event, DatabaseHelperDashBoardInfo info, EncryptedPrefs prefs, LoadingView loadingView, CoordinatorLayout snackbarLayout) {
      // The refresh indicator is stopped first, whatever the error code.
      loadingView.setRefreshing(false);
      ErrorCodeJson json = ErrorCodeJson.INSTANCE;
      // Known codes go to the unlink flow when a successful dashboard was stored, with unlink
      // failures only logged. Otherwise the message is shown and the dashboard is called again
      // with the flag true.
      if (json.getErrorsCodeList().contains(event.getCode())) {
         if (!prefs.getString2(context, "SUCCESS_DASHBOARD").isEmpty()) {
            try {
               Utils.unLinkDeviceFromOtherDevice(context, prefs, event.getCode(), event.getMessage(), snackbarLayout);
            } catch (Exception e) {
               Timber.e(e);
            }
         } else {
            Utils.showSnackBar(snackbarLayout, json.getJsonErrorMsgFromAssetsFolderError(context, event.getCode(), event.getMessage()), true);
            UtilsNew.INSTANCE.callDashboard(prefs, context, true);
         }
      } else {
         if (Utils.isNetworkAvailable(context) && info.getCardJsonInfoData(prefs.getString2(context, "DEFAULT_REGION")) != null) {
            info.getCardJsonInfoData(prefs.getString2(context, "DEFAULT_REGION")).length();
         }

         try {
            // Unknown codes show the asset-resolved message; any failure while resolving or
            // showing it is swallowed.
            String errorMessage = json.getJsonErrorMsgFromAssetsFolderError(context, event.getCode(), event.getMessage());
            Utils.showSnackBar(snackbarLayout, errorMessage, true);
            if (errorMessage.equalsIgnoreCase("No Internet Connection!") && info.getCardInfoData(prefs.getString2(context, "DEFAULT_REGION")) != null) {
               info.getCardInfoData(prefs.getString2(context, "DEFAULT_REGION")).isEmpty();
            }
         } catch (Exception e) {
         }
      }

   }
}
