package com.dorbedex.dorbedex

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.resources2.ResourceIds
import app.ui.RegistrationFragment
import com.utilities.Utils

/** Hosts the registration form in the shared fragment container. */
class RegistrationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = ResourceIds.container })
        if (savedInstanceState == null) {
            Utils.callFragmentWithoutBundle(this, RegistrationFragment())
        }
    }
}
