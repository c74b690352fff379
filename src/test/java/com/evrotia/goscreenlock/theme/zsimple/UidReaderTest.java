/*
 * Checks that UidReader.readUid returns "200" for the test application's resources.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UidReaderTest {

	@Test
	public void readsTheTrimmedUidResource() {
		assertEquals("200", UidReader.readUid(RuntimeEnvironment.getApplication()));
	}
}
