package com.dorbedex.dorbedex

import app.adapters.PrivacySlidesAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.utilities.AccessibilityRolesEnum
import com.utilities.LocaleManager
import com.utilities.Utils
import com.utilities.UtilsNew
import app.ui.binding.TabPagerBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.prefs.EncryptedPrefs
import com.dorbedex.dorbedex.R
import timber.log.Timber

/**
 * Activity to display data privacy information to users using a ViewPager
 */
class DataPrivacyActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener or callback can read it; every later method assumes it
     * is initialized.
     */
    private lateinit var binding: TabPagerBinding
    private lateinit var pagerAdapter: PrivacySlidesAdapter
    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize preferences
        val sharedPreferenceData = EncryptedPrefs()
        // A failed init is only logged, so the theme below still runs, with whatever state the
        // preferences object has.
        try {
            sharedPreferenceData.initPreferences(this)
        } catch (e: Exception) {
            Timber.e("DataPrivacyActivity", "Error initializing preferences", e)
        }

        // Set theme based on user preference
        Utils.setTheme(sharedPreferenceData, this)
        // Applied before setContentView so window flags are in place before the first layout.
        Utils.setWindowFlags(this)

        // Initialize ViewBinding
        binding = TabPagerBinding.inflate(layoutInflater)
        // setupViewPager and setupAccessibility both read binding views, so this must come first.
        setContentView(binding.root)

        // Setup ViewPager
        setupViewPager()

        // Setup accessibility for views
        setupAccessibility()

        // Hide keyboard
        Utils.hideKeyboard(this)
    }

    /**
     * Override attachBaseContext to update locale resources
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            // Runs before onCreate, so resources are localized before any string is loaded; falls
            // back to the plain base if the update returns null.
            val lang: String = LocaleManager.getLanguage(newBase)
            val context = LocaleManager.updateResources(newBase, lang)
            super.attachBaseContext(context ?: newBase)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * Override back button behavior to navigate through slides
     */
    override fun onBackPressed() {
        // Steps back a slide when one exists; on the first slide the default back behaviour runs.
        if (binding.viewPager.currentItem > 0) {
            goToPreviousPage()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Navigate to the previous page in ViewPager or finish the activity
     */
    private fun goToPreviousPage() {
        val currentItem = binding.viewPager.currentItem
        // Page 0 has no previous slide, so back from the first slide closes the screen instead.
        if (currentItem > 0) {
            binding.viewPager.currentItem = currentItem - 1
        } else {
            finish()
        }
    }

    /**
     * Setup ViewPager with adapter and listeners
     */
    private fun setupViewPager() {
        // Initialize adapter
        pagerAdapter = PrivacySlidesAdapter(this)
        binding.viewPager.adapter = pagerAdapter

        // Store reference to the RecyclerView for accessibility focus
        recyclerView = binding.viewPager.getChildAt(0) as? RecyclerView

        // Set up page change callback to update accessibility announcements
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // For example, position 2 of 5 slides is announced as "Page 3 of 5".
                val currentPage = position + 1  // Pages are 0-indexed but users expect 1-indexed
                // With no adapter the count is 0, giving "Page 1 of 0".
                val totalPages = binding.viewPager.adapter?.itemCount ?: 0
                binding.viewPager.announceForAccessibility("Page $currentPage of $totalPages")
            }
        })

        // Set up click listeners
        setupClickListeners()
    }

    /**
     * Setup accessibility delegates for interactive elements
     */
    private fun setupAccessibility() {
        // Registers with the current label; updateControlsForPage registers again whenever the
        // label changes between Next and Done.
        UtilsNew.delegateAccessibility(
            view = binding.layoutNext,
            text = binding.secondTitle.text.toString(),
            role = AccessibilityRolesEnum.BUTTON.role,
            className = Button::class.java.name,
        )
        UtilsNew.delegateAccessibility(
            view = binding.tvSkipp,
            text = getString(R.string.skip),
            role = AccessibilityRolesEnum.BUTTON.role,
            className = Button::class.java.name
        )
        UtilsNew.delegateAccessibility(
            view = binding.layoutBack,
            text = getString(R.string.back),
            role = AccessibilityRolesEnum.BUTTON.role,
            className = Button::class.java.name
        )
    }

    /**
     * Setup listeners for interactive elements
     */
    private fun setupClickListeners() {
        // Back/Previous button
        binding.layoutBack.setOnClickListener {
            // Same path as the system back press, so both stay consistent on the first slide.
            goToPreviousPage()
        }

        // Skip button
        binding.tvSkipp.setOnClickListener {
            finish()
        }

        // Next/Done button
        binding.layoutNext.setOnClickListener {
            val currentItem = binding.viewPager.currentItem
            val totalItems = binding.viewPager.adapter?.itemCount ?: 0

            // With zero items totalItems - 1 is -1, which never matches, so Next keeps advancing
            // instead of finishing.
            if (currentItem == totalItems - 1) {
                // If we're on the last slide, close the activity
                finish()
            } else {
                // Otherwise, go to the next slide
                binding.viewPager.currentItem = currentItem + 1
            }
        }


        // Adjust UI elements when page changes
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // A second callback beside the announcement one; both fire on every page change.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateControlsForPage(position)
            }
        })
    }

    /**
     * Update controls for the current page
     */
    private fun updateControlsForPage(position: Int) {
        val totalItems = binding.viewPager.adapter?.itemCount ?: 0
        // For example, with 4 slides only position 3 is the last page.
        val isLastPage = position == totalItems - 1

        // Update next/done button text
        binding.secondTitle.text = if (isLastPage) getString(R.string.done) else getString(
            R.string.next
        )

        // Must follow the text change, since the delegate takes the label as it stands now.
        UtilsNew.delegateAccessibility(
            view = binding.layoutNext,
            text = binding.secondTitle.text.toString(),
            role = AccessibilityRolesEnum.BUTTON.role,
            className = Button::class.java.name
        )

        // Always show previous button
        binding.layoutBack.visibility = View.VISIBLE

        // Show/hide skip button based on position
        binding.tvSkipp.visibility = if (isLastPage) View.GONE else View.VISIBLE

        // This scope is not tied to the activity lifecycle, so the job can still run after the
        // activity is destroyed.
        CoroutineScope(Dispatchers.Main).launch {
            // Waits one second so the selected page's view holder is likely bound; if it is not
            // yet bound, the lookup returns null and no focus moves.
            delay(1000)
            // When the page is selected, update accessibility focus
            val viewHolder = recyclerView?.findViewHolderForAdapterPosition(position)
            val currentViewBinding =
                (viewHolder as? PrivacySlidesAdapter.PrivacySlideViewHolder)?.getBinding()
            currentViewBinding?.firstContainer?.apply {
                // Force accessibility focus
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
        }
    }
}
