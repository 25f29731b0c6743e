/*
 * Checks the fixed rules behind product push messages: the content-length limit on both sides of
 * its boundary, the rule lookups by code and by value, the position-to-show-type mapping and the
 * show-position lookup, each including an input that finds nothing.
 */
package kd.bos.message.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.message.enums.ProductPushMsgRule;
import kd.bos.message.enums.ProductPushMsgShowType;
import kd.bos.message.enums.ShowPosition;

class MessageRulesTest {

    @Test
    void contentLimitAndCodeLookups() {
        // 524288 characters (512 × 1024) is still within the limit and one more is beyond it; null
        // counts as within.
        assertFalse(MessageUtils.isMessageContentBeyondLimit("x".repeat(524288)));
        assertTrue(MessageUtils.isMessageContentBeyondLimit("x".repeat(524289)));
        assertFalse(MessageUtils.isMessageContentBeyondLimit(null));

        assertEquals(ProductPushMsgRule.ACTION, ProductPushMsgRule.getByCode("2"));
        assertNull(ProductPushMsgRule.getByCode("3"));
        assertEquals(ProductPushMsgRule.SCHEDULE, ProductPushMsgRule.getByValue("schedule"));
        assertNull(ProductPushMsgRule.getByValue("once"));

        assertEquals(ProductPushMsgShowType.FLOATING_BOX, ProductPushMsgShowType.convertPosition("showNotification"));
        // An empty position maps to LIST, but an unknown one such as showTop gives null rather
        // than a default.
        assertEquals(ProductPushMsgShowType.LIST, ProductPushMsgShowType.convertPosition(""));
        assertNull(ProductPushMsgShowType.convertPosition("showTop"));

        // Show-position code "11" resolves to TOP; unknown codes and null both give null.
        assertEquals(ShowPosition.TOP, ShowPosition.getShowPosition("11"));
        assertNull(ShowPosition.getShowPosition("3"));
        assertNull(ShowPosition.getShowPosition(null));
    }
}
