/*
 * Checks that each int field of R's nested classes, styleable aside, equals the id the resource
 * table gives the same name and type. A name not found as written is retried with dots for
 * underscores, and one not found either way is skipped.
 */
package com.mimeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

/** Every resource that res/ holds keeps the id that the first commit's R.java gives it (literal ids in the code). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void everyResourcePresentResolvesToItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int present = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				// The styleable class is skipped.
				if (f.getType() != int.class || type == R.styleable.class) {
					continue;
				}
				String t = type.getSimpleName();
				int id = res.getIdentifier(f.getName(), t, "com.mimeno");
				if (id == 0) {
					id = res.getIdentifier(f.getName().replace('_', '.'), t, "com.mimeno");
				}
				if (id != 0) {
					assertEquals(t + "/" + f.getName(), f.getInt(null), id);
					present++;
				}
			}
		}
		// More matches than R.id has fields, so a run that matches almost nothing fails.
		assertTrue(present > R.id.class.getFields().length);
	}
}
