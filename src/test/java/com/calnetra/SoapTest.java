/*
 * inputErrorLog maps a numeric code string to its "Error code N" text; a non-numeric code and an
 * out-of-range one such as 41 both give the text for code 34.
 */
package com.calnetra;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoapTest {

	@Test
	public void errorCodeTextByNumberAndCode34ForAnythingElse() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Error code 7", Soap.inputErrorLog("7", "test", context));
		assertEquals("Error code 34", Soap.inputErrorLog("abc", "test", context));
		assertEquals("Error code 34", Soap.inputErrorLog("41", "test", context));
	}
}
