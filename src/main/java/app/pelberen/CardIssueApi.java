/*
 * Declares the Retrofit calls for a single multipart POST to v02/issue-card, where the json part
 * carries the CardDetailBody. The three methods differ only in which file parts they attach, and
 * the presenter picks createCard, createCardWithThumb or createCardWithImages for each request.
 */
package app.pelberen;

import okhttp3.MultipartBody;


import com.valvaren.model.CardDetailBody;
import com.valvaren.model.IssueCardResponse;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CardIssueApi {

    @Multipart
    @POST("v02/issue-card")
    Call<IssueCardResponse> createCardWithImages(
            @Part("json") CardDetailBody body,
            @Part MultipartBody.Part img34,
            @Part MultipartBody.Part img11,
            @Part MultipartBody.Part imgOriginal
    );

    @Multipart
    @POST("v02/issue-card")
    Call<IssueCardResponse> createCardWithThumb(
            @Part("json") CardDetailBody body,
            @Part MultipartBody.Part thumb
    );

    @Multipart
    @POST("v02/issue-card")
    Call<IssueCardResponse> createCard(@Part("json") CardDetailBody cardDetailBody);
}
