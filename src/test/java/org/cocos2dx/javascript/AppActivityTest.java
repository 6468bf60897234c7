/*
 * Checks AppActivity's start-up: it records itself as AppActivity.app, creates wxApi and calls
 * ReferrerHelper.init, which is seen through its first log line. A RunJS call then reaches the
 * bridge as onStart({a:1}) once the main looper runs the queued task.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startCreatesWeChatApiAndRunJsReachesTheEngine() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.app);
        assertNotNull(activity.wxApi);
        assertEquals("init referrer", ShadowLog.getLogsForTag("ReferrerHelper").get(0).msg);

        AppActivity.RunJS("onStart", "{a:1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onStart({a:1})", ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
    }
}
