/*
 * Turns JSON into a typed object. A Jackson JsonParser is built from a stream or from the body
 * bytes of a Volley response, or is passed in, and is kept in one field. parse hands that parser
 * to the subclass's parseInner and turns any IO, JSON-syntax or org.json failure into a null
 * result, so callers test for null instead of catching. setJsonParser swaps the source before the
 * next parse.
 */
package com.nornevik.android.library.common.parser;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 抽象的Json对象解析类，需要继承这个类才能对具体类型进行解析
 *
 * @param <T> 这个Parser作用的对象类型
 */
public abstract class AbstractParser<T> {
    private JsonParser mJsonParser;

    public AbstractParser(InputStream is) {
        mJsonParser = genJsonParser(is);
    }

    public AbstractParser(NetworkResponse response) {
        mJsonParser = genJsonParser(response);
    }

    public AbstractParser(JsonParser parser) {
        mJsonParser = parser;
    }

    public void setJsonParser(JsonParser parser) {
        this.mJsonParser = parser;
    }

    /**
     * 由内容流初始化JsonParser对象
     *
     * @param is 内容流
     * @return JsonParser对象，创建失败时为null
     */
    public static final JsonParser genJsonParser(InputStream is) {
        // A new factory is made on each call. On IOException the trace is printed and null is
        // returned, so the constructors can end up storing a null parser.
        JsonFactory sJsonFactory = new JsonFactory();
        JsonParser parser = null;
        try {
            parser = sJsonFactory.createParser(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parser;
    }

    /**
     * 由Volley的网络返回内容初始化JsonParser对象
     *
     * @param response Volley的网络返回内容
     * @return JsonParser对象，创建失败时为null
     */
    public static final JsonParser genJsonParser(NetworkResponse response) {
        JsonFactory sJsonFactory = new JsonFactory();
        JsonParser parser = null;
        try {
            // NetworkResponse.data holds the raw response body bytes, so the parser reads the body
            // exactly as it was received.
            parser = sJsonFactory.createParser(response.data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parser;
    }

    public final T parse() {
        try {
            // JsonParseException is a subclass of IOException, so its catch has to come first. All
            // three catches fall through to the shared null return.
            return parseInner(mJsonParser);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
		}
        return null;
    }

    protected abstract T parseInner(JsonParser p) throws IOException, JSONException;
}
