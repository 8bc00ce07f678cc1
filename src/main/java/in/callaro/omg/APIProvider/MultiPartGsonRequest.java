package in.callaro.omg.APIProvider;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * MultiPartGsonRequest.java - Sends a multipart entity as the body and parses the reply as
 * GsonRequest does.
 */
public class MultiPartGsonRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final MultipartEntity entity;

    public MultiPartGsonRequest(String url, int method, Class<T> clazz, Response.Listener<T> listener,
                                Response.ErrorListener errorListener, MultipartEntity entity) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.entity = entity;
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    /**
     * A file part that can't be read fails the request: Volley hands the exception to the error
     * listener.
     */
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            entity.writeTo(body);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return body.toByteArray();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return GsonRequest.parse(response, clazz);
    }
}
