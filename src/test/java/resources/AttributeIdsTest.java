/*
 * Checks the AttributeIds tables by reflection. Every public field must be a static int array
 * sorted strictly ascending, so a repeated id fails, and there must be 182 of them. A few sizes
 * and entries are pinned. Equal values at attrIds001[13] and attrIds005[3], and at attrIds008[1]
 * and attrIds118[1], require the same id in different arrays.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class AttributeIdsTest {

    @Test
    public void arraysAreAscendingAndHoldTheirStatedSizesAndIndices() throws Exception {
        int arrays = 0;
        for (Field field : AttributeIds.class.getFields()) {
            // get(null) reads only static fields, so an instance field or a public field of
            // another type fails here.
            int[] ids = (int[]) field.get(null);
            for (int i = 1; i < ids.length; i++) {
                assertTrue(field.getName() + " at " + i, ids[i - 1] < ids[i]);
            }
            arrays++;
        }
        assertEquals(182, arrays);

        assertEquals(29, AttributeIds.attrIds001.length);
        assertEquals(2130969019, AttributeIds.attrIds001[12]);
        assertEquals(2130969155, AttributeIds.attrIds001[13]);
        assertEquals(2130969155, AttributeIds.attrIds005[3]);
        assertEquals(1, AttributeIds.attrIds002.length);
        assertEquals(0, AttributeIds.attrIds004.length);
        assertNotSame(AttributeIds.attrIds004, AttributeIds.attrIds075);
        assertEquals(2130968578, AttributeIds.attrIds008[1]);
        assertEquals(2130968578, AttributeIds.attrIds118[1]);
    }
}
