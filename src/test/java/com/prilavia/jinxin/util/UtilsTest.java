/*
 * Checks that judgeIsVisitor accepts a long, 14-digit id and rejects short ones, even the
 * ten-digit 9999999999.
 */
package com.prilavia.jinxin.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void visitorIdsAreTheLongServerIssuedOnes() {
        assertTrue(Utils.judgeIsVisitor(14500000000123L));
        assertFalse(Utils.judgeIsVisitor(10086L));
        assertFalse(Utils.judgeIsVisitor(9999999999L));
    }
}
