/*
 * Walks every nested class of R except styleable. For each static int field, it asks the runtime
 * Resources for the id of that name and type in package com.pritetia. Every id found must equal
 * the field's value, and names not found are skipped.
 */
package com.pritetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource the app ships has the id that the committed R.java, which the code uses, gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void shippedResourcesKeepTheirCommittedIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// Styleable holds attribute arrays and indices, not resource ids.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getDeclaredFields()) {
				// Skips int[] fields and instance fields, leaving only the static int constants.
				if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.pritetia");
				// GetIdentifier returns 0 when no resource has that name and type.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					shipped++;
				}
			}
		}
		// Requires more than 100 matches, so the test cannot pass when lookups find nothing.
		assertTrue(shipped > 100);
	}
}
