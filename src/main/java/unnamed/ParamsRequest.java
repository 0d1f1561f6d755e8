/*
 * Fixes the method to POST and returns the given map from getParams. Volley calls getParams when
 * it builds the body and encodes it as URL-encoded form data, in UTF-8 by default.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A Volley POST that sends its parameters as a form body and hands the reply body on as text.
 */
public class ParamsRequest extends StringRequest {

    private final Map<String, String> params;

    public ParamsRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        // The map is kept by reference, so a change made to it before the body is built is what
        // gets sent.
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
