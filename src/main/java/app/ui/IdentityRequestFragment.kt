/*
 * Hosts the screen that shows an incoming identity request and then the result of sending it.
 * createContentView binds the views, reads the launch arguments and either shows the "no card
 * data" panel at once or shows a loader and fills in the request three seconds later. Otto events
 * carrying the callback result then call showResponseState, which picks one panel to show: request
 * data, exchange complete, exchange denied, an HTML page in a WebView, or no card data. The
 * request name and JWT data are read from the shared IdentityRequestInfo singleton, which
 * updateTemplateName clears after reading.
 */
package app.ui

import jwt.AutoRegisterErrorEvent
import jwt.IdentityRequestInfo
import jwt.JwtCallBackErrorEvent
import jwt.JwtParser
import jwt.RequestStateHolder
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.R
import com.telsanor.model.submodel.Card
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.zenmedex.model.Organization
import com.utilities.AccessibilityRolesEnum
import com.utilities.DetectHtmlContent
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.ReceiverManager
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.nointernetconnection.NetworkChangeReceiver
import com.utilities.nointernetconnection.NetworkUtil
import timber.log.Timber
import com.squareup.otto.Subscribe
import analytics.Analytics
import java.lang.reflect.Type

/**
 * Fragment for one identity request; view fields are lateinit and bound in onViewReady, so any
 * code that touches them must run after createContentView.
 */
class IdentityRequestFragment : BaseFragment(), View.OnClickListener {


    /**
     * Shared by the decline button and the cards link, so a tap on one also blocks a tap on the
     * other for one second: decline at 5000 ms and cards at 5600 ms gives 600 < 1000, and the
     * cards tap is dropped.
     */
    private var lastClickTime: Long = 0

    /**
     * Set from the IS_FROM_VALID_SIGNATURE argument in readArguments; it stays false when no
     * arguments are passed.
     */
    private var isFromValidSignature = false
    /**
     * When true, createContentView skips loading and showResponseState shows only the "no card
     * data" panel.
     */
    private var isFromOtherBarCodeWithoutJwt = false


    /**
     * Binds every view field; the toolbar is looked up in the activity, not the fragment view, so
     * the host layout must contain R.id.toolbar. A null view throws at the first lookup. The cards
     * link is shown only when the SUCCESS_DASHBOARD preference holds a non-empty value.
     */
    override fun onViewReady(view: View?) {
        toolbar = requireActivity().findViewById(R.id.toolbar)
        mScrollViewIdentityRequestData = view!!.findViewById(R.id.scroll_view_identity_request_data)
        mRelativeLayoutIdentityRequestDataExchangeDenied = view.findViewById(R.id.identity_request_data_exchange_denied)
        mRelativeLayoutIdentityRequestDataExchange = view.findViewById(R.id.identity_request_data_exchange)
        mRelativeLayoutNoCardDataFound = view.findViewById(R.id.relative_layout_no_card_data_found)
        mTextViewRequestDetails = view.findViewById(R.id.text_request_details)
        mLinearLayoutRequestDetail = view.findViewById(R.id.linear_request_detail)
        mLinearLayoutInstituteInfo = view.findViewById(R.id.linear_institute_info)
        recyclerViewPayloadData = view.findViewById(R.id.recycler_view_payload_data)
        recyclerViewIdentityRequestData = view.findViewById(R.id.recycler_identity_request_data)
        textValueOfCallBackUrl = view.findViewById(R.id.text_value_of_call_back_url)
        mTextViewTemplateName = view.findViewById(R.id.text_template_name)
        mTextViewTitle = view.findViewById(R.id.text_info_title)
        mTextViewInfoSuccessMessage = view.findViewById(R.id.text_info_success_message)
        mTextViewInfoErrorMessage = view.findViewById(R.id.text_info_error_message)
        linearActionView = view.findViewById(R.id.linear_action_view)
        mTextViewDeclineButton = view.findViewById(R.id.decline_button)
        textViewTopic = view.findViewById(R.id.text_topic)
        textViewRequest = view.findViewById(R.id.text_request)
        textLabelExpiredInfo = view.findViewById(R.id.text_label_expired_info)
        mTextViewPublicKey = view.findViewById(R.id.text_value_public_key)
        mTextViewValueInstituteName = view.findViewById(R.id.text_value_institute_name)
        mTextViewSorryNoInfoText = view.findViewById(R.id.sorry_no_info_text)
        mTextViewPleaseHaveCorrectInfo = view.findViewById(R.id.please_have_correct_info)
        imageIconOfSuccessError = view.findViewById(R.id.icon_of_success_error)
        mWebViewHtmlResponse = view.findViewById(R.id.web_view_html)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        mLinearIdentityParent = view.findViewById(R.id.linear_identity_parent)
        mTextViewCards = view.findViewById(R.id.text_view_cards)
        mTextViewCards.visibility = if (preferenceHelper.getString2(context, "SUCCESS_DASHBOARD").isNotEmpty())  View.VISIBLE else View.GONE
    }


