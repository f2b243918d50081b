package com.dorbedex.dorbedex

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Template base of the single-screen activities: sets the layout, lets the subclass find its
 * views, then hands it the launch extras; lifecycle steps are passed on as onActivity* hooks.
 */
abstract class BaseActivity : AppCompatActivity() {

    @JvmField
    protected val TAG: String = javaClass.simpleName

    protected abstract fun getLayoutResId(): Int

    protected open fun setupViews() {}

    protected open fun handleIntentExtras(savedInstanceState: Bundle?, intent: Intent?) {}

    protected open fun onActivityStart() {}

    protected open fun onActivityResume() {}

    protected open fun onActivityPause() {}

    protected open fun onActivityPause2() {}

    /** Starts the screen over from its launch intent. */
    protected open fun resetState() {
        recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        onActivityPause()
        super.onPause()
    }

    override fun onStop() {
        onActivityPause2()
        super.onStop()
    }
}
