/*
 * Declares the Retrofit endpoints the app calls: four fixed GET paths whose JSON bodies are
 * converted to response beans, and one GET whose full URL is supplied at call time.
 */
package com.talteto.answeringassistant.Network;

import com.talteto.answeringassistant.Bean.AdvertResp;
import com.talteto.answeringassistant.Bean.GetQuestionResp;
import com.talteto.answeringassistant.Bean.StartUpResp;
import com.talteto.answeringassistant.Bean.VersionResp;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DataSource {
    @GET("/api/v1/App/Version?os=1")
    Call<VersionResp> version();

    @GET("/api/v1/App/Startup?os=1")
    Call<StartUpResp> startUp();

    @GET("/api/v1/Question/GetQuestion")
    Call<GetQuestionResp> getQuestion();

    @GET("/api/v1/App/GetAdvert")
    Call<AdvertResp> getAdvert();

    /**
     * The body stays unbuffered, so the caller reads the downloaded file as a stream.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadQuestionBank(@Url String url);
}
