/*
 * Groups a card's id, vendor name, app link and access token.
 */
package com.telsanor.model.submodel

data class AccessControlCardInfo(
    val cardId: String,
    val vendorName: String,
    val appLink: String,
    val accessToken: String
)
