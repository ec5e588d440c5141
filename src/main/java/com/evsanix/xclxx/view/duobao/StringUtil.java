package com.evsanix.xclxx.view.duobao;

import java.util.Collection;
import java.util.Map;

public class StringUtil {

    /** True for null, and for an empty text, list or map. */
    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null;
    }
}
