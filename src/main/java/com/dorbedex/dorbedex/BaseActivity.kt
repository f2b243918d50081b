package com.dorbedex.dorbedex

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.login.LoginView
import com.utilities.ProgressDialogFragment

/**
 * Template base of the single-screen activities: sets the layout, lets the subclass find its
 * views, then hands it the launch extras; lifecycle steps are passed on as onActivity* hooks. It
 * shows the loader of the server requests it starts.
 */
abstract class BaseActivity : AppCompatActivity(), LoginView {

    @JvmField
    protected val TAG: String = javaClass.simpleName

    protected abstract fun getLayoutResId(): Int

    protected open fun setupViews() {}

    protected open fun handleIntentExtras(savedInstanceState: Bundle?, intent: Intent?) {}

    protected open fun onActivityStart() {}

    protected open fun onActivityResume() {}

    protected open fun onActivityPause() {}

    protected open fun onActivityPause2() {}

    private var progressDialog: ProgressDialogFragment? = null

    override fun showLoading2() {
        // Skipped when a loader is already showing, or once state is saved, where showing the
        // dialog would throw.
        if (progressDialog?.isAdded == true || supportFragmentManager.isStateSaved) return
        progressDialog = ProgressDialogFragment().also { it.show(supportFragmentManager, "ProgressDialogFragment") }
    }

    override fun hideLoading2() {
        // Allows state loss because a reply may arrive after the activity's state is saved.
        progressDialog?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        progressDialog = null
    }

    /** Takes down the loader of the last request. */
    override fun resetState() {
        hideLoading2()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are found after the layout is set and before the extras are handled.
        setContentView(getLayoutResId())
        setupViews()
        handleIntentExtras(savedInstanceState, intent)
    }

    override fun onStart() {
        super.onStart()
        onActivityStart()
    }

    override fun onResume() {
        super.onResume()
        onActivityResume()
    }

    override fun onPause() {
        // The subclass hook runs before the superclass pause and stop, the reverse of start and
        // resume.
        onActivityPause()
        super.onPause()
    }

    override fun onStop() {
        onActivityPause2()
        super.onStop()
    }
}
