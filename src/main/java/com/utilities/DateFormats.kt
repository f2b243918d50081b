/*
 * Converts date strings and epoch values between fixed SimpleDateFormat patterns: day-first or
 * month-first hyphenated dates, ISO-style timestamps with a numeric offset, and display forms such
 * as "MMMM dd, yyyy". Most public methods parse with one pattern, take the resulting Date or
 * millisecond value, and format it with another, sometimes through the private display helpers
 * that each wrap one pattern. Each call builds its own formatters, so no formatter is shared
 * between calls or threads. Many methods swallow errors and return "", null, "xx", "--" or false,
 * while the @Throws ones let parse errors reach the caller.
 */
package com.utilities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import app.resources2.StringIds2
import com.dorbedex.dorbedex.AppState
import timber.log.Timber
import java.io.PrintWriter
import java.io.StringWriter
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Has no fields of its own: the four properties below are recomputed on every read, so any
 * instance behaves the same as any other.
 */
class DateFormats {

    @SuppressLint("SimpleDateFormat")
    private  fun getDate(timeStamp: Long): String {
        // An exception from building or using the formatter is swallowed and control falls through
        // to the "xx" placeholder; the other private display helpers follow the same shape.
        try {
            val sdf = SimpleDateFormat("dd MMMM yyyy")
            return sdf.format(Date(timeStamp))
        } catch (e: Exception) {
        }
        return "xx"
    }

    @SuppressLint("SimpleDateFormat")
    fun convertDateInToIsoFormat(dateString: String?): String {
        var result = ""
        try {
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            // A null argument becomes the text "null", which fails to parse and leaves result as
            // "".
            val date = sdf.parse(dateString.toString())
            val newFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            result = newFormat.format(date)
            println(result)

        } catch (e: Exception) {
            Timber.d(e)
        }

        return result

    }

    @SuppressLint("SimpleDateFormat")
    fun convertDateInToIsoFormat(dateString: String?, mDateFormat: String?): String {
        var result = ""
        try {
            val sdf = SimpleDateFormat(mDateFormat)
            val date = sdf.parse(dateString.toString())
            // "+0000" has no pattern letters, so it is copied as literal text whatever the
            // formatter's zone, while the clock fields are written in the default zone.
            // Locale.ENGLISH keeps the digits ASCII.
            val newFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000", Locale.ENGLISH)
            result = newFormat.format(date)
            println(result)

        } catch (e: Exception) {
            Timber.d(e)
        }

        return result

    }

