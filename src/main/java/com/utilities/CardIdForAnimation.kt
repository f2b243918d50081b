/*
 * Keeps two preference lists of card ids: CARD_ID_FOR_ANIMATION and CARD_ID_FOR_NOT_ANIMATION.
 * getCardIdForAnimation rebuilds the first from the default region's cards, leaving out ids in the
 * second. removeCardIdUnCheckedToggle moves one id between the lists. The toggle does nothing
 * until CARD_ID_FOR_ANIMATION has been saved.
 */
package com.utilities

import android.content.Context
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import app.prefs.EncryptedPrefs

class CardIdForAnimation {
    /**
     * Nothing happens when the helper is null, or when the region has no cards; in that case the
     * earlier saved list stays as it was.
     */
    @Throws(IndexOutOfBoundsException::class)
    fun getCardIdForAnimation(
        context: Context?, sharedPreferenceData: EncryptedPrefs,
        mDatabaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo?
    ) {
        if (mDatabaseHelperDashBoardInfo != null) {
            val cardIdRegionWiseNotForAnime = ArrayList<String?>()
            val cardIdRegionWiseForAnime = ArrayList<String?>()
            if (sharedPreferenceData.getStringList("CARD_ID_FOR_NOT_ANIMATION") != null) cardIdRegionWiseNotForAnime.addAll(
                sharedPreferenceData.getStringList(
                    "CARD_ID_FOR_NOT_ANIMATION"
                )
            )
            val cards = mDatabaseHelperDashBoardInfo.getCardInfoData(
                sharedPreferenceData.getString2(
                    context, "DEFAULT_REGION"
                )
            )
            if (cards.size > 0) {
                for (i in cards.indices) {
                    // Example: cards a, b, a, c with b in the not-for-animation list give a, a, c,
                    // which deduplication turns into a and c.
                    if (!cardIdRegionWiseNotForAnime.contains(cards[i].cardId)) {
                        cardIdRegionWiseForAnime.add(cards[i].cardId)
                    }
                }
                // drop duplicate ids
                val cardIdForAnime: Set<String?> = HashSet(cardIdRegionWiseForAnime)
                // Copying through a HashSet loses the card order, so the saved list's order is
                // arbitrary.
                cardIdRegionWiseForAnime.clear()
                cardIdRegionWiseForAnime.addAll(cardIdForAnime)
                // Replaces the whole saved list, so ids from other regions are dropped.
                sharedPreferenceData.putList(
                    context,
                    "CARD_ID_FOR_ANIMATION",
                    ArrayList(cardIdRegionWiseForAnime)
                )
            }
        }
    }

    fun removeCardIdUnCheckedToggle(
        context: Context?, cardId: String,
        isChecked: Boolean, sharedPreferenceData: EncryptedPrefs
    ) {
        // Example: unchecking x moves it from the animation list into the not-for-animation list;
        // checking it again moves it back.
        if (sharedPreferenceData.getStringList("CARD_ID_FOR_ANIMATION") != null) {
            // Starts from the saved not-for-animation list, so this id is added to or removed
            // from it.
            val cardIdRegionWiseNotForAnime = ArrayList<String?>()
            if (sharedPreferenceData.getStringList("CARD_ID_FOR_NOT_ANIMATION") != null) cardIdRegionWiseNotForAnime.addAll(
                sharedPreferenceData.getStringList("CARD_ID_FOR_NOT_ANIMATION")
            )
            val cardIdRegionWiseForAnime = ArrayList(sharedPreferenceData.getStringList("CARD_ID_FOR_ANIMATION"))
            if (!isChecked) {
                // The lists are deduplicated when saved, so removing the first occurrence clears
                // the id.
                cardIdRegionWiseForAnime.remove(cardId)
                cardIdRegionWiseNotForAnime.add(cardId)
            } else {
                cardIdRegionWiseForAnime.add(cardId)
                cardIdRegionWiseNotForAnime.remove(cardId)
            }

            // Both lists are deduplicated before saving, so re-checking an id already in the list
            // does not add a duplicate.
            val cardIdRegionWiseForAnimeUncheck: Set<String?> = HashSet(cardIdRegionWiseNotForAnime)
            cardIdRegionWiseNotForAnime.clear()
            cardIdRegionWiseNotForAnime.addAll(cardIdRegionWiseForAnimeUncheck)
            sharedPreferenceData.putList(
                context,
                "CARD_ID_FOR_NOT_ANIMATION",
                ArrayList(cardIdRegionWiseNotForAnime)
            )

            val cardIdRegionWise: Set<String?> = HashSet(cardIdRegionWiseForAnime)
            cardIdRegionWiseForAnime.clear()
            cardIdRegionWiseForAnime.addAll(cardIdRegionWise)
            sharedPreferenceData.putList(
                context,
                "CARD_ID_FOR_ANIMATION",
                cardIdRegionWiseForAnime
            )
        }
    }
}
