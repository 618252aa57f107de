/*
 * Declares the one operation a HeaderProvider offers: given an id string, return a raw, untyped
 * Map.
 */
package headers;

import java.util.Map;

public interface HeaderProvider {
    public Map addHeaders(String id);
}
