/*
 * Builds the account view from values in EncryptedPrefs each time its content view is created. It
 * sets the action bar title only when the host is an AppCompatActivity. Nothing is written back,
 * so values changed elsewhere show only when the view is created again.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.prefs.EncryptedPrefs
import app.ui.BaseFragment
import com.dorbedex.dorbedex.R

/**
 * The Settings "Identity" row: shows the signed-in account's name, email, phone and region as the
 * app has stored them.
 */
class AccountFragment : BaseFragment() {

    companion object {
        const val TAG = "AccountFragment"
    }

    private val preferences = EncryptedPrefs()

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater!!.inflate(R.layout.fragment_account, parent, false)
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.my_account)
        val context = requireContext()
        // Empty parts are dropped before joining, so a stored first name with an empty last name
        // shows no trailing space.
        view.findViewById<TextView>(R.id.tv_account_name).text = listOf(
            preferences.getString2(context, "USER_FIRST_NAME"),
            preferences.getString2(context, "USER_LAST_NAME")
        ).filter { it.isNotEmpty() }.joinToString(" ")
        view.findViewById<TextView>(R.id.tv_account_email).text = preferences.getString2(context, "EMAIL_ID")
        view.findViewById<TextView>(R.id.tv_account_phone).text = preferences.getString2(context, "PHONE_NUMBER")
        view.findViewById<TextView>(R.id.tv_account_region).text = preferences.getString2(context, "DEFAULT_REGION")
        return view
    }
}
