/*
 * Plain JUnit test, without Robolectric, pinning Encr's parameter signature for one small map to a
 * fixed digest.
 */
package nortenix.dilf.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class EncrTest {
    @Test
    public void signsValuesInKeyOrderWithoutEncr() {
        // "b" goes in before "a" so the result cannot lean on insertion order.
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("encr", "x");
        params.put("a", "1");
        // sha256("1" + "2" + salt): values in key order, the "encr" entry left out
        assertEquals("4ecd77e4e13b7b45316aab5bb787f48dbb9f2f35f49f1a9d4b2996402dc5fbef",
                Encr.INSTANCE.getParamsEncr(params));
    }
}
