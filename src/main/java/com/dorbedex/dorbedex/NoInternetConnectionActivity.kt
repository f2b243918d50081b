/*
 * Shows a no-connection notice under a toolbar with a bold title, and the window is marked secure.
 * The title is the code stored in SettingsManager when there is one, otherwise the screen's own
 * string. initToolbar has to run before setupToolbar, which reads the lateinit toolbar field.
 */
package com.dorbedex.dorbedex

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.utilities.LocaleManager
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds

class NoInternetConnectionActivity : AppCompatActivity() {
	private var connectionStatus: String? = null
	private lateinit var toolbar: Toolbar

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// FLAG_SECURE blocks screenshots and blanks the window in the recent-apps view.
		window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
		setContentView(ValueIds.activity_no_internet_connection)
		// The toolbar has to be found before setupToolbar and the navigation listener use it.
		initToolbar()
		loadConnectionStatus()
		// The code a scanner screen stored as its title; started from elsewhere, the screen's own name.
		val title = SettingsManager.getOrCreateInstance()!!.getCode() ?: getString(StringIds2.no_internet_connection)
		setupToolbar(toolbar, title)
		toolbar.setNavigationOnClickListener {
			onBackPressed()
		}
	}

	private fun initToolbar() {
		toolbar = findViewById(ResourceIds.toolbar)
	}

	private fun loadConnectionStatus() {
		val bundle = intent.extras
		if (bundle != null) {
			// Stays null when the key is absent.
			connectionStatus = bundle.getString("CONNECTION_STATUS")
		}
	}

	private fun setupToolbar(mToolBar: Toolbar, mTitle: String?) {
		// This comes first so that supportActionBar is non-null for the !! calls below.
		setSupportActionBar(mToolBar)
		supportActionBar!!.run {
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowHomeEnabled(true)
		}
		val mString = SpannableString(mTitle)
		// Bolds the whole title, from 0 to its length.
		mString.setSpan(StyleSpan(Typeface.BOLD), 0, mString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		supportActionBar!!.setTitle(mString)
	}

	override fun attachBaseContext(newBase: Context) {
		// Applies the stored language to the base context before resources load.
		super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
	}
}
