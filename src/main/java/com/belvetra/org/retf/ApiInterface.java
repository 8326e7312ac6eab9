/*
 * Raw-body GET calls that take a full address, as ApiConfig.getUrl builds it.
 */
package com.belvetra.org.retf;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET
    Call<ResponseBody> getAppData(@Url String url);

    @GET
    Call<ResponseBody> getIpInfo(@Url String url);
}
