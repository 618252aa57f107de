/*
 * Supplies a HeaderProvider that ignores the id and returns a new, empty HashMap on each call, so
 * a caller that fills one result does not change what later calls return.
 */
package headers;

import java.util.HashMap;
import java.util.Map;

public class EmptyHeaderProvider implements HeaderProvider {
    public EmptyHeaderProvider() {}

    @Override
    public Map addHeaders(String id) {
        return new HashMap<String, String>();
    }
}
