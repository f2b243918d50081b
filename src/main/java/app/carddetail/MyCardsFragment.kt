/*
 * Shows the user's saved cards in a list that can be reordered by dragging, loaded from the
 * dashboard database when the content view is created. createContentView inflates the layout,
 * binds views through onViewReady, sets a bold toolbar title, loads the cards, switches between
 * the data and empty layouts and then wires the RecyclerView. Tapping a card opens
 * MyCardsDetailFragment with that Card under "ARGS_CARD". Drags reported to onItemMoved reorder
 * the shared cardList, renumber each card's position, notify the adapter and pass the list to the
 * activity-scoped DashboardViewModel to store.
 */
package app.carddetail

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CardAdapter
import app.dashboard.DashboardPresenter
import app.prefs.EncryptedPrefs
import app.ui.BaseFragment
import app.ui.DirectoryFragment
import app.ui.InvitationFragment
import com.telsanor.model.submodel.Card
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.utilities.ItemTouchHelperCallback
import com.utilities.OnItemMovedListener
import com.utilities.Utils
import com.utilities.UtilsNew
import dashboard.viewmodel.DashboardViewModel
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyCardsFragment : BaseFragment(), CardAdapter.CardClickListener, OnItemMovedListener {

    private lateinit var recyclerView: RecyclerView
    private var region: String? = null
    private lateinit var context: Context
    private lateinit var adapter: CardAdapter
    private lateinit var dataLayout: LinearLayout
    private lateinit var noDataLayout: LinearLayout
    private lateinit var myCardsHeadingLayout: LinearLayout
    private lateinit var editButton: TextView
    private lateinit var viewButton: TextView
    private lateinit var toolbar: Toolbar

    private fun openSearchDirectory() {
        Utils.callFragmentWithoutBundle(DirectoryFragment(), requireActivity(), "Search Directory",)
    }

    private fun openCardsForm() {
        Utils.callFragmentWithoutBundle(InvitationFragment(), requireActivity(), InvitationFragment.TAG)
    }

    /**
     * Puts the card into a fresh Bundle as a parcelable under "ARGS_CARD" and hands it to UtilsNew
     * along with the fragment's tag name.
     */
    private fun openFragmentWithCard(fragment: Fragment, fragmentName: String, mCardDetails: Card) {
        val activity: FragmentActivity = requireActivity()
        val bundle = Bundle()
        bundle.putParcelable("ARGS_CARD", mCardDetails)
        UtilsNew.callFragmentWithBundle(fragment, activity, fragmentName, bundle)
    }

    override fun onCardClick(position: Int) {
        // The adapter position is used as a direct index into cardList, because setupRecyclerView
        // builds the adapter on this same list.
        openFragmentWithCard(MyCardsDetailFragment(), MyCardsDetailFragment.TAG, cardList!!.get(position))
    }

    private fun setupRecyclerView() {
        // The callback is given this fragment as its OnItemMovedListener.
        val itemTouchHelperCallback = ItemTouchHelperCallback(this)
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)

        adapter = CardAdapter(requireActivity(), cardList, this)
        // context is lateinit, so it must be assigned before this runs; createContentView sets it
        // just before calling this method.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * The adapter holds this same list object. createContentView replaces it before
     * setupRecyclerView runs, and onItemMoved changes it in place, so the adapter sees the new
     * order.
     */
    private var cardList = ArrayList<Card>()

    private val cardFieldsCache = EncryptedPrefs()
    private val syncLock = DashboardPresenter()


    /**
     * Creation waits until first use because requireContext() throws before the fragment is
     * attached. The application context is passed to getInstance.
     */
    private val databaseHelperLazy = lazy {
        DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)
    }
    private val databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
        get() = databaseHelperLazy.value

    /**
     * requireActivity() is called only on first access, once the fragment is attached. The view
     * model lookup below uses this activity's store.
     */
    private val owner by lazy(LazyThreadSafetyMode.NONE) { requireActivity() }

    // The view model is shared with the hosting activity
    private val viewModelLazy = createViewModelLazy(DashboardViewModel::class, { owner.viewModelStore },
        { (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
        { (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory }
    )
    private val viewModel: DashboardViewModel
        get() = viewModelLazy.value

    private fun setupToolbar(mTitle: String) {
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayShowHomeEnabled(true)
        val boldTitle = SpannableString(mTitle)
        // The span runs from 0 to the title's length, so the whole title is bold.
        // contentDescription gets the plain string.
        boldTitle.setSpan(StyleSpan(Typeface.BOLD), 0, boldTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity?)?.supportActionBar?.title = boldTitle
        toolbar.contentDescription = mTitle
        ViewCompat.setAccessibilityHeading(toolbar, true)
    }

    override fun onViewReady(view: View?) {
        // The toolbar is part of the activity's layout rather than this fragment's view, so it is
        // looked up through the activity.
        toolbar = requireActivity().findViewById(app.resources2.ResourceIds.toolbar)
        recyclerView = view!!.findViewById(app.resources2.ResourceIds.recycler_view)
        dataLayout = view.findViewById(app.resources2.ResourceIds.lnrData)
        noDataLayout = view.findViewById(app.resources2.ResourceIds.lnrNoData)
        viewButton = view.findViewById(app.resources2.ResourceIds.view_button)
        viewButton.setOnClickListener { openCardsForm() }
        // Each spoken label is the element's label string followed by its role string.
        Utils.delegateAccessibility(viewButton, getString(app.resources2.StringIds2.view_button_label) + getString(app.resources2.StringIds2.view_button_role))
        editButton = view.findViewById(app.resources2.ResourceIds.edit_button)
        editButton.setOnClickListener { openSearchDirectory() }
        Utils.delegateAccessibility(editButton, getString(app.resources2.StringIds2.edit_button_label))
        myCardsHeadingLayout = view.findViewById(app.resources2.ResourceIds.my_cards_heading)
        Utils.delegateAccessibility(myCardsHeadingLayout, getString(app.resources2.StringIds2.my_cards_heading_label) + getString(app.resources2.StringIds2.heading_role))
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(app.resources2.ValueIds.fragment_my_cards, container, false)
        onViewReady(view)
        setupToolbar(getString(app.resources2.StringIds2.my_cards))
        // The loaded cards replace the empty initial list before the adapter is created.
        cardList = UtilsNew.getCardFieldsData(
            requireContext(), databaseHelperDashBoardInfo,
            ArrayList(), cardFieldsCache
        )
        // With no cards, only the empty-state layout shows; otherwise only the data layout shows.
        if (cardList.isEmpty()) {
            noDataLayout.visibility = View.VISIBLE
            dataLayout.visibility = View.GONE
        } else {
            noDataLayout.visibility = View.GONE
            dataLayout.visibility = View.VISIBLE
        }
        // This must come before setupRecyclerView, which reads context for the
        // LinearLayoutManager.
        context = requireActivity().applicationContext
        setupRecyclerView()
        if (!"alumniid123".equals("id123", ignoreCase = true)) {
            editButton.visibility = View.GONE
        }
        return view
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // The list is reordered on the main thread, where the adapter also reads it, so a
        // redraw never sees it half-swapped.
        lifecycleScope.launch(Dispatchers.Main) {
            DashboardViewModel.setMoveInProgress(true)
            // Move the card one step at a time so the others keep their order
            if (fromPosition < toPosition) {
                // Adjacent swaps shift the card along one slot at a time. For example, moving from
                // 1 to 3 swaps (1,2) and then (2,3), so the cards that were at 2 and 3 end up at 1
                // and 2.
                for (i in fromPosition until toPosition) {
                    Collections.swap(cardList, i, i + 1)
                }
            } else {

                // Moving from 3 to 1 swaps (3,2) and then (2,1), which walks the card back to
                // index 1.
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(cardList, i, i - 1)
                }

            }
            // Every card is renumbered 1-based from the new order, so index 0 gets position 1.
            for (i in cardList!!.indices) {
                cardList!![i].position = i + 1
            }
            lifecycleScope.launch(Dispatchers.Main) {
                // A single notifyItemMoved with the original endpoints matches the single shift
                // that the swaps produced.
                adapter.notifyItemMoved(fromPosition, toPosition)

            }
            withContext(Dispatchers.Main) {
                viewModel
                    .storeCards(
                        requireContext(),
                        cardList,
                        databaseHelperDashBoardInfo,
                        region
                            ?: cardFieldsCache.getString2(
                                activity,
                                "DEFAULT_REGION"
                            )
                    )
            }
        }
    }

    companion object {

    }
}
