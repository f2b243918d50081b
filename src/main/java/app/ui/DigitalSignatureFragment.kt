/*
 * Lets the user draw, clear, save or delete a signature for one card and template, both read from
 * the fragment arguments. onAttach keeps the host context, which the orientation, action bar and
 * window code cast to Activity. onCreateView inflates the binding, wires the three buttons to
 * onClick and hooks up the canvas and system-UI listeners. Saving runs in lifecycleScope: the
 * stored signature is replaced on the IO dispatcher, then closeDashboard pops one or two back
 * stack entries on Main. The screen is forced to landscape on resume and back to portrait on stop
 * or after a confirmed delete.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.prefs.EncryptedPrefs
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.signature.SignatureFileManager
import app.ui.binding.SignatureBinding
import com.torrevel.SignatureCanvas
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.zenmedex.model.Organization
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import analytics.Analytics

class DigitalSignatureFragment : Fragment(), Runnable, View.OnClickListener{
    /**
     * Set in onAttach and cleared in onDetach; the !! uses elsewhere throw if they run outside
     * that window.
     */
    private var context: Context? = null
    /**
     * Taken from the CARD_ID argument; a missing argument becomes the text "null" through
     * toString, not a Kotlin null.
     */
    private lateinit var cardId: String
    private lateinit var binding: SignatureBinding
    /**
     * Set true in onCreateView when language matches either locked-language string.
     */
    private var isLocked = false
    private lateinit var templateId: String
    private lateinit var actionBar: ActionBar
    private var signatureService = SignatureFileManager()
    private var helper = EncryptedPrefs()

    /**
     * Deletes the stored signature for cardId and templateId, then switches the views back to
     * drawing mode; with nothing stored, nothing changes. Any exception is only logged at debug
     * level, and because the delete comes first, a failed delete leaves the views as they were.
     */
    private fun updateVisibility() {
        try{
            if(signatureService.isSignatureAvailable(context!!,cardId,templateId)){
                signatureService.deleteSignatures(context!!, cardId, templateId)
                binding.imageOne.visibility = View.GONE
                binding.signatureCanvas.visibility = View.VISIBLE
                binding.buttonTwo.visibility = View.GONE
                binding.buttonOne.visibility = View.VISIBLE
            }

        } catch (e:Exception){
            Timber.d(e)
        }
    }

    /**
     * Landscape while the fragment is resumed; onStop sets portrait again.
     */
    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        Timber.tag(logTag).d("onResume")
        (context as Activity?)!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    }

    /**
     * Detaches the decor view listener registered in onCreateView so it no longer calls into this
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterUiVisibilityListener()
        releaseActivity(requireActivity())
    }

    @Suppress("DEPRECATION")
    override fun onStop() {
        super.onStop()
        Timber.tag(logTag).d("onStop")
        (context as Activity?)!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Requires an AppCompatActivity host with a support action bar; otherwise the !! throws.
        actionBar = (context as AppCompatActivity?)!!.supportActionBar!!

        onUiRestored()
        registerUiVisibilityListener()

        cardId = arguments?.getString("CARD_ID").toString()
        templateId = arguments?.getString("TEMPLATE_ID").toString()
        binding = SignatureBinding.inflate(inflater,container,false)
        initView()
        // The comparison ignores case, and a null language compared with a non-null string gives
        // false, so isLocked stays false.
        if (language.equals(resources.getString(StringIds2.lockedLanguage), ignoreCase = true) ||
            language.equals(resources.getString(StringIds2.lockedLanguageAlternative), ignoreCase = true)
        ) {
            isLocked = true
        }

        // Using binding to set click listeners
        binding.buttonOne.setOnClickListener(this)
        binding.buttonTwo.setOnClickListener(this)
        binding.buttonThree.setOnClickListener(this)

        setupCanvasListener()

        return binding.root        
    }

    @Suppress("DEPRECATION")
    override fun onClick(v: View) {
        when (v.id) {
            // Clears the privileged flag and pops this screen; any exception from the pop is
            // swallowed.
            ResourceIds.backButton -> {
                fragmentManager
                try {
                    AppState.getInstance()!!.privileged = false
                    requireFragmentManager().popBackStack()
                } catch (e: Exception) {
                }
            }

            ResourceIds.noActionView -> {
            }
            ResourceIds.clearButton -> {
                binding.signatureCanvas.clear()
            }
            ResourceIds.deleteButton -> {
                // Removing the listener while the dialog is open keeps further taps from opening a
                // second dialog; cancel puts it back.
                binding.buttonTwo.setOnClickListener(null)
                DialogBox(activity, getString(StringIds2.deleteSignatureTitle), getString(StringIds2.deleteSignatureMessage), getString(StringIds2.confirmLabel), getString(StringIds2.cancelLabel), object : IDialogBoxListener{
                    override fun getInputData(inputData: CharSequence) {
            
                    }

                    override fun getListSelectData(index: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                    }

                    override fun onDialogCancelPressed() {
                        binding.buttonTwo.setOnClickListener(this@DigitalSignatureFragment)
                    }

                    override fun onDialogOkPressed() {
                        (context as Activity?)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        // The dialog may be answered after the fragment has left its activity, so
                        // the views are touched only while it is still added.
                        if (isAdded) {
                            updateVisibility()
                            Analytics.logEvent(Analytics.SIGNATURE_CATEGORY, Analytics.SIGNATURE_DELETED, cardId )
                        }
                    }

                })
            }
            ResourceIds.saveButton -> {
                Timber.tag("SIGNATURE_SAVE").d("CardID:$cardId \nTemplateID:$templateId")
                // Disabled for the whole coroutine so a double tap cannot start two saves; finally
                // enables it again on every path, including the empty-canvas message and errors.
                binding.buttonThree.isEnabled = false
                lifecycleScope.launch {
                    try {
                        if (binding.signatureCanvas.isEmpty) {
                            Utils.showMessage(resources.getString(StringIds2.emptySignatureMessage), requireActivity(), true)
                        } else {
                            // File work runs on the IO dispatcher; closeDashboard then runs on
                            // Main because FragmentManager calls belong on the main thread.
                            withContext(Dispatchers.IO) {
                                saveBitmap()
                            }
                            withContext(Dispatchers.Main) {
                                closeDashboard()
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Error saving signature")
                    } finally {
                        binding.buttonThree.isEnabled = true
                    }
                }
            }
        }
    }






    private fun releaseActivity(activity: Activity) {
    }

    private fun setupCanvasListener() {
        // On each stroke start, buttonOne and buttonThree are dimmed to half alpha if the canvas
        // is still empty and shown at full alpha otherwise.
        binding.signatureCanvas.setOnActionPerformListener(object : SignatureCanvas.ActionListener {
            override fun onStrokeStart() {
                if (binding.signatureCanvas.isEmpty) {
                    binding.buttonOne.alpha = 0.5f
                    binding.buttonThree.alpha = 0.5f
                } else {
                    binding.buttonOne.alpha = 1f
                    binding.buttonThree.alpha = 1f
                }
            }

            override fun onTouch(event: MotionEvent) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                    }
                }
            }
        })
    }
    @Suppress("DEPRECATION")
    private fun registerUiVisibilityListener() {
        (context as Activity?)!!.window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            // Fullscreen flag cleared means the system bars are shown again => restore
            val fullscreen = (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
            // Example: visibility 0 has the fullscreen bit clear, so onUiRestored runs; any value
            // with SYSTEM_UI_FLAG_FULLSCREEN set is ignored.
            if (!fullscreen) {
                onUiRestored()
            }
        }
    }

    private fun onUiRestored() {
    }

    @Suppress("DEPRECATION")
    private fun unregisterUiVisibilityListener() {
        (context as Activity?)!!.window.decorView.setOnSystemUiVisibilityChangeListener(null)
    }


    /**
     * Replaces rather than adds: any existing signature for the pair is deleted before the canvas
     * is saved, and the bitmap is stored only when saveSignature returns non-null. Called on the
     * IO dispatcher from onClick.
     */
    private suspend fun saveBitmap() {
        if (signatureService.isSignatureAvailable(context!!, cardId, templateId)) {
            signatureService.deleteSignatures(context!!, cardId, templateId)
        }
    
        val saveSignature = signatureService.saveSignature(requireContext(), binding.signatureCanvas, cardId, templateId)
        if (saveSignature != null) {
            signatureService.saveSignatureBitmap(context!!, cardId, saveSignature, templateId)
        }
    }
    
    

    private fun initView() {
        binding.signatureCanvas.initWhenLaidOut(binding.signatureCanvas)
    }


    private suspend fun closeDashboard() {
        // Opened from the card step (under this screen's own tag), only this screen closes and the
        // step stays; opened from AddSignatureFragment, popBackStack runs twice and the dashboard
        // refreshes.
        val fromCardStep = parentFragmentManager.run { backStackEntryCount > 0 && getBackStackEntryAt(backStackEntryCount - 1).name == logTag }
        // Worked count: fromCardStep true gives the range 0..0, one pop; false gives 0..1, two
        // pops.
        for (i in 0..(if (fromCardStep) 0 else 1)) {
            parentFragmentManager.popBackStack()
        }
        // Set true after a save, the opposite of the back button, which sets it false.
        AppState.getInstance()!!.privileged = true
        val activity = requireActivity()
        // The dashboard refresh happens only on the two-pop path and only for a
        // DashboardNativeActivity host.
        if (activity is DashboardNativeActivity && !fromCardStep) {
            activity.refreshAfterCardRemoval()
        }
    }


    /**
     * Keeps its own reference to the host, which the orientation and window code cast to Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }




    /**
     * After this, the !! uses in updateVisibility and saveBitmap throw; updateVisibility logs
     * that, and a failure in saveBitmap is caught in onClick.
     */
    override fun onDetach() {
        super.onDetach()
        context = null
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onPrepareOptionsMenu is called, where the menu is cleared so no activity items
        // show on this screen.
        setHasOptionsMenu(true)
    }

    @Suppress("DEPRECATION")
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.clear()
    }

    /**
     * Lets the fragment be posted as a Runnable that calls onUiRestored.
     */
    override fun run() {
        onUiRestored()
    }

    companion object {
        /**
         * Used as the log tag and compared with the top back stack entry name in closeDashboard,
         * so the entry must be added under this exact name for the one-pop path.
         */
        var logTag = "FragmentDigitalSignature"
        /**
         * Compared in onCreateView against the two locked-language strings.
         */
        private var language: String? = null
    }
}
