package org.brametro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A key put with a null value is present (the EXFOR import keeps the accessions it has written as
 * such keys and tests them with containsKey).
 */
public class SoftHashMapTest {

	@Test
	public void keyWithNullValueIsPresent() {
		SoftHashMap<String, Object> map = new SoftHashMap<String, Object>();
		assertFalse(map.containsKey("12345"));
		map.put("12345", null);
		assertTrue(map.containsKey("12345"));
		assertNull(map.get("12345"));
		assertEquals(1, map.entrySet().size());
		map.remove("12345");
		assertFalse(map.containsKey("12345"));
	}
}
