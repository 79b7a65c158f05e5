package QuabeTra;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives a request's outcome: either the raw OkHttp response or an Error with a code.
 */
public interface YlHttpCallback {
    void onResponse(Call call, Response response);

    void onFailure(Error error);
}
