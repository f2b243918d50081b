/*
 * Copies one chosen card's display data into encrypted preferences under fixed widget keys, then
 * starts a service through a utility call. updateWidgetForSavedCard finds the card whose id
 * matches the id stored by an earlier save and passes its index to saveCardData. saveCardData
 * writes flags, colors, banner text, identifiers and the barcode-id, thumb, primary-1 and sec-1
 * fields. The SSO check reads stored tokens from the dashboard database and decides both the
 * deactivated flag and which banner text is written. Keys for absent sections are blanked, so an
 * earlier saved card leaves no old values behind.
 */
package app.widget.card

import android.app.Activity
import android.content.Context
import app.prefs.EncryptedPrefs
import com.telsanor.model.submodel.Card
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.Id123Application
import com.dorbedex.dorbedex.SettingsManager
import com.utilities.Utils
import timber.log.Timber

class CardWidgetDataSaver {
	@Throws(Exception::class)
	fun saveCardData(context: Context, position: Int, mCardNameArrayList: List<Card>, sharedPreferenceData: EncryptedPrefs) {
		// The context must be an Activity; any other Context makes this cast throw before any key
		// is written.
		val mContext = context as Activity
		// run is inline, so the return inside it exits saveCardData itself, not just this block.
		run {
			// A position outside the list (no cards yet) leaves the widget's saved card as it is.
			if (position < 0 || position >= mCardNameArrayList.size) return
			sharedPreferenceData.putBoolean2(context, "ID_CARD_WIDGETS_EXPIRED", java.lang.Boolean.valueOf(mCardNameArrayList[position].expired))

			// When the SSO check finds the card deactivated, the flag is stored as false whatever
			// cardActive says; otherwise it mirrors cardDesign.cardActive.
			val isSsoDeactivated = isSsoDeactivated(mCardNameArrayList[position], context)
			if (isSsoDeactivated) {
				sharedPreferenceData.putBoolean2(context, "ID_CARD_DEACTIVATED", false)
			} else {
				sharedPreferenceData.putBoolean2(context, "ID_CARD_DEACTIVATED", mCardNameArrayList[position].cardDesign.cardActive)
			}
			try {
				// Check if position is within valid range
				if (position >= 0 && position < mCardNameArrayList.size) {
					val cardDesign = mCardNameArrayList[position].cardDesign
					// Check for null values
					if (cardDesign != null) {
						// Each missing color falls back to a fixed hex default, so the widget
						// always finds a color string under these five keys.
						sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_CARD_COLOR", cardDesign.cardBgColor ?: "#ffffff")
						sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_CARD_LABEL_COLOR", cardDesign.cardLabelColor ?: "#000000")
						sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_CARD_BODY_COLOR", cardDesign.cardBodyviewBgColor ?: "#cccccc")
						sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BANNER_COLOR", cardDesign.bannerBgColor ?: "#ee0505")
						sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BANNER_LABEL_COLOR", cardDesign.bannerLabelColor ?: "#ffffff")
					} else {
						Timber.e("CardDataSave", "Card design is null for position: $position",)
					}
				} else {
					Timber.e("CardDataSave", "Invalid position: $position",)
				}
			} catch (e: Exception) {
				// Failures while writing colors are logged and swallowed, so the remaining keys
				// below are still written.
				Timber.e("CardDataSave", "Error saving card data: " + e.message, e)
			}
			val isSsoDeactivated1 = isSsoDeactivated(mCardNameArrayList[position], context)
			// Banner text has a set order of precedence. An SSO-deactivated card uses the
			// invalid-SSO template text, which the safe-call chain may turn into null. Otherwise
			// the card's own bannerText is used, and failing that an empty string.
			var bannerMsg: String?
			if (isSsoDeactivated1) {
				bannerMsg = mCardNameArrayList[position].ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.bannerText
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_EXPIRED_DEACTIVATED", bannerMsg)
			} else if (mCardNameArrayList[position].cardDesign.bannerText != null) {
				bannerMsg = mCardNameArrayList[position].cardDesign.bannerText.toString()
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_EXPIRED_DEACTIVATED", bannerMsg)
			} else {
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_EXPIRED_DEACTIVATED", "")
			}

			sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_INSTITUTE_NAME", mCardNameArrayList[position].cardTitle)
			val settingsManager = SettingsManager.getInstance()
			settingsManager?.isEnabled = java.lang.Boolean.valueOf(mCardNameArrayList[position].expirationTimeZone)
			sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_CARD_ID", mCardNameArrayList[position].cardId)
			sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_CARD_NAME", mCardNameArrayList[position].cardName)
			sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_CARD_TYPE", mCardNameArrayList[position].cardType)

			// Save the barcode placeholder
			sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BARCODE", Utils.convertBitmapToBase64(null))

			// Write the barcode placeholder again on a background thread
			Thread { clearBarcodeAsync(sharedPreferenceData) }.start()

			sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BARCODE_TYPE", mCardNameArrayList[position].barcodeType)
			var primary1SectionExists = false
			var secIdSectionExists = false
			// Fields with a null key, or a key outside the four handled ones, are ignored. If a
			// key repeats, the later field overwrites the earlier one because both write the same
			// preference keys.
			for (i in mCardNameArrayList[position].cardFieldsList.indices) {
				if (mCardNameArrayList[position].cardFieldsList[i].fieldKey != null) {
					when (mCardNameArrayList[position].cardFieldsList[i].fieldKey) {
						"barcode-id" -> {
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BARCODE_ID_LABEL", mCardNameArrayList[position].cardFieldsList[i].fieldLabel)
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BARCODE_ID", mCardNameArrayList[position].cardFieldsList[i].fieldValue)
						}

						"thumb" -> sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_URL_PHOTO", mCardNameArrayList[position].cardFieldsList[i].fieldValue)
						"primary-1" -> {
							primary1SectionExists = true
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1_LABEL", mCardNameArrayList[position].cardFieldsList[i].fieldLabel)
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1", mCardNameArrayList[position].cardFieldsList[i].fieldValue)
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1_DATE_FORMAT", mCardNameArrayList[position].cardFieldsList[i].fieldFormat)
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1_TYPE", mCardNameArrayList[position].cardFieldsList[i].fieldType)
						}

						"sec-1" -> {
							secIdSectionExists = true
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_SEC_ID_LABEL", mCardNameArrayList[position].cardFieldsList[i].fieldLabel)
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BARCODE_SEC_ID", mCardNameArrayList[position].cardFieldsList[i].fieldValue)
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_SEC_ID_DATE_FORMAT", mCardNameArrayList[position].cardFieldsList[i].fieldFormat)
							sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_SEC_ID_TYPE", mCardNameArrayList[position].cardFieldsList[i].fieldType)
						}
					}
				}
			}
			// Blanking keys for a missing section matters when the widget switches cards. For
			// example, after a card with sec-1 is replaced by one without it, the old secondary id
			// no longer shows.
			if (!secIdSectionExists) {
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_SEC_ID_LABEL", "")
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_BARCODE_SEC_ID", "")
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_SEC_ID_DATE_FORMAT", "")
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_SEC_ID_TYPE", "")
			}
			if (!primary1SectionExists) {
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1_LABEL", "")
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1", "")
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1_DATE_FORMAT", "")
				sharedPreferenceData.putString2(context, "ID_CARD_WIDGETS_PRIMARY_1_TYPE", "")
			}
			// Runs last, so the service starts only after every widget key above has been written.
			Utils.startService(mContext)
		}
	}

