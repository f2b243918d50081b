/*
 * Declares the Retrofit endpoints of the login flow. Each method returns an unexecuted Call, which
 * the caller must enqueue or execute. Two methods post to the same authenticate-user path: one
 * sends a photo and one does not.
 */
package com.login

import com.login.model.AuthenticateBodyData
import com.login.model.AuthenticateDataResponse
import com.login.model.AutoRegisterBodyData
import com.login.model.AutoRegisterDataResponse
import com.login.model.CheckUserBodyData
import com.login.model.CheckUserDataResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface AuthApi {

    @POST("v02/check-user")
    fun checkUser(@Body checkUserBodyData: CheckUserBodyData): Call<CheckUserDataResponse>

    /**
     * In this multipart variant, the body data goes in a part named json and the photo goes in a
     * second, ready-built part.
     */
    @Multipart
    @POST("v02/authenticate-user")
    fun authenticateUserWithPhoto(
            @Part("json") authenticateBodyData: AuthenticateBodyData,
            @Part userPhoto: MultipartBody.Part
    ): Call<AuthenticateDataResponse?>

    @POST("v02/auto-register")
    fun autoRegister(@Body autoRegisterBodyData: AutoRegisterBodyData): Call<AutoRegisterDataResponse>

    @POST("v02/authenticate-user")
    fun authenticateUser(@Body authenticateBodyData: AuthenticateBodyData): Call<AuthenticateDataResponse?>
}
