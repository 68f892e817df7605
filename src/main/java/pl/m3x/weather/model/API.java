package pl.m3x.weather.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API - forecast service endpoint, relative to the base URL set in Model
 */
public interface API {
    @GET("{key}/{latitude},{longitude}")
    Call<Weather> get(@Path("key") String key, @Path("latitude") String latitude, @Path("longitude") String longitude, @Query("lang") String lang, @Query("units") String units);
}