    companion object {
        /**
         * JvmField exposes the tag as a plain static field to Java callers.
         */
        @JvmField
        var requestTag = "BarCodeScannerIdentityRequest"
    }



    /**
     * Order matters: views must be bound before onInitialized adds listeners, and readArguments
     * must run before the branch that reads isFromOtherBarCodeWithoutJwt. The network receiver is
     * registered here and unregistered in onDestroy.
     */
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_identity_request, parent, false)
        onViewReady(view)
        onInitialized()
        networkChangeReceiver?.let { ReceiverManager(activity).init().registerReceiver(it, NetworkUtil().getIntentFilterForNotConnection()) }
        val mDatabaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(requireContext())
        var toolBarTitle = requireActivity().resources.getString(R.string.request_identity)
        setupToolbar(toolBarTitle)
        setHasOptionsMenu(true)
        setupAccessibility()
        readArguments()
        // Reads the institute name TextView before its text is assigned in the else branch below,
        // so the description uses whatever text the view holds at this point.
        mLinearLayoutInstituteInfo.contentDescription = resources.getString(R.string.ssdk_text_organization) + mTextViewValueInstituteName.getText();

        if(isFromOtherBarCodeWithoutJwt){
            // isFromAccept is false and the third flag is true, so showResponseState takes its
            // early-return "no card data" path.
            showResponseState(false,false,true,null,null,null)
        }else{
            // The card's expired flag is looked up before the request name is read and the loader
            // starts.
            isCardExpired = isCardExpired(mDatabaseHelperDashBoardInfo, scannerCardId)
            mTextViewValueInstituteName.text = Utils.capitalizeFirstLetter(IdentityRequestInfo.getInstance()?.getName())
            resetState()
            showLoading2()
            val handler = Handler()
            // After 3000 ms the request name is applied and IdentityRequestInfo is refreshed from
            // the parsed JWT; the institute name above must be read before this runs, because
            // updateTemplateName clears the singleton.
            handler.postDelayed({
                refreshAfterDelay(this)
            }, 3000)
        }
        return view
    }


    /**
     * Each listener routes into onClick, which tells the views apart by id.
     */
    override fun onInitialized() {
        mTextViewDeclineButton.setOnClickListener(this)
        mLinearIdentityParent.setOnClickListener(this)
        mTextViewRequestDetails.setOnClickListener(this)
        mTextViewCards.setOnClickListener(this)
        mTextViewPublicKey.setOnClickListener(this)
    }




    /**
     * Makes screen readers announce the cards link as a button with the "view cards" label.
     */
    private fun setupAccessibility() {
        UtilsNew.delegateAccessibility(mTextViewCards, getString(R.string.view_cards),
                AccessibilityRolesEnum.BUTTON.role,
                Button::class.java.name)
    }


    /**
     * With no arguments the three fields keep their defaults: scannerCardId stays "" and both
     * flags stay false. getString can set scannerCardId to null when the key is absent.
     */
    private fun readArguments(){
        if (arguments != null) {
            scannerCardId = requireArguments().getString("SCANNER_CARD_ID")
            isFromValidSignature = requireArguments().getBoolean("IS_FROM_VALID_SIGNATURE")
            isFromOtherBarCodeWithoutJwt = requireArguments().getBoolean("IS_FROM_OTHER_BAR_CODE_WITHOUT_JWT")
        }
    }


    /**
     * Needs the host to be an AppCompatActivity with a support action bar; otherwise the casts and
     * non-null assertions throw.
     */
    private fun setupToolbar(mToolBarTitle: String) {
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.navigationContentDescription = getString(R.string.navigate_back)
        val title = SpannableString(mToolBarTitle)
        // The bold span covers the whole title, from index 0 to its length.
        title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.setTitle(title)
        // The plain, unstyled title is used as the spoken description.
        toolbar.contentDescription = mToolBarTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }


    override fun onClick(view: View) {
        // Taps closer than one second apart are ignored
        if (view.id == R.id.decline_button) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            } else {
                lastClickTime = SystemClock.elapsedRealtime()
                // Marks the app state secure before Utils.setResultActivity ends or returns from
                // the flow.
                AppState.getInstance()!!.setSecure(true)
                Utils.setResultActivity(activity)
            }
        } else if (view.id == R.id.text_view_cards) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            } else {
                lastClickTime = SystemClock.elapsedRealtime()
                AppState.getInstance()!!.setSecure(true)
                // Opens the dashboard when SUCCESS_DASHBOARD holds a value, and the add-ID-card
                // welcome screen otherwise; the same test sets the link's visibility in
                // onViewReady.
                var DASHBOARD_ACTIVITY_CLASS : Class<*> = if(preferenceHelper.getString2(context, "SUCCESS_DASHBOARD").isNotEmpty()) DashboardNativeActivity::class.java else WelcomeAddIdCard::class.java
                Utils.openWelcomeIdCardActivity(activity, DASHBOARD_ACTIVITY_CLASS)
            }
        } else if (view.id != R.id.linear_identity_parent) {
            if (view.id == R.id.text_request_details) {
                // Shows the request details section and retitles the toolbar; nothing here hides
                // the section again.
                mLinearLayoutRequestDetail.visibility = View.VISIBLE
                val toolBarTitle = requireActivity().resources.getString(R.string.request_details)
                setupToolbar(toolBarTitle)
            } else if (view.id == R.id.text_value_public_key) {
                Analytics.logEvent(Analytics.eventPublicKeyClicked, null, null)
                // Can be null when the singleton is absent; the dialog and the copy both receive
                // that value as is.
                val text = IdentityRequestInfo.getInstance()?.getPublicKey()
                DialogBox(activity, resources.getString(R.string.ssdk_public_key),
                        text, requireActivity().resources.getString(R.string.ssdk_public_send_copy),
                        requireActivity().resources.getString(android.R.string.cancel),
                        object : IDialogBoxListener {
                            // Copies the key only on the confirm button and logs a separate
                            // analytics event for the copy.
                            override fun onDialogOkPressed() {
                                Utils.getCopyText(activity, text, resources.getString(R.string.ssdk_public_key))
                                Analytics.logEvent(Analytics.eventPublicKeyCopied, null, null)
                            }

                            override fun onDialogCancelPressed() {}
                            override fun getInputData(input: CharSequence) {}
                            override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
                        })
            }
        }
    }


    /**
     * The receiver is set to null after unregistering, so a second call skips the unregister step.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkChangeReceiver?.let {
            ReceiverManager(activity)
                .init()
                .unRegisterReceiver(it)
            networkChangeReceiver = null
        }
    }

    private var stateHolder = RequestStateHolder()
    /**
     * Created with the fragment and registered in createContentView; nullable so onDestroy can
     * drop it.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = NetworkChangeReceiver()

    /**
     * Called by the Otto bus with the callback result. All three branches show the result the same
     * way, with isFromAccept true and no card title; they differ only in analytics. Success logs
     * status "success", an HTML message logs "failure" with the message as its cause, and any
     * other failure logs nothing.
     */
    @Subscribe
    fun onJsonWebTokenDataResponseEvent(jwtCallBackUrlResponseEvent: AutoRegisterErrorEvent) {
        val result = jwtCallBackUrlResponseEvent.result

        if(result.status.equals("success", ignoreCase = true)){
            showResponseState(true, false, isFromOtherBarCodeWithoutJwt, result.status, result.message, result.title)
            Analytics.logEvent(Analytics.eventJwtCallbackResponse, "status", "success")
        }else if(result.message != null && DetectHtmlContent.isHtml(result.message)){
            showResponseState(true, false, isFromOtherBarCodeWithoutJwt, result.status, result.message,result.title)
            val eventCauseMap = HashMap<String, String?>()
            eventCauseMap["status"] = "failure"
            eventCauseMap["cause"] = result.message
            Analytics.logEventWithParams(Analytics.eventJwtCallbackResponse, eventCauseMap)
        }else{
            showResponseState(true, false, isFromOtherBarCodeWithoutJwt, result.status, result.message, result.title)
        }

    }

    /**
     * Encrypted preference store used for SUCCESS_DASHBOARD and DEFAULT_REGION. It is initialised
     * at construction, so it is ready before any lifecycle call reads it.
     */
    private var preferenceHelper = EncryptedPrefs()

    /**
     * Error codes in ErrorCodeJson.errorsCodeList are handled outside the result panels: with a
     * dashboard session the device is unlinked, otherwise a snackbar shows the message mapped from
     * the assets file. Any other code is shown as a denied or HTML result with no title.
     */
    @Subscribe
    fun onJsonWebTokenDataErrorEvent(jwtCallBackErrorEvent: JwtCallBackErrorEvent) {
        if (ErrorCodeJson.errorsCodeList.contains(jwtCallBackErrorEvent.errorCode)) {
            if (preferenceHelper.getString2(activity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(activity, preferenceHelper, jwtCallBackErrorEvent.errorCode, jwtCallBackErrorEvent.message, coordinatorLayout)
            } else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, jwtCallBackErrorEvent.errorCode, jwtCallBackErrorEvent.message), true)
            }
        } else {
            showResponseState(true, false, isFromOtherBarCodeWithoutJwt, jwtCallBackErrorEvent.status, jwtCallBackErrorEvent.message, null)
        }
    }


    private lateinit var mTextViewTemplateName: TextView

    /**
     * Treats null, empty and the literal string "null" as no name and hides the label. It then
     * clears IdentityRequestInfo, so later reads of the name through the singleton run after this
     * clear.
     */
    private fun updateTemplateName() {
        val templateName = IdentityRequestInfo.getInstance()?.getName()
        if (templateName != null && templateName.length > 0 && templateName != "null") {
            mTextViewTemplateName.text = templateName
        } else {
            mTextViewTemplateName.visibility = View.GONE
        }
        IdentityRequestInfo.getInstance()?.clear()
    }


    /**
     * Returns false for a null, empty or "null" id, when no card JSON is stored for the
     * DEFAULT_REGION preference, or when no card matches. Otherwise the first card whose id
     * matches ignoring case decides the result.
     */
    private fun isCardExpired(mDatabaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo, cardId: String?): Boolean {
        var expiredValue = false
        if (cardId != null && cardId.isNotEmpty() && cardId != "null") {
            val cardJsonInfoData = mDatabaseHelperDashBoardInfo.getCardJsonInfoData(preferenceHelper.getString2(context, "DEFAULT_REGION"));
            var mCardData = ArrayList<Card>()
            if (cardJsonInfoData != null) {
                val gson = Gson()
                val listType: Type = object : TypeToken<ArrayList<Card?>?>() {}.type
                // Gson fills the list through a TypeToken, which keeps the generic element type,
                // Card, that would otherwise be erased at runtime.
                mCardData = gson.fromJson(cardJsonInfoData.toString(), listType)
            }

            for (i in mCardData.indices) {
                if (mCardData[i].cardId.equals(cardId, ignoreCase = true)) {
                    expiredValue = mCardData[i].expired.toBoolean()
                    break
                }
            }
        }
        return expiredValue
    }


    /**
     * The inner try lets hideLoading2 still run when JWT parsing or the update fails; the outer
     * try also covers a failing updateTemplateName, and in that case the loader stays shown.
     */
    private fun refreshAfterDelay(fragment: IdentityRequestFragment) {
        try {
            fragment.updateTemplateName()

            try{
                // Runs after updateTemplateName has cleared the singleton, so the update works on
                // a cleared instance.
                IdentityRequestInfo.getInstance()?.update(JwtParser.parse())
            }catch (ignored: Exception){
                Timber.d(ignored)
            }

            fragment.hideLoading2()
        } catch (ignored: Exception) {
            Timber.d(ignored)
        }
    }

    private var pendingValues: MutableMap<Any, Any> = HashMap()
    private var extraData: MutableMap<Any, Any> = HashMap()
    private var isCardExpired = false


    private var scannerCardId: String? = ""
    /**
     * Chooses which panel is visible. When isFromAccept is false it shows the request data, the
     * no-card panel for a barcode without a JWT, or the no-card panel when there is no scanner
     * card id and a card title is flagged. When isFromAccept is true it shows complete, denied or
     * HTML based on the status. isFromOtherBarCodeWithoutJWT is read only on the first side. For
     * example, status "failed" with an HTML message shows the WebView and returns early.
     */
    private fun showResponseState(isFromAccept: Boolean,isHasCardDotTitle : Boolean, isFromOtherBarCodeWithoutJWT : Boolean, mStatus: String?, mResponseMessage: String?, mTitle: String?) {
        if (!isFromAccept) {
            if (isFromOtherBarCodeWithoutJWT) {
                mScrollViewIdentityRequestData.visibility = View.GONE
                mRelativeLayoutIdentityRequestDataExchange.visibility = View.GONE
                mRelativeLayoutIdentityRequestDataExchangeDenied.visibility = View.GONE
                mWebViewHtmlResponse.visibility = View.GONE

                mTextViewSorryNoInfoText.text = requireActivity().resources.getString(R.string.ssdk_dialog_title_sorry)
                mTextViewPleaseHaveCorrectInfo.text = resources.getString(R.string.ssdk_dialog_title_correct_info)
                mRelativeLayoutNoCardDataFound.visibility = View.VISIBLE
                // Early return so the no-card panel set visible just above is not hidden by the
                // last line.
                return
            } else if (!Utils.isNull(scannerCardId)) {
                mScrollViewIdentityRequestData.visibility = View.VISIBLE
                mRelativeLayoutIdentityRequestDataExchange.visibility = View.GONE
                mRelativeLayoutIdentityRequestDataExchangeDenied.visibility = View.GONE
                mWebViewHtmlResponse.visibility = View.GONE
            } else {
                if(isHasCardDotTitle){
                    // Marks the app state sticky before showing the no-card panel; every accept
                    // result below does the same.
                    AppState.getInstance()!!.setSticky(true)
                    mScrollViewIdentityRequestData.visibility = View.GONE
                    mRelativeLayoutIdentityRequestDataExchange.visibility = View.GONE
                    mRelativeLayoutIdentityRequestDataExchangeDenied.visibility = View.GONE
                    mWebViewHtmlResponse.visibility = View.GONE
                    mRelativeLayoutNoCardDataFound.visibility = View.VISIBLE
                    return
                }else{
                    mScrollViewIdentityRequestData.visibility = View.VISIBLE
                    mRelativeLayoutIdentityRequestDataExchange.visibility = View.GONE
                    mRelativeLayoutIdentityRequestDataExchangeDenied.visibility = View.GONE
                    mWebViewHtmlResponse.visibility = View.GONE
                }
            }
        } else {
            AppState.getInstance()!!.setSticky(true)
            // The status comparison ignores case, so "SUCCESS" also counts as success; a null
            // status falls through to the failure side.
            if (mStatus.equals("success", ignoreCase = true)) {
                mScrollViewIdentityRequestData.visibility = View.GONE
                mRelativeLayoutIdentityRequestDataExchange.visibility = View.VISIBLE

                // Falls back to a stock title or message whenever Utils.isNull reports the server
                // value as missing.
                if (Utils.isNull(mTitle)) {
                    mTextViewTitle.text = requireActivity().resources.getString(R.string.ssdk_text_exchange_complete)
                } else {
                    mTextViewTitle.text = mTitle
                }
                if (Utils.isNull(mResponseMessage)) {
                    mTextViewInfoSuccessMessage.text = resources.getString(R.string.ssdk_success_api_response)
                } else {
                    mTextViewInfoSuccessMessage.text = mResponseMessage
                }
                mRelativeLayoutIdentityRequestDataExchangeDenied.visibility = View.GONE
                mWebViewHtmlResponse.visibility = View.GONE
            } else {
                // An HTML message gets the WebView in place of the denied panel; the return keeps
                // the shared final step from running.
                if (DetectHtmlContent.isHtml(mResponseMessage)) {
                    mScrollViewIdentityRequestData.visibility = View.GONE
                    mRelativeLayoutIdentityRequestDataExchange.visibility = View.GONE
                    mRelativeLayoutIdentityRequestDataExchangeDenied.visibility = View.GONE
                    mWebViewHtmlResponse.visibility = View.VISIBLE
                    mRelativeLayoutNoCardDataFound.visibility = View.GONE
                    loadHtmlResponse(mWebViewHtmlResponse, mResponseMessage)
                    return
                }
                mScrollViewIdentityRequestData.visibility = View.GONE
                mRelativeLayoutIdentityRequestDataExchange.visibility = View.GONE
                if (Utils.isNull(mTitle)) {
                    mTextViewTitle.text = resources.getString(R.string.ssdk_exchange_denied_title)
                } else {
                    mTextViewTitle.text = mTitle
                }
                if (Utils.isNull(mResponseMessage)) {
                    mTextViewInfoErrorMessage.text = resources.getString(R.string.ssdk_error_api_response)
                } else {
                    mTextViewInfoErrorMessage.text = mResponseMessage
                }
                mRelativeLayoutIdentityRequestDataExchangeDenied.visibility = View.VISIBLE
                mWebViewHtmlResponse.visibility = View.GONE
            }
        }
        // Reached by every path that did not return early, so the no-card panel is hidden for
        // request data, complete and denied states.
        mRelativeLayoutNoCardDataFound.visibility = View.GONE
    }



    private var pendingText = ""



    private lateinit var mLinearLayoutRequestDetail: LinearLayout
    private lateinit var mLinearLayoutInstituteInfo: LinearLayout
    private lateinit var linearActionView: LinearLayout
    private lateinit var mLinearIdentityParent: LinearLayout
    private lateinit var recyclerViewPayloadData: RecyclerView
    private lateinit var recyclerViewIdentityRequestData: RecyclerView
    private lateinit var mTextViewRequestDetails: TextView
    private lateinit var textValueOfCallBackUrl: TextView
    private lateinit var mTextViewTitle: TextView
    private lateinit var mTextViewInfoSuccessMessage: TextView
    private lateinit var mTextViewInfoErrorMessage: TextView
    private lateinit var mTextViewDeclineButton: TextView
    private lateinit var textViewTopic: TextView
    private lateinit var textViewRequest: TextView
    private lateinit var textLabelExpiredInfo: TextView
    private lateinit var mTextViewPublicKey: TextView
    private lateinit var mTextViewValueInstituteName: TextView
    private lateinit var mTextViewSorryNoInfoText: TextView
    private lateinit var mTextViewPleaseHaveCorrectInfo: TextView
    private lateinit var mTextViewCards: TextView
    private lateinit var imageIconOfSuccessError: ImageView
    private lateinit var mWebViewHtmlResponse: WebView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var toolbar: Toolbar;
    private lateinit var mScrollViewIdentityRequestData: ScrollView
    private lateinit var mRelativeLayoutIdentityRequestDataExchangeDenied: RelativeLayout
    private lateinit var mRelativeLayoutIdentityRequestDataExchange: RelativeLayout
    private lateinit var mRelativeLayoutNoCardDataFound: RelativeLayout



    /**
     * Loads the server message into the WebView as HTML with JavaScript on. Links that open new
     * windows go to the chrome client from Utils, and the loader follows page start and finish.
     * Any exception while setting up is logged and swallowed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadHtmlResponse(mWebViewHtmlResponse: WebView?, mResponseMessage: String?) {

        try {
            mWebViewHtmlResponse!!.visibility = View.VISIBLE
            val settings = mWebViewHtmlResponse.settings
            // Multiple-window support is what lets the chrome client receive window requests from
            // target="_blank" links.
            mWebViewHtmlResponse.settings.setSupportMultipleWindows(true)
            mWebViewHtmlResponse.webChromeClient = Utils.redirectWebViewBlankTargetToBrowser()
            mWebViewHtmlResponse.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView, url: String) {
                    hideLoading2()
                }

                @SuppressLint("NewApi")
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    resetState()
                    showLoading2()
                    isCancelable = true
                }

                // When the failing URL is not the message, the WebView switches to cache-first
                // mode and loads the message as a URL. If the failing URL equals the message, a
                // "sorry" dialog is shown in either cache mode, which stops a second retry.
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

                    if (view.settings.cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && mResponseMessage == failingUrl) {
                        view.loadUrl("")
                        DialogBox(activity, resources.getString(R.string.ssdk_dialog_title_sorry), resources.getString(R.string.ssdk_server_error_message), activity!!.resources.getString(android.R.string.ok), object : IDialogBoxListener {
                            override fun onDialogOkPressed() {

                            }

                            override fun onDialogCancelPressed() {

                            }

                            override fun getInputData(input: CharSequence) {

                            }

                            override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                            }
                        })
                    } else if (mResponseMessage == failingUrl) {
                        view.loadUrl("")
                        DialogBox(activity, resources.getString(R.string.ssdk_dialog_title_sorry), resources.getString(R.string.ssdk_server_error_message), activity!!.resources.getString(android.R.string.ok), object : IDialogBoxListener {
                            override fun onDialogOkPressed() {

                            }

                            override fun onDialogCancelPressed() {

                            }

                            override fun getInputData(input: CharSequence) {

                            }

                            override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                            }
                        })
                    } else {
                        view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                        mResponseMessage?.let { view.loadUrl(it) }
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }

            }
            // JavaScript is turned on here, before the load call below, so it is already active
            // when the content loads.
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            // A null message loads nothing and leaves the WebView as it was set up above.
            mResponseMessage?.let { mWebViewHtmlResponse.loadDataWithBaseURL("", it, "text/html", "UTF-8", "") }
        } catch (ignored: Exception) {
            Timber.d(ignored)
        }
    }
}
