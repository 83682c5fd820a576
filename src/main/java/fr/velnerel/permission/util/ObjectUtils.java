/*
 * Treats null, whitespace-only strings, and empty maps, lists or object arrays as empty. Any other
 * value counts as non-empty, including empty sets and empty primitive arrays.
 */
package fr.velnerel.permission.util;

import java.util.List;
import java.util.Map;

public class ObjectUtils {

    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }

        if ((object instanceof String) && ((String) object).trim().length() == 0) {
            return true;
        }

        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }

        if (object instanceof List) {
            return ((List<?>) object).isEmpty();
        }

        if (object instanceof Object[]) {
            return ((Object[]) object).length == 0;
        }

        return false;
    }

}
