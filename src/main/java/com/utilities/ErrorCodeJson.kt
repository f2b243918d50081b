/*
 * Turns a server error code and message into text for the user. The server message is returned at
 * once unless the code is ENO01 or the message is missing, empty or the word null. Otherwise, when
 * an Activity is available, a raw JSON resource holding an array of objects is searched, and the
 * first value whose key equals the code is used. Fallbacks run from that value to the server
 * message to a generic error. The two list properties build a new ArrayList on every read.
 */
package com.utilities

import app.resources2.StringIds2
import app.resources2.StyleIds
import android.app.Activity
import com.dorbedex.dorbedex.Id123Application
import android.content.Context
import org.json.JSONArray
import timber.log.Timber
import java.io.IOException
import java.nio.charset.Charset

object ErrorCodeJson {

    /**
     * Renaming the getter keeps its JVM signature from clashing with the getErrorsCodeList
     * function below.
     */
    @get:JvmName("errorsCodeListValue")
    val errorsCodeList: ArrayList<String>
        get() = arrayListOf(
            ErrorCodeConstant.SB401
        )

    // Some screens read the list as getErrorsCodeList().
    fun getErrorsCodeList(): ArrayList<String> = errorsCodeList

    val restrictedUserErrorsCodeList: ArrayList<String>
        get() = arrayListOf(
            ErrorCodeConstant.SB401
        )

    fun getJsonErrorMsgFromAssetsFolderError(
        context: Context?,
        errorCode: String?,
        mMessage: String?
    ): String {
        // This local copy shadows the parameter so the method can overwrite it with the text it
        // finds.
        var mMessage: String? = mMessage

        // Example: code GE010 with message "Expired" returns "Expired" here. Code ENO01, or a
        // message that is null, empty or "null" in any letter case, goes on to the lookup.
        if ((Utils.isNull(errorCode) || errorCode != ErrorCodeConstant.ENO01) && mMessage != null && mMessage
                .isNotEmpty() && !mMessage.equals("null", true)
        ) {
            return mMessage
        }

        var context: Activity? = if (context is Activity) context else null

        // Without an Activity the raw resource is not read, and the fallback error message is returned.
        if (context == null) return Id123Application.getAppContext()?.getString(StringIds2.fallbackErrorMessage) ?: "Oops...Something went wrong!"

        // message found for the error code, empty while none is found
        var message = ""
        val json: String
        try {
            val `is` = context.getResources()
                .openRawResource(StyleIds.styleRes2)

            // The whole resource is read into one buffer and decoded as UTF-8.
            val buffer = ByteArray(`is`.available())
            `is`.read(buffer)
            `is`.close()

            json = String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            Timber.d(e)
            return "Oops...Something went wrong!"
        }

        try {
            // A null, empty or "null" code skips the search; the server message is used if it is
            // usable, otherwise the generic error.
            if (errorCode != null && errorCode.isNotEmpty() && !errorCode.equals("null", true)) {
                val jsonArray = JSONArray(json)

                val len = jsonArray.length()
                // Each array element is searched for the code; if no element has it, the lookup
                // ends with the server message or a generic error.
                for (i in 0 until len) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val objectKey = keys.next()
                        // Keys are compared case-sensitively, and the first matching key ends the
                        // search.
                        if (objectKey == errorCode) {
                            message = jsonObject.getString(objectKey)
                            break
                        }
                    }
                    if (message.isNotEmpty()) break
                }
                if (message.isEmpty()) {
                    if (mMessage != null && mMessage.isNotEmpty() && !mMessage.equals(
                            "null",
                            true
                        )
                    ) {
                        return mMessage
                    }
                    return "Oops...Something went wrong!"
                }
                mMessage = message
            } else {
                if (mMessage != null && mMessage.isNotEmpty() && !mMessage.equals("null", true)) {
                    return mMessage
                }
                mMessage = "Oops...Something went wrong!"
            }
        } catch (e: Exception) {
            // A JSON parsing failure ends here, and the method returns whatever text was found
            // before the failure.
            mMessage = message
            Timber.d(e)
        }

        return mMessage ?: message
    }
}
