/*
 * Feeds the two Volley response listeners directly, with no network: a Recorder callback keeps the
 * last answer as text. BaseJsonListener turns a body's ret field into success or a coded failure,
 * JsonListener passes any parseable body as success, and both map Volley error types to numeric
 * codes, which differ for some errors.
 */
package com.cydavo.http;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RedirectError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cydavo.http.a.BaseJsonListener;
import com.cydavo.http.a.JsonListener;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.http.entity.BaseJson;
import com.cydavo.http.entity.InfoBaseJson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;

@RunWith(RobolectricTestRunner.class)
public class ListenerCodesTest {

    /**
     * The full generic type InfoBaseJson<String>, captured through an anonymous TypeToken, that
     * the listeners parse bodies into.
     */
    private static final Type INFO = new TypeToken<InfoBaseJson<String>>() {}.getType();

    /** Records the last answer as "ok:<info>" or "<code>:<msg>". */
    static class Recorder implements ResponseCallback<BaseJson> {
        String last;

        @Override
        public void onSuccess(BaseJson json) {
            last = "ok:" + ((InfoBaseJson<?>) json).getInfo();
        }

        @Override
        public void onFailure(int code, String msg, BaseJson json) {
            last = code + ":" + msg;
        }
    }

    private String base(String body) {
        Recorder recorder = new Recorder();
        new BaseJsonListener<>(recorder, INFO).onResponse(body);
        return recorder.last;
    }

    @Test
    public void baseJsonListenerMapsRet() {
        // ret 1 with info, or the alternative keys re and data, succeeds; another ret fails with
        // that code and errMsg; an unparseable body gives -1001 and an empty one -100, both with
        // an empty message; a null type also gives -1001.
        assertEquals("ok:x", base("{\"ret\":1,\"info\":\"x\"}"));
        assertEquals("ok:y", base("{\"re\":1,\"data\":\"y\"}"));
        assertEquals("7:bad", base("{\"ret\":7,\"errMsg\":\"bad\"}"));
        assertEquals("-1001:", base("{not json"));
        assertEquals("-100:", base(""));
        Recorder noType = new Recorder();
        new BaseJsonListener<>(noType, null).onResponse("{\"ret\":1}");
        assertEquals("-1001:", noType.last);
    }

    @Test
    public void jsonListenerPassesAnyParsedAnswer() {
        Recorder recorder = new Recorder();
        JsonListener<BaseJson> listener = new JsonListener<>(recorder, INFO);
        // Unlike BaseJsonListener, a ret of 3 still reaches onSuccess here.
        listener.onResponse("{\"ret\":3,\"info\":\"z\"}");
        assertEquals("ok:z", recorder.last);
        listener.onResponse("{not json");
        assertEquals("-1001:", recorder.last);
        listener.onResponse("");
        assertEquals("-100:", recorder.last);
    }

    @Test
    public void volleyErrorsMapToCodes() {
        VolleyError[] errors = {new NoConnectionError(), new NetworkError(), new TimeoutError(), new RedirectError(),
                new ServerError(), new VolleyError(), null};
        // Expected codes in the same order as errors: the listeners agree except for RedirectError
        // (6 against 2) and a null error (-1 against 2). One Recorder serves both calls, so each
        // assertion reads the listener just called.
        String[] base = {"4:", "5:", "3:", "6:", "5:", "2:", "-1:"};
        String[] json = {"4:", "5:", "3:", "2:", "5:", "2:", "2:"};
        for (int i = 0; i < errors.length; i++) {
            Recorder recorder = new Recorder();
            new BaseJsonListener<>(recorder, INFO).onErrorResponse(errors[i]);
            assertEquals(base[i], recorder.last);
            new JsonListener<BaseJson>(recorder, INFO).onErrorResponse(errors[i]);
            assertEquals(json[i], recorder.last);
        }
    }
}
