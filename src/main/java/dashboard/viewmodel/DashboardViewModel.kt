/*
 * Holds the dashboard's card list and the companion credential request for the UI.
 * callCompanionApi pushes a request into callStore, and switchMap turns each new request into the
 * LiveData from CompanionCredentialRepository, which getCardFieldsLiveData exposes. storeCards
 * publishes a card list to getCardList observers after a delay while persisting it in parallel.
 * updateCardPositions merges saved positions into an incoming list, sorts and renumbers it, then
 * replaces the region's stored JSON through saveCardsToDb. The companion flags cardMoved and
 * updatedCardId are shared by every instance, and updateCardPositions clears each one after
 * reading it.
 */
package dashboard.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dashboard.DashboardPresenter
import app.prefs.EncryptedPrefs
import com.valvaren.model.CompanionCredentialRequest
import com.telsanor.model.CardFieldModel
import com.telsanor.model.submodel.Card
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.google.gson.GsonBuilder
import com.utilities.LogType
import com.utilities.UtilsNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class DashboardViewModel : ViewModel() {

    private val fieldsStore = DashboardPresenter()
    private val default = CardFieldModel()
    private val emptyTemplate = CardFieldModel()
    private val positions = HashMap<String, Int>()
    private val cardRepository = EncryptedPrefs()
    private var cardListStore = arrayListOf<Card>()
    private val observers = AuthSuccessEvent()
    private  val store =MutableLiveData<ArrayList<Card>>()
    private val responseRelay = MutableLiveData<Any>()
    private var previous = -1
    /**
     * Read-only view of store, which only storeCards fills after its one-second delay.
     */
    fun getCardList(): LiveData<ArrayList<Card>> = store
    private val loading = MutableLiveData(false)
    private var lockedCardId = ""
    private val callStore = MutableLiveData<Triple<String, CompanionCredentialRequest, Context>>()
    /**
     * Each new callStore value drops the previous source and follows the LiveData returned by
     * fetchCompanionCards; as a switchMap result, it only reacts while it has an active observer.
     */
    private val cardData = callStore.switchMap(::fetchCompanionCards)
    fun getCardFieldsLiveData(): LiveData<Any> = cardData
    /**
     * Returned as MutableLiveData, so callers can set the loading flag directly.
     */
    fun getLoadingStatus(): MutableLiveData<Boolean> = loading

    /** Set when the security settings (app lock) should open. */
    val openSecuritySettings = MutableLiveData<Boolean>()


    fun callCompanionApi(
        baseUrl: String,
        companionCredentialRequest: CompanionCredentialRequest,
        activity: Activity
    ) {
        // LiveData owned by this ViewModel outlives the activity, so it keeps the application
        // context only.
        callStore.value = Triple(baseUrl, companionCredentialRequest, activity.applicationContext)
        Timber.tag("DashboardViewModel").d("Companion API called: $baseUrl\n$companionCredentialRequest")
    }

    /**
     * Unpacks the request Triple, and the unchecked cast lets any value type from the repository
     * flow through cardData.
     */
    private fun fetchCompanionCards(arg: Triple<String, CompanionCredentialRequest, Context>):
            LiveData<Any> {
        val (param1, param2, activity1) = arg

        Timber.tag("DashboardViewModel").d("Companion API called: $param1\n$param2")
        @Suppress("UNCHECKED_CAST")
        return CompanionCredentialRepository.fetchUserCredentials(param1, param2, activity1) as LiveData<Any>
    }

    fun saveCardsToDb(
        newList: ArrayList<Card>,
        databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo,
        region: String
    ) {
        // Serializes the whole list with default Gson settings; an empty list gives an empty JSON
        // array.
        val cardFieldArray = GsonBuilder()
            .create()
            .toJsonTree(newList)
            .asJsonArray

        // Deleting by table and region before inserting makes this a replace of the region's card
        // JSON rather than an addition.
        databaseHelperDashBoardInfo.deleteRecordFromTable(
            "iDeeDashboardCardFieldsJsonInfo",
            region
        )

        databaseHelperDashBoardInfo.insertCardJsonInfo(
            cardFieldArray,
            region
        )

        Timber.tag("DashboardViewModel").d(
            "CArd Json inserted: $cardFieldArray\nregion: $region\nsize: ${newList.size}"
        )
    }

    /**
     * Starts two independent IO coroutines, so nothing orders the publish against the save.
     */
    fun storeCards(
        context: Context,
        mCardWithFieldsArrayList: ArrayList<Card>,
        databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo,
        region: String,
        updatedCardId: String = "",
        isProfileTag: Boolean = false
    ) {

        // Publish the list to observers after a short delay
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is needed off the main thread; if several posts land before dispatch,
            // observers get only the last list.
            delay(1_000L)
            store.postValue(mCardWithFieldsArrayList)
        }

        // Persist the cards in a separate coroutine
        viewModelScope.launch(Dispatchers.IO) {
            // Can finish before or after observers receive the list.
            UtilsNew.storeCardWithFieldsData(
                context,
                mCardWithFieldsArrayList,
                databaseHelperDashBoardInfo,
                region,
                cardRepository
            )
        }
    }


    fun updateCardPositions(
        context: Context,
        mCardWithFieldsArrayList: ArrayList<Card>,
        sqLiteInfo: DatabaseHelperDashBoardInfo?,
        screenFromString: String?,
    ) {
        // Reads the stored cards to recover their saved positions; sqLiteInfo and screenFromString
        // must be non-null or the !! operators throw.
        val cardsToUpdate = UtilsNew.getCardFieldsData(
            context, sqLiteInfo!!, ArrayList(), cardRepository
        )
        val updatedCards: ArrayList<Card> = ArrayList()

        val tempCardList = HashMap<String, Int>()
        // When set through setMoveInProgress, the list is saved exactly in its given order, and
        // the flag is cleared so the next call merges positions again.
        if (cardMoved) {
            Timber.tag("DashboardViewModel").d(LogType.CARD_UPDATED.logName + " || storeCardWithFieldsData || Card Moved: " + " ___________\n")
            cardMoved = false
            saveCardsToDb(
                mCardWithFieldsArrayList,
                sqLiteInfo,
                screenFromString!!
            )
        } else {
            if (updatedCardId != "") {
                Timber.tag("DashboardViewModel").d(LogType.CARD_UPDATED.logName + " || storeCardWithFieldsData || card updated: " + " ___________\n")

                // Builds a cardId to saved-position map; if an id appears twice, its later
                // position wins.
                for (cardToUpdate in cardsToUpdate) {
                    val uniqueId = cardToUpdate.cardId
                    val tempPosition = cardToUpdate.position
                    tempCardList.put(uniqueId, tempPosition)
                }



                // Example: saved A=1, B=2; incoming B, C, A with updatedCardId C gives B=2, C=0
                // then -1, A=1; sorted C, A, B and renumbered 1, 2, 3.
                for (card in mCardWithFieldsArrayList) {
                    if (tempCardList.containsKey(card.cardId)) {
                        card.position = tempCardList[card.cardId] ?: 0
                    } else {
                        card.position = 0
                    }
                    // the updated card is moved to the top
                    if (card.cardId == updatedCardId) {
                        card.position = -1
                    }
                    updatedCards.add(card)
                }
                // Cleared so the next call is treated as a plain API list.
                updatedCardId = ""
            } else {
                Timber.tag("DashboardViewModel").d(LogType.CARD_UPDATED.logName + " || storeCardWithFieldsData || list from API: " + " ___________\n")

                for (cardToUpdate in cardsToUpdate) {
                    val uniqueId = cardToUpdate.cardId
                    val tempPosition = cardToUpdate.position
                    tempCardList.put(uniqueId, tempPosition)
                }
                // Cards with no saved position get 0, so they sort ahead of saved cards, which are
                // numbered from 1; saved A=1, B=2 plus new C ends as C, A, B.
                for (card in mCardWithFieldsArrayList) {
                    if (tempCardList.containsKey(card.cardId)) {
                        card.position = tempCardList[card.cardId] ?: 0
                    } else {
                        card.position = 0
                    }
                    updatedCards.add(card)
                }
            }
            // sort card with position
            sortCardsByPosition(updatedCards)
            saveCardsToDb(
                updatedCards,
                sqLiteInfo,
                screenFromString!!
            )
        }
    }

    private fun sortCardsByPosition (cardDiffList: ArrayList<Card>){
        try{
            // Sorting by position difference; sortWith is stable, so cards with equal positions
            // keep their incoming order.
            cardDiffList.sortWith { card: Card, card2: Card ->
                card.position - card2.position
            }
        } catch (e: Exception){

        }
        // renumber positions starting at 1
        val size = cardDiffList.size
        // The counter is incremented before the assignment, so positions become 1 to size whatever
        // values were there before.
        var counter = 0
        while (counter < size) {
            val swapPosition = cardDiffList[counter++]
            swapPosition.position = counter
        }
    }

    companion object {
        /**
         * Because these live in the companion object, all ViewModel instances share them;
         * updateCardPositions resets both after use.
         */
        var updatedCardId: String = ""
        var cardMoved: Boolean = false
        private var pinState = ""

        /** Marks that the user moved a card, so the next save keeps the order as given. */
        fun setMoveInProgress(moved: Boolean) {
            cardMoved = moved
        }
    }
}
