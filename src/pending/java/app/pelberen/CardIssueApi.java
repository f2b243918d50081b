package app.pelberen;

import Q7.C_2;

import com.valvaren.model.CardDetailBody;
import com.valvaren.model.IssueCardResponse;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * All three calls POST multipart to the same path; the body always goes as the "json" part.
 */
public interface CardIssueApi {

    @Multipart
    @POST("v02/issue-card")
    Call<IssueCardResponse> createCardWithImages(
            @Part("json") CardDetailBody body,
            @Part C_2.b_2 img34,
            @Part C_2.b_2 img11,
            @Part C_2.b_2 imgOriginal
    );

    @Multipart
    @POST("v02/issue-card")
    Call<IssueCardResponse> createCardWithThumb(
            @Part("json") CardDetailBody body,
            @Part C_2.b_2 thumb
    );

    @Multipart
    @POST("v02/issue-card")
    Call<IssueCardResponse> createCard(@Part("json") CardDetailBody cardDetailBody);
}