	/**
	 * Writes through the application context instead of the caller's Activity. On an exception it
	 * logs at debug level and tries the same write once more; an exception from that retry is not
	 * caught here.
	 */
	private fun clearBarcodeAsync(prefs: EncryptedPrefs) {
		try {
			prefs.putString2(
					Id123Application.getAppContext()!!.applicationContext,
					"ID_CARD_WIDGETS_BARCODE",
					Utils.convertBitmapToBase64(null)
			)
		} catch (e: Exception) {
			Timber.d(e)
			prefs.putString2(Id123Application.getAppContext()!!.applicationContext,
				"ID_CARD_WIDGETS_BARCODE",
				Utils.convertBitmapToBase64(null))
		}
	}

	/**
	 * Returns true when the card forces SSO and no stored SSO token matches it.
	 */
	private fun isSsoDeactivated(cardInfo: Card, context: Context): Boolean {
		// Starts false, so a card without forced SSO, or any exception during the lookup, counts
		// as not deactivated.
		var isDeactivated = false
		try {
			// forceSso is compared through its string form; toBoolean gives true only for "true"
			// in any letter case, so null or other text means SSO is not forced.
			if (cardInfo.ssoSettings != null
				&& cardInfo.ssoSettings!!.forceSso.toString().toBoolean()
			) {
				val instance = DatabaseHelperDashBoardInfo.getInstance(context)
				val ssoEnabledEmails: String? =
					cardInfo.ssoSettings!!.ssoEnabledEmail
				val sourceIdpEmail: String? =
					cardInfo.ssoSettings!!.sourceIdp
				val allSSOTokens = instance.allSSOTokens
				val clientToken = instance.getToken(
					cardInfo.instituteId, sourceIdpEmail, ssoEnabledEmails
				)
				// The card counts as deactivated when the token found for its institute, source
				// IdP and SSO-enabled email is not among all stored tokens.
				isDeactivated = !allSSOTokens.contains(clientToken)

			}
		} catch (e: Exception) {
			Timber.d(e)
		}
		return isDeactivated
	}

	/**
	 * Updates the widget preferences from the card whose id matches the saved widget card id.
	 */
	fun updateWidgetForSavedCard(context: Context, cardInfoArrayList: List<Card>?) {
		try {
			if (cardInfoArrayList.isNullOrEmpty()) {
				Timber.w("Card list is null or empty, skipping widget update.")
				return
			}

			val prefs = EncryptedPrefs()
			// A missing saved id becomes an empty string, which then matches only a card whose id
			// is also empty.
			val savedCardId = prefs.getString2(context, "ID_CARD_WIDGETS_CARD_ID") ?: ""

			// Example: with saved id "ABC12" and card ids "x1", "abc12", "abc12" the second card
			// matches because case is ignored. The search stops at that first hit, so the third
			// card is never picked.
			val card = cardInfoArrayList.firstOrNull { it.cardId.equals(savedCardId, ignoreCase = true) }
			if (card != null) {
				// The index is recovered with indexOf, because saveCardData takes a position
				// rather than a Card.
				val position = cardInfoArrayList.indexOf(card)
				saveCardData(context, position, cardInfoArrayList, prefs)
			} else {
				Timber.w("No matching card found for the savedCardId: $savedCardId")
			}
		} catch (e: Exception) {
			// Exceptions that escape saveCardData, including the failed Activity cast, end here
			// and are only logged.
			Timber.e(e, "Error updating widget shared preferences.")
		}
	}
}
