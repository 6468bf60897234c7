/*
 * Checks that a MintegralH5EndCardViewListener, built with a view and a value, writes that value
 * into the view's confirmedValue on onConfirm, while onCancel leaves its view's value null.
 */
package com.mintegral.msdk.video.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MintegralH5EndCardViewListenerTest {
    @Test
    public void confirmHandsTheValueToItsOwnViewAndCancelHandsNothing() {
        MintegralH5EndCardView first = new MintegralH5EndCardView();
        // Two separate views keep the listeners apart, so a write that reached the wrong view
        // would show up in one of the two checks.
        MintegralH5EndCardView second = new MintegralH5EndCardView();
        MintegralH5EndCardViewListener confirmed = new MintegralH5EndCardViewListener(first, "install");
        MintegralH5EndCardViewListener cancelled = new MintegralH5EndCardViewListener(second, "close");

        confirmed.onConfirm();
        cancelled.onCancel();

        assertEquals("install", first.confirmedValue);
        assertNull(second.confirmedValue);
    }
}
