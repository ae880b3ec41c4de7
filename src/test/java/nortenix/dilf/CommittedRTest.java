/*
 * Checks by reflection that each public int field in each nested class of an R class, other than
 * styleable, names a resource with the same entry name and type. It also checks that the number of
 * fields checked equals an expected count.
 */
package nortenix.dilf;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each id of a committed R class names the same resource in the resource table. */
@RunWith(RobolectricTestRunner.class)
public class CommittedRTest {
    private static void check(Class<?> r, int expected) throws IllegalAccessException {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : r.getDeclaredClasses()) {
            // styleable holds attribute arrays and indexes, not resource ids.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                String what = type.getSimpleName() + "/" + field.getName();
                // Resource names may contain dots that R fields write as underscores, so "a.b"
                // must match field a_b.
                assertEquals(what, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                assertEquals(what, type.getSimpleName(), res.getResourceTypeName(id));
                checked++;
            }
        }
        // The count makes the test fail if the R class gains or loses fields.
        assertEquals(expected, checked);
    }

    @Test
    public void cardviewIds() throws Exception {
        check(androidx.cardview.R.class, 23);
    }
}
