/*
 * Shared base for fragments. It routes onCreateView to an overridable createContentView and keeps
 * the fragment registered on the BusProvider bus from onResume until onPause. It also manages a
 * single ProgressDialogFragment used as a loading indicator. resetState has to create the dialog
 * before showLoading2 can display it. hideLoading2 and dismissProgressDialog find the dialog by
 * its tag in the activity's fragment manager rather than through the field. The action bar is
 * adjusted only while NotificationDetailFragment2 occupies the container.
 */
package app.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.notification2.NotificationDetailFragment2
import app.resources2.DrawableIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import com.login.BusProvider
import com.login.LoginUrls
import com.login.LoginView
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import timber.log.Timber

/**
 * resetState, showLoading2 and hideLoading2 below override members of the implemented interfaces.
 */
abstract class BaseFragment : Fragment(), LoginView, LoginUrls {

    /**
     * Created only by resetState; every other use of this field checks isInitialized first, and
     * dismissal goes by tag instead.
     */
    private lateinit var mProgressDialogBox: ProgressDialogFragment
    /**
     * Lets registerBus and unregisterBus act once per resume and pause pair; registerToBus and
     * unregisterFromBus do not consult it.
     */
    private var isRegistered = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return createContentView(inflater, container, savedInstanceState)
    }

    /**
     * Returns null by default, so a subclass that does not override it has no view.
     */
    open fun createContentView(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = null

    open fun onViewReady(view: View?) {}

    override fun onDestroy() {
        super.onDestroy()
        try {
            Utils.hideSoftKeyboard(activity)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Clears the custom up indicator if NotificationDetailFragment2 is in the container when any
     * view built on this base is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            updateActionBar(false)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            unregisterBus()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers before refreshing the action bar; onPause undoes this through unregisterBus.
        registerBus()
        updateActionBar(false)
    }

    /**
     * Acts only when container holds NotificationDetailFragment2. A true argument sets
     * the indicator and a bold title scaled by 1.05, while false clears the custom indicator.
     */
    private fun updateActionBar(isFromResume: Boolean) {
        try {
            val activity = activity as AppCompatActivity?
            if (activity != null) {
                if (
                    activity.supportFragmentManager.findFragmentById(
                        ResourceIds.container
                    ) is NotificationDetailFragment2
                ) {
                    if (activity.supportActionBar != null) {
                        if (isFromResume) {
                            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                            activity.supportActionBar!!.setHomeAsUpIndicator(
                                DrawableIds.home_as_up_indicator
                            )
                            // Setting the activity title also updates the support action bar
                            // title, which is read back on the next line and wrapped in spans.
                            activity.title = getString(StringIds2.notification_detail_title)
                            val spannableTitle = SpannableString(
                                (activity as AppCompatActivity).supportActionBar!!.title
                            )
                            spannableTitle.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                spannableTitle.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannableTitle.setSpan(
                                RelativeSizeSpan(1.05f), 0, spannableTitle.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            activity.supportActionBar!!.title = spannableTitle
                        } else {
                            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                            activity.supportActionBar!!.setHomeAsUpIndicator(null)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Registers any target without the isRegistered guard; an IllegalArgumentException from the
     * bus is logged, while other exceptions propagate.
     */
    fun registerToBus(target: Any) {
        try {
            BusProvider.getBus().register(target)
        } catch (e: IllegalArgumentException) {
            Timber.e("Otto Already registered")
        }
    }

    /**
     * Same pattern for removal: only IllegalArgumentException is caught and logged.
     */
    fun unregisterFromBus(target: Any) {
        try {
            BusProvider.getBus().unregister(target)
        } catch (e: IllegalArgumentException) {
            Timber.e("Otto Already unregistered")
        }
    }

    open fun onInitialized() {}

    private fun registerBus() {
        try {
            if (!isRegistered) {
                BusProvider.getBus().register(this)
                isRegistered = true
            }
        } catch (ex: IllegalArgumentException) {
            Timber.e("BaseFragment Already registered", ex)
        }
    }

    private fun unregisterBus() {
        try {
            if (isRegistered) {
                BusProvider.getBus().unregister(this)
                isRegistered = false
            }
        } catch (ex: IllegalArgumentException) {
            Timber.e("BaseFragment Already un registered", ex)
        }
    }

    /** Whether Back cancels the progress dialog. */
    var isCancelable = true
        set(value) {
            // Stores the flag for dialogs that resetState creates later and applies it at once to
            // a dialog that already exists.
            field = value
            if (::mProgressDialogBox.isInitialized) mProgressDialogBox.isCancelable = value
        }

    override fun resetState() {
        try {
            // Replaces the field with a new dialog each time. A dialog that is already showing
            // stays attached and can still be found by tag in dismissProgressDialog.
            mProgressDialogBox = ProgressDialogFragment()
            mProgressDialogBox.isCancelable = isCancelable
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun hideLoading2() {
        try {
            // Dismissal is posted to the UI thread, so callers on other threads can use this
            // method; requireActivity throws when the fragment is detached, and that error is
            // logged.
            requireActivity().runOnUiThread { dismissProgressDialog() }
        } catch (e: Exception) {
            Timber.e(e, "Error in hideLoading()")
        }
    }

    override fun showLoading2() {
        try {
            // isAdded is tested before requireActivity, so a detached fragment fails the condition
            // instead of throwing. The added and visible checks stop repeated page starts from
            // stacking dialogs.
            if (::mProgressDialogBox.isInitialized && isAdded && !requireActivity().isFinishing &&
                !requireActivity().isDestroyed && !mProgressDialogBox.isAdded && !mProgressDialogBox.isVisible
            ) {
                Timber.tag("BaseFragment")
                    .d("showLoading: Displaying Progress Dialog")
                // The tag must match the lookup in dismissProgressDialog.
                mProgressDialogBox.show(requireActivity().supportFragmentManager, "ProgressDialogFragment")
            } else {
                Timber.tag("BaseFragment")
                    .d("showLoading: Progress Dialog already visible or not needed")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in showLoading()")
        }
    }

    /**
     * The new dialog takes the current isCancelable value before it is shown.
     */
    fun showProgressDialog() {
        resetState()
        showLoading2()
    }

    fun setProgressNotCancelable() {
        // Affects the existing dialog and any dialog that resetState creates later.
        isCancelable = false
    }

    fun dismissProgressDialog() {
        val fragmentManager = requireActivity().supportFragmentManager

        val fragment = fragmentManager.findFragmentByTag("ProgressDialogFragment")
        // The type check also covers a missing tag, where findFragmentByTag returns null.
        if (fragment is ProgressDialogFragment) {
            Timber.tag("BaseFragment").d("hideLoading: Dismissing Progress Dialog")
            fragment.dismissAllowingStateLoss()
            // Runs the removal at once, so a showLoading2 that follows right away sees the dialog
            // as not added and can show it again.
            fragmentManager.executePendingTransactions()
        } else {
            Timber.tag("BaseFragment")
                .d("hideLoading: Dialog not found or already dismissed")
        }
    }

    companion object
}
