/*
 * Runs the sign-in screen: an email tab and a phone tab sit over a pager filled by
 * HomePagerAdapter, and tab and pager selection follow each other in both directions. The views
 * are found in setupViews, and handleIntentExtras then wires the action bar, tabs, pager and
 * listeners, so it depends on those views having been assigned first. Back presses first close
 * fragments stacked in the container, then step back through the login panels, and only then leave
 * the screen. The shared SettingsManager instance holds the flags the screen reads and changes:
 * active on resume, focused on back, and visible when leaving.
 */
package com.dorbedex.dorbedex

import app.adapters.HomePagerAdapter
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.google.android.material.tabs.TabLayout
import com.utilities.CustomViewPager
import com.utilities.LocaleManager
import com.utilities.Utils
import app.regions.RegionListFragment
import app.resources2.ColorIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.settings.AboutFragment
import app.settings.AppStatsFragment
import app.settings.InfoWebViewFragment

class LoginEmailPhoneActivity : BaseActivity() {

	private lateinit var toolbar: Toolbar
	private lateinit var tabLayout: TabLayout
	private lateinit var viewPager: CustomViewPager

	/**
	 * Colours the toolbar, shows the up arrow and puts a fully bold title on the action bar;
	 * setSupportActionBar must already have run, or the !! calls throw.
	 */
	private fun setToolbarTitle(mToolbar: Toolbar, mTitle: String) {
		mToolbar.setBackgroundColor(resources.getColor(ColorIds.colorRes3))
		supportActionBar!!.run {
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowHomeEnabled(true)
			toolbar.navigationContentDescription = getString(StringIds2.navigation_description)
		}
		val mString = SpannableString(mTitle)
		// The span runs from 0 to length, so the whole title is bold; EXCLUSIVE_EXCLUSIVE keeps
		// text inserted at either edge unbolded.
		mString.setSpan(StyleSpan(Typeface.BOLD), 0, mString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		supportActionBar!!.setTitle(mString)
	}

	override fun setupViews () {
		super.setupViews()
		// These lateinit fields are set here, and any earlier access throws
		// UninitializedPropertyAccessException.
		toolbar = findViewById(ResourceIds.toolbar)
		tabLayout = findViewById(ResourceIds.tab_layout)
		viewPager = findViewById(ResourceIds.pager)
	}



	override fun getLayoutResId(): Int {
		return ValueIds.activity_login_email_phone_numer
	}

	override fun handleIntentExtras(savedInstanceState: Bundle?, intent: android.content.Intent?) {
		super.handleIntentExtras(savedInstanceState, intent)
		// This must come before setToolbarTitle, which dereferences supportActionBar with !!.
		setSupportActionBar(toolbar)

		val toolbarTitle = resources.getString(StringIds2.sign_in)
		setToolbarTitle(toolbar, toolbarTitle)
		// The email tab (page 0, LoginEmailFragment) and the phone tab (page 1, PhoneLoginFragment).
		tabLayout.addTab(tabLayout.newTab().setText(R.string.email_id))
		tabLayout.addTab(tabLayout.newTab().setText(StringIds2.login_tab_title))
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)


		// Two tabs were added above, so the adapter is told to supply two pages.
		val tabCount = tabLayout.getTabCount()
		val fragmentPagerAdapter = HomePagerAdapter(supportFragmentManager, tabCount)
		viewPager.setAdapter(fragmentPagerAdapter)
		// Swiping the pager moves the tab indicator, and the listener below makes a tab tap move
		// the pager.
		viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
		tabLayout.setOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
			override fun onTabReselected(tab: TabLayout.Tab) {
			}

			override fun onTabSelected(tab: TabLayout.Tab) {
				viewPager.setCurrentItem(tab.position)
			}

			override fun onTabUnselected(tab: TabLayout.Tab) {
			}
		})
		toolbar.setNavigationOnClickListener {
			onBackPressed()
		}
		// Hide the pager while the info web view fragment is on top of the back stack
		supportFragmentManager.addOnBackStackChangedListener {
			// This runs after every push or pop; any other fragment, or an empty container, brings
			// the pager back.
			val currentFragment = supportFragmentManager.findFragmentById(ResourceIds.container)
			val isHidden = currentFragment is InfoWebViewFragment
			viewPager.setVisibility(if (isHidden) View.GONE else View.VISIBLE)
		}
	}



	// The login fragments start the country picker and the verify screen from this activity, so
	// their results are handed on to them.
	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Every fragment in the manager receives every result, whichever fragment made the
		// request.
		supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
	}

	override fun onActivityPause() {

	}

	override fun onActivityResume() {
		// The flag is set back to false before finishing, so it closes only one resumed instance.
		if (SettingsManager.getOrCreateInstance()!!.getActive()) {
			SettingsManager.getOrCreateInstance()!!.setActive(false)
			this.finish()
		}
	}

	override fun onActivityPause2() {
	}

	override fun attachBaseContext(newBase: Context) {
		// Wraps the base context in the stored language so that resources resolve in that locale
		// before any view inflates.
		super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
	}

	override fun onBackPressed() {
		// The choice depends on which fragment currently sits in the container.
		val fragment = supportFragmentManager.findFragmentById(ResourceIds.container)
			if (fragment is RegionListFragment) {
				// Only the region list is popped; the toolbar title stays as it is.
				supportFragmentManager.popBackStack()
			} else if (fragment is InfoWebViewFragment ||
				fragment is AboutFragment || fragment is AppStatsFragment
			) {
				// The title is reset to log_in before the default handling pops the fragment.
				val title = resources.getString(StringIds2.log_in)
				setToolbarTitle(toolbar, title)
				super.onBackPressed()
			} else {
				// Step back through the visible login panels before leaving the screen
				val llRegister = findViewById<LinearLayout>(ResourceIds.ll_register)
				val llFooter = findViewById<LinearLayout>(ResourceIds.ll_footer)
				val llLoginItems = findViewById<ListView>(ResourceIds.ll_login_items)
				val llLogin = findViewById<LinearLayout>(ResourceIds.ll_login)
				// With the register panel showing and the focused flag set, back returns to the
				// login panel and its item list and hides the footer.
				if (llRegister.getVisibility() == View.VISIBLE && SettingsManager.getOrCreateInstance()!!.getFocused()) {
					llRegister.setVisibility(View.GONE)
					llLogin.setVisibility(View.VISIBLE)
					llLoginItems.setVisibility(View.VISIBLE)
					llFooter.setVisibility(View.GONE)
				} else if (llRegister.getVisibility() == View.VISIBLE || (llLogin.getVisibility() == View.VISIBLE && llLoginItems.getVisibility() == View.VISIBLE)) {
					llRegister.setVisibility(View.GONE)
					llLogin.setVisibility(View.GONE)
					llLoginItems.setVisibility(View.GONE)
					llFooter.setVisibility(View.VISIBLE)

				} else {
					// When only the footer is left, the screen exits with result code 27 after
					// clearing the visible flag.
					setResult(27)
					SettingsManager.getOrCreateInstance()?.setVisible(false)
					Utils.onBackPressed(this)
				}
			}
	}



	override fun onResume() {
		super.onResume()
		// The toolbar is marked as an accessibility heading again on each resume.
		ViewCompat.setAccessibilityHeading(toolbar, true)
	}

	companion object
}
