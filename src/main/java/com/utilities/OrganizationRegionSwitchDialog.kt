/*
 * Shows a title-less dialog on a transparent window with a message and an email address followed
 * by a question mark. Each button click is passed to the caller's listener and then the dialog
 * closes, so the listener tells buttons apart by the clicked view.
 */
package com.utilities

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.view.isVisible
import app.resources2.ResourceIds
import app.resources2.ValueIds

/**
 * Used for organization/region switch dialog.
 */
class OrganizationRegionSwitchDialog(
    context: Context,
    private val message: String,
    private val emailId: String,
    private val listener: View.OnClickListener
) :
    Dialog(context), View.OnClickListener {

    /**
     * Bound in onCreate; reading any of these lateinit views before then throws.
     */
    private lateinit var tvEmailId: TextView
    private lateinit var btnContinue: TextView
    private lateinit var btnCancel: TextView
    private lateinit var btnChangeEmail: TextView
    private lateinit var tvMessage: TextView

    /**
     * Forwards first, then dismisses, so the listener runs while the dialog is still showing.
     */
    override fun onClick(v: View) {
        listener.onClick(v)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ValueIds.organizationRegionSwitchDialog)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        tvEmailId = findViewById(ResourceIds.tv_email_id)
        btnContinue = findViewById(ResourceIds.btn_continue)
        btnCancel = findViewById(ResourceIds.btn_cancel)
        btnChangeEmail = findViewById(ResourceIds.btn_change_email)
        tvMessage = findViewById(ResourceIds.tv_message)

        tvEmailId.text = emailId+"?"
        tvMessage.text = message

        btnCancel.setOnClickListener(this)
        btnContinue.setOnClickListener(this)

        btnChangeEmail.isVisible = "alumniid123".equals("id123", true)
        btnChangeEmail.setOnClickListener(this)
    }
}
