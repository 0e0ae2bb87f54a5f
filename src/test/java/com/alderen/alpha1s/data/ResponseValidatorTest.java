/*
 * Checks that ResponseValidator accepts a reply only when it is JSON with a true status field. A
 * false status, a missing status, non-JSON text and null must all be rejected.
 */
package com.alderen.alpha1s.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseValidatorTest {

    @Test
    public void onlyAnAnswerWithStatusTrueIsValid() {
        assertTrue(ResponseValidator.isValid("{\"status\":true,\"info\":\"\",\"models\":[]}"));
        assertFalse(ResponseValidator.isValid("{\"status\":false,\"info\":\"ui_login_password_error\"}"));
        // A reply with no status field at all is still invalid, so a missing field is never read
        // as success.
        assertFalse(ResponseValidator.isValid("{\"info\":\"\"}"));
        assertFalse(ResponseValidator.isValid("<html>"));
        assertFalse(ResponseValidator.isValid(null));
    }
}
