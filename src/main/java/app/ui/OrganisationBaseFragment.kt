/*
 * An abstract fragment base that binds a coordinator layout, hides an optional info panel and,
 * while the shared AppState reports loading, shows an in-progress dialog and disables the
 * notification menu item. Subclasses use it to find an organisation's account and card template
 * ids and pass them to the token interactor, which must first be set with setTokenInteractor. They
 * also use it to put a bold title in the action bar. The flag set by setInvitationFlow picks the
 * flow label from getFlowType. The loading flag lives in the AppState singleton and is cleared by
 * the dialog listener when either button is pressed.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.resources2.ColorIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import com.telsanor.model.submodel.Support
import com.dorbedex.dorbedex.AppState
import com.zenmedex.model.Organization
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import interactor.AuthSuccessEvent
import timber.log.Timber
import java.util.Objects
import java.util.UUID

abstract class OrganisationBaseFragment : BaseFragment() {


    /**
     * Assigned in onViewReady, so getCoordinatorLayout and showSnackBar throw if they are called
     * before the view is ready.
     */
    private lateinit var coordinatorLayout: CoordinatorLayout
    private var contentLayout: LinearLayout? = null
    private var infoLayout: LinearLayout? = null

    private var isInvitationFlow = false
    private  var tokenInteractor: AuthSuccessEvent? = null
    companion object {
        /**
         * Companion fields are shared by every instance of every subclass; previousTitle is
         * overwritten by each setActionBarTitle call.
         */
        private var appTitle: String? = null
        private var previousTitle: String? = null

        /** A fresh random key for one card-issuing session. */
        fun createSessionKey(): String = UUID.randomUUID().toString()

        fun getAppTitle(): String? {
            return appTitle
        }
    }




    override fun onViewReady(view: View?) {
        super.onViewReady(view)
        // The cast is non-nullable, so the view must contain this id as a CoordinatorLayout, and
        // the view itself must not be null.
        coordinatorLayout = view!!.findViewById<View>(ResourceIds.coordinatorLayout) as CoordinatorLayout
        // The nullable cast lets layouts without an info panel pass; the guard below only hides
        // the panel when it exists.
        infoLayout = view.findViewById<View>(ResourceIds.infoLayout) as LinearLayout?
        if (infoLayout != null) {
            infoLayout!!.setVisibility(View.GONE)
        }
        contentLayout = view.findViewById<View>(ResourceIds.contentLayout) as LinearLayout?

        buildUnderlinedText()
        val state: AppState = AppState.getInstance()!!
        // Turning on the options menu makes onPrepareOptionsMenu run, and that is where the
        // notification item gets disabled while loading.
        if (state.loading) {
            setHasOptionsMenu(true)
            DialogBox(activity,  (requireActivity().resources.getString(StringIds2.defaultTitle)),
                requireActivity().resources.getString(StringIds2.inProgressMessage),  requireActivity().resources.getString(android.R.string.ok), ConfirmDialogListener())
        }
    }

    /**
     * A nested class, not an inner one, so it holds no fragment reference; both buttons reset the
     * shared loading flag, so the dialog does not reappear until something sets it again.
     */
    class ConfirmDialogListener: IDialogBoxListener {
         override fun onDialogOkPressed(){
            AppState.getInstance()!!.loading=false
        }

        override fun onDialogCancelPressed(){
            AppState.getInstance()!!.loading=false
        }


        override fun getInputData(input: CharSequence) {

        }

        override fun getListSelectData(
            selectedItem: Int,
            selectData: String,
            selectDataUrl: String,
            organization: Organization
        ) {
        }

    }
    /**
     * Returns [accountId, cardTemplateId]. The name match ignores case and the loop never breaks,
     * so the last match wins. For example, cards "Gold" and "gold" with mCardName "GOLD" give the
     * second card's template id. With no match, index 1 stays null.
     */
    public fun getCardIdentifiers(
        mOrganization: Organization,
        mCardName: String?
    ): Array<String?> {
        //[accountId, cardTemplateId]
        val params = arrayOfNulls<String>(2)
        params[0] = mOrganization.accountId
        val size: Int = mOrganization.cards.size
        var i = 0
        while (i < size) {
            if (mOrganization.cards[i].cardName.equals(
                    mCardName,
                    true
                )
            ) {
                params[1] = mOrganization.cards[i].cardTemplateId
            }
            i++
        }
        return params
    }

    fun getFlowType(): String {
        // true gives "invitation"; the default false gives "search".
        val flow = if (isInvitationFlow) "invitation" else "search"
        return flow
    }




    fun requestTokens(
        context: Context?,
        mApp: String?,
        mAppVersion: String?,
        mAppType: String?,
        mUserToken: String?,
        mDeviceToken: String?,
        mAccountId: String?,
        mCardTemplateId: String?,
        region: String?
    ) {

        // Throws if no non-null interactor was set beforehand. The fragment passes itself as an
        // argument alongside the request values.
        tokenInteractor!!.getToken(
            context,
            mApp,
            mAppVersion,
            mAppType,
            mUserToken,
            mDeviceToken,
            mAccountId,
            mCardTemplateId,
            this, region
        )
    }

    fun getActionBarTitle(mContext: Context): String {
        // Yields an empty string when the context is not an AppCompatActivity, there is no action
        // bar, or the title is null.
        val actionBar: ActionBar? = (mContext as? AppCompatActivity)?.supportActionBar
        return actionBar?.title?.toString() ?: ""
    }

    fun getCoordinatorLayout(): CoordinatorLayout {
        return coordinatorLayout
    }



    fun setClickListener(onClickLister: View.OnClickListener){
    }

    fun isInvitationFlowEnabled(): Boolean {
        return isInvitationFlow
    }


    fun setTokenInteractor(getTokenInteractor: AuthSuccessEvent?) {
        tokenInteractor = getTokenInteractor
    }

    fun setInvitationFlow(invitationFlow: Boolean) {
        isInvitationFlow = invitationFlow
    }








    open fun validateSupport(support: Support?) {
        if (!(support == null
                    || !Utils.isNull(support.email) || !Utils.isNull(support?.message) || !Utils.isNull(support?.phone))
        ) {
        }
    }

    open fun showSnackBar(mMessage: String?, isErrorMessage: Boolean) {
        Utils.showSnackBar(coordinatorLayout, mMessage, isErrorMessage)
    }

    /**
     * The context is cast without a check, so any other context throws ClassCastException. The
     * title is written to this fragment's own activity, while the home-button flags go to
     * mContext's action bar.
     */
    fun setActionBarTitle(mContext: Context, mTitle: String?) {
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mContext.supportActionBar!!.setDisplayShowHomeEnabled(true)
        val s = SpannableString(mTitle)
        // The bold span covers the whole title, from 0 to its length.
        s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar!!.title = s
        try {
            // Stores the title just set, as a plain string without spans; any failure here is only
            // logged.
            previousTitle = Objects.requireNonNull(mContext.supportActionBar!!.title).toString()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Any exception from resolving strings or setting the title, including a failed cast, is
     * logged and swallowed.
     */
    fun setTitleForFlow(mContext: Context, isInAddCardFlow: Boolean) {
        try {
            setActionBarTitle(
                mContext,
                if (isInAddCardFlow) mContext.resources.getString(StringIds2.addCardTitle) else mContext.resources.getString(
                    StringIds2.defaultTitle
                )
            )
        } catch (e: java.lang.Exception) {
            Timber.d(e)
        }
    }

    fun checkIssuanceType(issuanceType: String, isInAddCardFlow: Boolean) {
        try {
            // Matching ignores case, so "Self-Issued" also takes this branch.
            if (issuanceType.equals(
                    "self-issued",
                    true
                )
            ) {
                val title: String = getString(StringIds2.selfIssuedTitle)
                val description: String = getString(StringIds2.selfIssuedDescription)
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    private fun buildUnderlinedText() {
        val findCardsCTA = getString(StringIds2.findCards)
        val findCardsSpan = SpannableString(findCardsCTA)
        // The link colour and underline both span the entire string.
        findCardsSpan.setSpan(
            ForegroundColorSpan(resources.getColor(ColorIds.linkColor)),
            0,
            findCardsSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findCardsSpan.setSpan(UnderlineSpan(), 0, findCardsSpan.length, 0)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val state: AppState = AppState.getInstance()!!
        if (state.loading) {
            // The null check covers menus without this item; the item is disabled only while
            // loading, and this method never re-enables it.
            if (menu.findItem(ResourceIds.notification)!=null) {
                menu.findItem(ResourceIds.notification).isEnabled = false
            }
        }
    }






}
