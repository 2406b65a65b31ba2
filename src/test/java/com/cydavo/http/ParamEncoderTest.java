/*
 * Checks ParamEncoder's two outputs, a map and a query string, for null input, for a map and for a
 * plain object whose fields become parameters.
 */
package com.cydavo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydavo.http.e.ParamEncoder;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamEncoderTest {

    static class Bean {
        String email = "a b@x.com";
        int type = 2;
        String code = null;
    }

    @Test
    public void nullGivesNoFields() {
        assertTrue(ParamEncoder.toMap(null, false).isEmpty());
        assertEquals("", ParamEncoder.toQueryString(null, false));
    }

    @Test
    public void mapKeepsOrderAndDropsNullValues() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userId", "u 1");
        params.put("skip", null);
        params.put("iid", 7);
        assertEquals("{userId=u 1, iid=7}", ParamEncoder.toMap(params, false).toString());
        assertEquals("userId=u 1&iid=7", ParamEncoder.toQueryString(params, false));
        // With encoding on, values are form-encoded: a space becomes +, and in the bean test @
        // becomes %40; with it off, they go out as given.
        assertEquals("userId=u+1&iid=7", ParamEncoder.toQueryString(params, true));
    }

    @Test
    public void beanFieldsBecomeFields() {
        // Package-private fields are read, and the null code field is dropped like a null map
        // value.
        assertEquals("{email=a b@x.com, type=2}", ParamEncoder.toMap(new Bean(), false).toString());
        assertEquals("email=a+b%40x.com&type=2", ParamEncoder.toQueryString(new Bean(), true));
    }
}
