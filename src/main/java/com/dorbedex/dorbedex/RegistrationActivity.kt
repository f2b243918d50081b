package com.dorbedex.dorbedex

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.resources2.ResourceIds
import app.ui.RegistrationFragment

/** Hosts the registration form in the shared fragment container. */
class RegistrationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        // RegistrationFragment titles the screen through the support action bar.
        setSupportActionBar(findViewById(R.id.toolbar))
        // The fragment is added only on first creation. After a recreate the fragment manager
        // restores it, and adding it again would lose its state.
        if (savedInstanceState == null) {
            // The activity's extras become the fragment's arguments as they are.
            supportFragmentManager.beginTransaction().replace(ResourceIds.container, RegistrationFragment().apply { arguments = intent.extras }).commit()
        }
    }

    // The form starts its pickers from this activity, so their results are handed on to it.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the container holds no fragment, the result goes nowhere.
        supportFragmentManager.findFragmentById(ResourceIds.container)?.onActivityResult(requestCode, resultCode, data)
    }
}
