/*
 * Shows the supported languages in a vertical RecyclerView through LanguageAdapter, and records
 * the current configuration's language in a companion field readable as LanguageFragment.language.
 * onCreateView inflates the binding first. Then initView finds the activity toolbar and records
 * the language, setupToolbar titles the action bar, and setupRecyclerView attaches the list. The
 * binding is dropped again in onDestroyView.
 */
package app.settings

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.LanguageAdapter
import app.resources2.ResourceIds
import app.resources2.StringIds
import app.ui.binding.ScrollListBinding
import com.utilities.Constants
import com.utilities.Utils

/**
 * Manages the list of supported locales.
 */
class LanguageFragment : Fragment() {
    private var binding: ScrollListBinding? = null
    private lateinit var toolbar: Toolbar
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * through the !!.
     */
    private val binder: ScrollListBinding
        get() = binding!!

    private fun setupRecyclerView() {
        binder.list.layoutManager = LinearLayoutManager(context)
        binder.list.adapter = LanguageAdapter(requireActivity())
    }

    private fun setupToolbar(mTitle: String) {
        // The action bar part is skipped when there is no activity or no action bar. The toolbar
        // description below still always runs, so initView must already have set toolbar.
        if (activity != null && (activity as AppCompatActivity).supportActionBar != null) {
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)

            // bold title
            val s = SpannableString(mTitle)
            s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            (activity as AppCompatActivity).supportActionBar!!.setTitle(s)
        }
        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    /**
     * Initializes view
     */
    private fun initView() {
        toolbar = requireActivity().findViewById(ResourceIds.toolbar)
        val captionText = getString(StringIds.caption_label) + getString(StringIds.caption_hint)
        Utils.delegateAccessibility(binder.caption, captionText)
        // Stored in the companion, so the value outlives this fragment and is read through
        // language.
        mlanguage = resources.configuration.locale.language
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollListBinding.inflate(inflater, container, false)
        initView()
        val title = requireActivity().resources.getString(StringIds.language)
        setupToolbar(title)
        setupRecyclerView()
        // Both shared flags in Constants are cleared each time this view is created.
        Constants.isLocked = false
        Constants.SHOW_PASS_LOCK = false
        return binder.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment itself stays
        // alive.
        binding = null
    }

    companion object {
        @JvmField
        var TAG: String = LanguageFragment::class.java.simpleName
        /**
         * Holds an empty string until the first onCreateView, then the language of the
         * configuration seen at that time.
         */
        val language: String
            get() = mlanguage

        private var mlanguage: String = ""
    }
}
