/*
 * Base for streaming JSON parsers. A subclass supplies parseInner, and parse runs it against a
 * Jackson JsonParser built from an InputStream or a Volley response body, or handed in directly.
 * Handing in an existing JsonParser lets a nested parser read from its caller's token stream.
 * parse turns JSON and IO errors into a null result after printing the stack trace.
 */
package com.nornevik.android.library.model.common;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public abstract class AbstractParser<T> {
    private JsonParser mJsonParser;

    public AbstractParser(InputStream is) {
        mJsonParser = genJsonParser(is);
    }

    public AbstractParser(NetworkResponse pNetworkResponse) {
        mJsonParser = genJsonParser(pNetworkResponse);
    }

    public AbstractParser(JsonParser pJsonParser) {
        mJsonParser = pJsonParser;
    }

    /**
     * 在parser初始化之后替换其使用的json解析器
     *
     * @param pJsonParser
     */
    public void setJsonParser(JsonParser pJsonParser) {
        mJsonParser = pJsonParser;
    }

    /**
     * Returns null when creation throws IOException, and the constructors store that null as is.
     */
    public static final JsonParser genJsonParser(InputStream pInputStream) {
        JsonFactory jsonFactory = new JsonFactory();
        JsonParser jsonParser = null;
        try {

            jsonParser = jsonFactory.createParser(pInputStream);

        } catch (IOException e) {

            e.printStackTrace();

        }
        return jsonParser;
    }

    public static final JsonParser genJsonParser(NetworkResponse pNetworkResponse) {
        JsonFactory jsonFactory = new JsonFactory();
        JsonParser jsonParser = null;
        try {

            jsonParser = jsonFactory.createParser(pNetworkResponse.data);

        } catch (IOException e) {

            e.printStackTrace();

        }
        return jsonParser;
    }

    protected abstract T parseInner(JsonParser pJsonParser) throws IOException, JSONException;

    /**
     * A null result can mean either a caught parse or IO error or a null returned by parseInner.
     * Any other exception is rethrown to the caller.
     */
    public final T parse() {
        try {
            return parseInner(mJsonParser);
        } catch (JsonParseException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            throw e;
        }
        return null;
    }
}
