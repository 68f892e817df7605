package pl.m3x.weather.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Held as a ViewModel, so the request state and last result survive configuration changes.
 */
public class Model extends ViewModel {
    private final API api;

    private MutableLiveData<Weather> data = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<String> error = new MutableLiveData<>();

    private String lastLatitude;
    private String lastLongitude;
    private String lastLang;
    private String lastUnits;

    public Model() {
        // Retrofit requires the base URL to end with a slash; relative paths from API are appended
        // to it. The weather.forecast.url system property points it at another server.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("weather.forecast.url", "https://api.darksky.net/forecast/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(API.class);

        // Starts as false so observers get a defined value before any search.
        loading.setValue(false);
    }

    public void search(String latitude, String longitude, String lang, String units) {
        // Stored so refresh can repeat the request. Calling refresh before any search sends null
        // arguments.
        lastLatitude = latitude;
        lastLongitude = longitude;
        lastLang = lang;
        lastUnits = units;

        loading.setValue(true);
        api.get("YOUR_DARKSKY_API_KEY", latitude, longitude, lang, units).enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                // Retrofit delivers these callbacks on the main thread, so setValue is allowed
                // here. A non-success HTTP code has no body and is reported as an error.
                if (response.isSuccessful()) {
                    data.setValue(response.body());
                } else {
                    error.setValue(response.message());
                }
                loading.setValue(false);
            }

            @Override
            public void onFailure(Call<Weather> call, Throwable t) {
                error.setValue(t.getMessage());
                loading.setValue(false);
            }
        });
    }

    public MutableLiveData<Boolean> isLoading() {
        return loading;
    }

    public MutableLiveData<Weather> getData() {
        return data;
    }

    public MutableLiveData<String> onError() {
        return error;
    }

    public void refresh() {
        search(lastLatitude, lastLongitude, lastLang, lastUnits);
    }
}