    @SuppressLint("SimpleDateFormat")
    fun getDate(strDate: String?): Date? {
        val dateFormat = SimpleDateFormat("MMM d, yyyy")
        var convertedDate: Date? = null
        try {
            convertedDate = dateFormat.parse(strDate.toString())
        } catch (e: Exception) {
        }
        return convertedDate
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateForMyDevice(timeStamp: Long): String {
        try {
            val sdf = SimpleDateFormat("EEEE, MMMM dd, yyyy")
            return sdf.format(Date(timeStamp))
        } catch (e: Exception) {
        }
        return "xx"
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateForMyDeviceWithoutDay(timeStamp: Long): String {
        try {
            val sdf = SimpleDateFormat("MMMM dd, yyyy")
            return sdf.format(Date(timeStamp))
        } catch (e: Exception) {
        }
        return "xx"
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateForNotification(timeStamp: Long): String {
        try {
            val sdf = SimpleDateFormat("MMM d, yyyy")
            return sdf.format(Date(timeStamp))
        } catch (e: Exception) {
        }
        return "xx"
    }

    @SuppressLint("SimpleDateFormat")
    fun convertDateFormat(dateString: String?): String {
        // Null or blank input returns "" before any formatter is built; only ParseException is
        // caught below.
        if (dateString.isNullOrBlank()) return ""
        var formattedDate = ""
        try {
            // Month-first input becomes an abbreviated month name: month 03 and day 07 come out as
            // "Mar 07, " plus the year in an English locale.
            val inputFormat = SimpleDateFormat("MM-dd-yyyy")
            val outputFormat = SimpleDateFormat("MMM dd, yyyy")
            val date: Date? = inputFormat.parse(dateString)
            formattedDate = date?.let { outputFormat.format(it) } ?: ""
        } catch (e: ParseException) {
            Timber.d(e,"Date parsing failed for input: $dateString")
        }

        return formattedDate
    }

    @SuppressLint("SimpleDateFormat")
    fun convertDateOfBirthInToIsoFormat(dateString: String?): String {
        var result = ""
        try {
            val sdf = SimpleDateFormat("MM-dd-yyyy")
            val date = sdf.parse(dateString.toString())
            val newFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            result = newFormat.format(date)
            println(result)

        } catch (e: Exception) {
            Timber.d(e)
        }

        return result

    }

    @SuppressLint("SimpleDateFormat")
    fun convertIsoFormatToDate(isoDateString: String?, mDateFormat: String?): String {
        val sdf = SimpleDateFormat(mDateFormat)
        var date: Date? = null
        try {
            date = sdf.parse(isoDateString.toString())
        } catch (e: ParseException) {
            Timber.d(e)
        }

        return SimpleDateFormat(mDateFormat).format(date)
    }

    fun convertIsoFormatToDateAsDateFormat(mTimeStamp: String?, mDateFormat: String?): String {
        var updatedDateFormat = ""
        try {
            var mDateFormat = mDateFormat
            // A missing pattern, or the literal text "null", falls back to "MMMM dd, yyyy".
            if (mDateFormat.isNullOrEmpty() || mDateFormat=="null") {
                mDateFormat = "MMMM dd, yyyy"
            }
            if (mTimeStamp!=null&&mTimeStamp.isNotEmpty()){
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                val appState = AppState.getInstance()
                // The parser's zone is switched to the device default only when an AppState
                // instance exists and isEnabled is true.
                if (appState != null && appState.isEnabled) {
                    sdf.timeZone = Calendar.getInstance().timeZone
                }
                val result = sdf.parse(mTimeStamp)
                if (result != null) {
                    val timeStamp: Long = result.time
                    // The display formatter uses the default zone and locale; any failure along
                    // the way leaves the result as "".
                    updatedDateFormat = SimpleDateFormat(mDateFormat).format(Date(timeStamp))
                }
            }
        } catch (e: Exception) {
        }
        return updatedDateFormat
    }

    @Throws(Exception::class)
    fun convertIsoFormatToDateAsDateFormatDate(mTimeStamp: String?, mDateFormat: String?): Date {
        var mDateFormat = mDateFormat
        if (mDateFormat.isNullOrEmpty() || mDateFormat=="null") {
            mDateFormat = "MMMM d, yyyy"
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        if (AppState.getInstance()!!.isEnabled) {
            sdf.timeZone = Calendar.getInstance().timeZone
        }
        val timeStamp: Long = sdf.parse(mTimeStamp).time
        SimpleDateFormat(mDateFormat)
        return Date(timeStamp)
    }

    @Throws(Exception::class)
    fun convertIsoFormatToDateAsDateFormatForCardDAshboard(
        mTimeStamp: String?,
        mDateFormat: String?
    ): String {
        // Output is formatted in UTC, not the default zone, so the UTC calendar day is shown: an
        // input ending "T23:30:00-0200" is 01:30 UTC on the next day and displays that next day.
        var mDateFormat = mDateFormat
        if (mDateFormat.isNullOrEmpty() || mDateFormat=="null") {
            mDateFormat = "MMMM dd, yyyy"
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val timeStamp: Long = sdf.parse(mTimeStamp).time
        val sdfs = SimpleDateFormat(mDateFormat)
        sdfs.timeZone = TimeZone.getTimeZone("UTC")
        return sdfs.format(Date(timeStamp))
    }

    @SuppressLint("SimpleDateFormat")
    fun convertStringDateInToIsoFormat(dateString: String?): Date {
        val newFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000", Locale.ENGLISH)
        var result = Date()
        try {
            result = newFormat.parse(dateString)

        } catch (e: Exception) {
            Timber.d(e)
        }

        return result

    }

    /**
     * Treats the input as Unix seconds and returns an ISO timestamp in the default zone, or null
     * when the text is not a whole number.
     */
    fun convertTimeStampIntoFormattedDate(timeStamp: String?): String? {
        var formattedDate: String? = null

        try {
            // Ensure the timestamp is valid
            val longTimestamp = timeStamp?.toLongOrNull()
            if (longTimestamp != null) {
                // Seconds are scaled to milliseconds, so "60" becomes Date(60000).
                val date = Date(longTimestamp * 1000)
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                formattedDate = dateFormat.format(date)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    /**
     * Returns null for null or non-numeric input; otherwise the seconds are scaled by 1000 to the
     * millisecond Date constructor.
     */
    fun convertUnixTimestampToDate(timestamp: String?): Date? {
        return try {
            // Ensure the timestamp is a valid Long and convert it from seconds to milliseconds
            timestamp?.toLongOrNull()?.times(1000)?.let { Date(it) }
        } catch (e: Exception) {
            null
        }
    }


    @SuppressLint("SimpleDateFormat")
    fun currentTimestamp(): String {
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        val cal: Calendar = Calendar.getInstance()
        return dateFormat.format(cal.time)
    }

    @SuppressLint("SimpleDateFormat")
    fun currentTokenTimestamp(retryIntervalTime: String?): String {
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        val cal: Calendar = Calendar.getInstance()
        // retryIntervalTime is in seconds
        cal.add(Calendar.MINUTE,( Integer.valueOf(retryIntervalTime.toString())/60))
        return dateFormat.format(cal.time)
    }

    @SuppressLint("SimpleDateFormat")
    fun currentUTCTimestamp(): String {
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000", Locale("en")) // Set to UTC format
        dateFormat.timeZone = TimeZone.getTimeZone("UTC") // Set the time zone to UTC
        return dateFormat.format(Date())
    }

    @Throws(Exception::class)
    fun dateToDay(dateTime: String?, context: Context): String {


        //creating input and output format of date and time same as defined above

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") // formatobject for date object
        //creating date object with the returned time stamps
        val date = sdf.parse(dateTime)
        println(date)
        val toDay = Date()

        //creating calendar instance
        val dueDate: Calendar = Calendar.getInstance()
        dueDate.setTime(toDay) //setting the due date in the calendar instance
        val toDate: Calendar = Calendar.getInstance()
        toDate.time = date

        //retrieve the values of day, month and year for both dates
        val oldYear: Int = toDate.get(Calendar.YEAR)
        val currentYear: Int = dueDate.get(Calendar.YEAR)
        val oldDay: Int = toDate.get(Calendar.DAY_OF_YEAR)
        val currentDay: Int = dueDate.get(Calendar.DAY_OF_YEAR)

        return if (oldYear == currentYear) {
            if (oldDay - currentDay == 0) {
                context.getString(StringIds2.today)
            } else {
                timeStampConvertInToDateForNotificationStore(dateTime)
            }
        } else {
            timeStampConvertInToDateForNotificationStore(dateTime)
        }
    }

    /**
     * Today's date as "yyyy-MM-dd" in the default zone and locale; the next two methods follow the
     * same shape with other patterns.
     */
    fun getCurrentDate() : String{
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        } catch (exp: Exception){
            val errors = StringWriter()
            Timber.d(PrintWriter(errors).toString())
            errors.toString()
        }
    }

    fun getCurrentDateWithBarCode() : String{
        return try {
            SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date())
        } catch (exp: Exception){
            val errors = StringWriter()
            Timber.d(PrintWriter(errors).toString())
            errors.toString()
        }
    }

    /**
     * Formats in the device's default zone and writes that zone's offset, not a UTC time.
     */
    fun getCurrentDateWithISOUTCFormat(): String{
        return try {
            val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            isoFormat.format(Date())
        } catch (exp: Exception){
            val errors = StringWriter()
            Timber.d(PrintWriter(errors).toString())
            errors.toString()
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun getCurrentTime(): String {
        val dateFormat =
            SimpleDateFormat("HH:mm:ss")
        val cal: Calendar = Calendar.getInstance()
        return dateFormat.format(cal.time)
    }

    /**
     * Does nothing unless context is an Activity. The runnable is posted at once, then reposts
     * itself after each update, so the TextView is refreshed about once a second on the main
     * thread.
     */
    fun getCurrentTimeWithRefreshInSecond(context: Context, textView: TextView){
        if (context !is Activity){
            return
        }
        val handler = Handler(Looper.getMainLooper())
        // Updates the time and reschedules itself every second
        val runnable = object : Runnable {
            override fun run() {
                textView.text = DateFormats().getCurrentTime()
                handler.postDelayed(this, 1000L)
            }
        }
        handler.post(runnable)
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateInDDMMYYYY_Format(timeStamp : String): String {
        return if (timeStamp == "0") "--"
        else{
            try {
                val date = Date(timeStamp.toLong())
                SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(date)
            } catch (e: Exception){
                "--"
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateWithTheHelpOfTimeZoneAndDateTimeStamp(mDateTimeStampIso: String?, mDateFormat: String?) : String?{
        var dateNeedToBeRetruned: String? = null
        try {
            var mDateFormat = mDateFormat
            if (mDateFormat.isNullOrEmpty() || mDateFormat=="null") {
                mDateFormat = "MMMM d, yyyy"
            }
            val sdf = SimpleDateFormat(mDateFormat)
            val dateForGivenDate: Date? = SimpleDateFormat("yyyy-MM-dd").parse(mDateTimeStampIso.toString())
            val dateForDate = dateForGivenDate?.time
            val dateTime  = dateForDate?.let { Date(it) }
            dateTime?.let {
                dateNeedToBeRetruned = sdf.format(it)
            }
        } catch (exp: Exception){
            Timber.d(exp)
        }
        return dateNeedToBeRetruned
    }

    /**
     * Returns the ID of the device's default time zone, not its offset.
     */
    fun getTimeZone() : String{
        val tz = TimeZone.getDefault()
       return  tz.id
    }

    // Some callers read these four as properties.
    @get:JvmName("timeZoneValue") val timeZone: String get() = getTimeZone()
    /**
     * Each JvmName gives the getter its own JVM name, since the default getter name would have the
     * same signature as the matching get... function; every read calls that function again.
     */
    @get:JvmName("currentTimeValue") val currentTime: String get() = getCurrentTime()
    @get:JvmName("currentDateWithBarCodeValue") val currentDateWithBarCode: String get() = getCurrentDateWithBarCode()
    @get:JvmName("currentDateWithISOUTCFormatValue") val currentDateWithISOUTCFormat: String get() = getCurrentDateWithISOUTCFormat()

    @SuppressLint("SimpleDateFormat")
    fun isCardInvitationExpired(startDate : String?, endDate : String?): Boolean{
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        var isValidate = false
        try {
            if (sdf.parse(startDate).before(sdf.parse(endDate))) {
                isValidate = true
            } else {
                sdf.parse(startDate.toString()) == sdf.parse(endDate.toString())
            }
        } catch (exp: ParseException){
            Timber.d(exp)
        }
        return isValidate
    }

    /**
     * Both values are Unix seconds as text. Empty or non-numeric input returns false, and so do
     * equal values, because the comparison is strict: "101" against "100" gives true.
     */
    fun isCurrentTimestampNewerThanTokenTimestamp(currentTimestamp: String?, tokenTimestamp: String?): Boolean {
        if (currentTimestamp.isNullOrEmpty() || tokenTimestamp.isNullOrEmpty()) {
            Timber.tag("RefreshSSOToken").d("One or both timestamps are null or empty")
            return false
        }

        val currentTime = convertUnixTimestampToDate(currentTimestamp)
        val tokenTime = convertUnixTimestampToDate(tokenTimestamp)
        Timber.tag("RefreshSSOToken").d("Parsed Current Time: $currentTime, Token Time: $tokenTime")
        if (currentTime == null || tokenTime == null) {
            Timber.tag("RefreshSSOToken").d("Date conversion failed")
            return false  // Handle cases where date conversion fails
        }

        return currentTime.time > tokenTime.time
    }

    /**
     * Round-trips the text through convertIsoFormatToDate and parses the result again with the
     * same pattern. Any exception on the way, including a null pattern, gives false.
     */
    fun isDateValidate(mDate: String?, mDateFormat: String?) : Boolean {
        val sdf = SimpleDateFormat(mDateFormat,Locale.getDefault());
        var convertedDate: Date? = null
        try{
            convertedDate = sdf.parse(convertIsoFormatToDate(mDate,mDateFormat));
        }catch(e:Exception){
            Timber.d(e)
        }
        return convertedDate != null
    }

    @SuppressLint("SimpleDateFormat")
    fun isDatesCompared(mDateFirst: String?, mDateSecond: String?) : Boolean{
        var isComparedVal = false
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date1 = sdf.parse(mDateFirst.toString())
            val date2 = sdf.parse(mDateSecond.toString())
            isComparedVal = date1 == date2
        } catch (exp: Exception){
            Timber.d(exp)
        }
        return isComparedVal
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
     * Text after the offset is also ignored, which means this only checks that a valid prefix
     * exists.
     */
    fun isIsoFormatValidate(mDate: String?) : Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        var convertedDate: Date? = null
        try{
            convertedDate = sdf.parse(mDate.toString());
        }catch(e:Exception){
            Timber.d(e)
        }
        return convertedDate != null
    }


    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun timeStampConvertInToDateForMyDevice(timeStamp: String?): String {
        return getDateForMyDevice(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp).time)
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun timeStampConvertInToDateForMyDeviceWithoutDAY(timeStamp: String?): String {
        return getDateForMyDeviceWithoutDay(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp.toString()).time)
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun timeStampConvertInToDateForNotificationStore(timeStamp: String?): String {
        // This pattern has no offset field, so the clock fields are read as default-zone time and
        // any trailing offset is ignored.
        return getDateForNotification(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(timeStamp).time)
    }

    @Throws(ParseException::class)
    fun timeStampConvertTimeWithAmPm(mIsoDate: String?) : String{
        if (mIsoDate == null){
            return ""
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.getDefault());
        val date = sdf.parse(mIsoDate)
        date?.let {
            val timeStamp: Long = it.time
            return SimpleDateFormat("hh:mm a", Locale.getDefault()).format(timeStamp)
        }
        return ""
    }

    @Throws(ParseException::class)
    fun timeStampConvertTimeWithAmPmGMT(mIsoDate: String?): String {
        var strConvertedDate: String = ""
        if (mIsoDate == null) {
            return strConvertedDate
        }
        val inputFormat: DateFormat = SimpleDateFormat("HH:mm")
        val outputFormat: DateFormat = SimpleDateFormat("hh:mm a ")
        val inputText = "" + mIsoDate[11] + mIsoDate[12] + mIsoDate[13] + mIsoDate[14] + mIsoDate[15]
        val date: Date? = inputFormat.parse(inputText)
        val outputText: String = date?.let { outputFormat.format(it) }.toString()

        // Drops one leading zero, so "02:05 PM " becomes "2:05 PM "; the trailing space in the
        // output pattern separates the time from the suffix.
        if (outputText.startsWith("0")) {
            strConvertedDate = outputText.substring(1, outputText.length)
        } else {
            strConvertedDate = outputText
        }

        var strGMT = ""
        // Checks whether character 23 is '0'. For an ending "+05:00" that is true and the suffix
        // is "GMT+5". For "+05:30" it is false, and the sign, the 5 and ":30" are copied, giving
        // "GMT+5:30". A leading zero at character 20 is dropped in both cases.
        if (("" + mIsoDate[23] + (mIsoDate[23])) == "00") {
            strGMT =
                "GMT" + (mIsoDate[19]).toString() + (if (("" + mIsoDate[20]) != "0") mIsoDate[20] else "") + (mIsoDate[21]).toString()
        } else {
            strGMT =
                "GMT" + (mIsoDate[19]).toString() + (if (("" + mIsoDate[20]) != "0") mIsoDate[20] else "") + (mIsoDate[21]).toString() + (mIsoDate[22]).toString() + (mIsoDate[23]).toString() + (mIsoDate[24]).toString()
        }
        strConvertedDate = strConvertedDate + strGMT

        return strConvertedDate
    }

    @Throws(ParseException::class)
    fun timeStampConvertTimeWithAmPmGMTWithBracket(mIsoDate: String): String {
        var strConvertedDate: String = ""
        val inputFormat: DateFormat = SimpleDateFormat("HH:mm")
        val outputFormat: DateFormat = SimpleDateFormat("hh:mm a ")
        val inputText = "" + mIsoDate[11] + mIsoDate[12] + mIsoDate[13] + mIsoDate[14] + mIsoDate[15]
        val date: Date = inputFormat.parse(inputText)
        val outputText: String = outputFormat.format(date)

        if (outputText.startsWith("0")) {
            strConvertedDate = outputText.substring(1, outputText.length)
        } else {
            strConvertedDate = outputText
        }

        var strGMT = ""
        if (("" + mIsoDate[23] + (mIsoDate[23])) == "00") {
            strGMT = "GMT"+(mIsoDate[19]).toString()+(if (("" + mIsoDate[20]) != "0") mIsoDate[20] else "")+(mIsoDate[21]).toString()
        } else {
            strGMT = "GMT"+(mIsoDate[19]).toString()+(if (("" + mIsoDate[20]) != "0") mIsoDate[20] else "")+(mIsoDate[21]).toString()+(mIsoDate[22]).toString()+(mIsoDate[23]).toString()+(mIsoDate[24]).toString()
        }
        strConvertedDate = strConvertedDate + "(" + strGMT+")"

        return strConvertedDate
    }
    /**
     * MONTH, DAY and YEAR are mutable public fields, so assigning any of them changes the labels
     * that getDateFormatSequence returns from then on.
     */
    companion object {
        @JvmField
        var MONTH = "MONTH"
        @JvmField
        var DAY = "DAY"
        @JvmField
        var YEAR = "YEAR"

        // Formats a known date (year 1970, month 1, day 20) in the locale's short style
        // and derives the field order from the positions of "7", "1" and "20".
        @JvmStatic
        fun getDateFormatSequence(locale: Locale?) =
            try {
                val date = Date(1642306481)
                val strDate =
                    DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date)
                // Removes every "19" first, so a "1" inside that pair cannot be taken as the
                // month's position.
                val partialDate = strDate.replace("19", "")
                val mIndexSeven = partialDate.lowercase(Locale.ROOT).indexOf("7")
                val mIndexOne = partialDate.lowercase(Locale.ROOT).indexOf("1")
                val mIndexTwenty = partialDate.lowercase(Locale.ROOT).indexOf("20")
                // Each branch checks one strict order of the first "7", "1" and "20". For example,
                // "20" at index 0, "1" at index 3 and "7" at index 6 matches the DAY, MONTH, YEAR
                // branch.
                if (mIndexSeven < mIndexOne && mIndexOne < mIndexTwenty) {
                    arrayOf(YEAR, MONTH, DAY)
                } else if (mIndexSeven < mIndexTwenty && mIndexTwenty < mIndexOne) {
                    arrayOf(YEAR, DAY, MONTH)
                } else if (mIndexTwenty < mIndexOne && mIndexOne < mIndexSeven) {
                    arrayOf(DAY, MONTH, YEAR)
                } else if (mIndexTwenty < mIndexSeven && mIndexSeven < mIndexOne) {
                    arrayOf(DAY, YEAR, MONTH)
                } else if (mIndexOne < mIndexTwenty && mIndexTwenty < mIndexSeven) {
                    arrayOf(MONTH, DAY, YEAR)
                } else if (mIndexOne < mIndexSeven && mIndexSeven < mIndexTwenty) {
                    arrayOf(MONTH, YEAR, DAY)
                } else {
                    // Reached when no strict order holds, for example when two of the searches
                    // return the same index; it falls back to month-first order.
                    arrayOf(MONTH, DAY, YEAR)
                }
            } catch (exp: Exception){
                arrayOf(MONTH, DAY,YEAR)
            }

        @JvmStatic
        fun isDateValid(date: String): Boolean {
            return try {
                val df: DateFormat = SimpleDateFormat("dd-MM-yyyy")
                df.isLenient = false
                df.parse(date)
                true
            } catch (e: ParseException) {
                false
            }
        }
    }
}
