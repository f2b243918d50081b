/*
 * Holds nine non-null strings immutably, and @Parcelize generates the Parcelable code so an
 * instance can travel in a Bundle.
 */
package com.telsanor.model.submodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Contact(
    val type: String,
    val ref: String,
    val title: String,
    val email: String,
    val phone: String,
    val name: String,
    val company: String,
    val role: String,
    val message: String
) : Parcelable
