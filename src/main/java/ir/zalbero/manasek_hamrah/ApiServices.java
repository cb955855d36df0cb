/*
 * Retrofit interface with one GET call whose full address is given per request.
 */
package ir.zalbero.manasek_hamrah;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiServices {

    @GET
    Call<ResponseBody> GetVersion(@Url String url);

}
