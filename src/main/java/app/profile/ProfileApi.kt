/*
 * Declares the Retrofit endpoint that posts a multipart profile update: the profile goes as the
 * "json" part, plus an optional photo part.
 */
package app.profile

import okhttp3.MultipartBody
import com.cytalor.model.ProfileBody
import com.cytalor.model.ProfileDataResponse
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ProfileApi {
    @Multipart
    @POST("v02/update-user")
    fun updateUser(
        @Part("json") profileBody: ProfileBody,
        @Part userPhoto: MultipartBody.Part?
    ): Call<ProfileDataResponse>
}
