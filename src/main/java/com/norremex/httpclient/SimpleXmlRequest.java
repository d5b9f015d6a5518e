package com.norremex.httpclient;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Volley request that reads the response body as XML into an object of type T with Simple XML.
 * Elements that T does not map are skipped. A body that does not parse ends in a ParseError.
 */
public class SimpleXmlRequest<T> extends Request<T> {

    /**
     * Work done on the response text, on Volley's worker thread, before it is parsed.
     */
    public interface XmlAction {
        String perform(String xml);
    }

    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final XmlAction action;

    public SimpleXmlRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, listener, errorListener, null);
    }

    public SimpleXmlRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener, XmlAction action) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.action = action;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // XML is UTF-8 unless the server names another charset.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            if (action != null) {
                xml = action.perform(xml);
            }
            Serializer serializer = new Persister();
            T result = serializer.read(clazz, xml, false);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
