/*
 * Shows a gallery of the File items passed in MEDIA_LIST in a horizontal ViewPager2 with a tab
 * strip, opening at SELECT_DATA_POSITION. Icon clicks arriving through IIconClickListener jump to
 * a page. Both the close button and back clear the dashboard load flag and the lock flag.
 */
package com.dorbedex.dorbedex

import app.adapters.MediaAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.utilities.AccessibilityRolesEnum
import com.utilities.Constants
import com.utilities.IIconClickListener
import com.utilities.Utils
import com.utilities.UtilsNew
import app.ui.binding.TabPagerContentBinding
import app.resources2.StringIds2

class MediaScreenActivity : AppCompatActivity(), IIconClickListener {
	private val mediaList: List<Any> by lazy {
		// Read lazily on first use in setupViewPager; a missing extra, or one that is not a list,
		// gives an empty list.
		intent.getSerializableExtra("MEDIA_LIST") as? MutableList<Any> ?: ArrayList()
	}
	/**
	 * Falls back to page 0 when the extra is absent.
	 */
	private val selectedPosition: Int by lazy { intent.getIntExtra("SELECT_DATA_POSITION", 0) }

	private lateinit var binding: TabPagerContentBinding
	private lateinit var mediaAdapter: MediaAdapter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Utils.setWindowFlags(this)
		binding = TabPagerContentBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setupAccessibility()
		setupViewPager()
		setupCloseButton()
	}

	private fun setupAccessibility() {
		val description = getString(StringIds2.close)
		UtilsNew.delegateAccessibility(binding.txtClose, description, AccessibilityRolesEnum.BUTTON.role)
	}

	private fun setupCloseButton() {
		binding.txtClose.setOnClickListener {
			BaseDashboardActivity.setLoadData(false)
			Constants.isLocked = false
			finish()
		}
	}

	private fun setupViewPager() {
		// filterIsInstance keeps only File entries, so [File, other, File] gives two pages, and
		// page numbers count only the kept files.
		mediaAdapter = MediaAdapter(this, mediaList.filterIsInstance<com.telsanor.model.submodel.File>())
		val viewPager = binding.viewPager
		viewPager.adapter = mediaAdapter
		viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
		// The adapter is attached first, so the pager has pages to move to.
		viewPager.currentItem = selectedPosition

		val tabLayout = binding.tabLayout
		// The empty configure lambda leaves the tabs without text; the mediator still makes one
		// tab per page and keeps selection in step.
		val tabConfigurationStrategy = TabLayoutMediator(tabLayout, binding.viewPager) { _, _ -> }
		tabConfigurationStrategy.attach()
	}

	/**
	 * The page is set directly, with no range check here.
	 */
	override fun iconClick(position: Int) {
		binding.viewPager.currentItem = position
	}

	override fun onBackPressed() {
		// Same flag resets as the close button, after the default back handling.
		super.onBackPressed()
		BaseDashboardActivity.setLoadData(false)
		Constants.isLocked = false
	}
}
