/*
 * Robolectric tests for ReferrerHelper's install-referrer report. Each test starts AppActivity,
 * whose onCreate calls ReferrerHelper.init, and may register a fake Google Play referrer service.
 * It then calls getReferrerInfo and parses the single installReferrer(...) script that the bridge
 * logs. The JSON argument holds code 0 with the referrer fields on success, 1000 with the error
 * text when the service call fails, and only code 2 when Play is absent. close runs after every
 * test, so no binding carries over into the next one.
 */
package com.pridalio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReferrerHelperTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Package and class of Play's referrer service; installPlayStore registers exactly this
     * component and wires its binding to the fake below.
     */
    private final ComponentName playService =
            new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    @Before
    public void startApp() {
        // Starting AppActivity runs ReferrerHelper.init with the application, as the app does at
        // launch.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void close() {
        // This runs even after the first test has already called close itself, so a second close
        // in a row must not throw.
        ReferrerHelper.close();
    }

    /** Plays Google Play with its referrer service; a null answer makes the call fail. */
    private void installPlayStore(final Bundle answer) {
        PackageInfo vending = new PackageInfo();
        vending.packageName = playService.getPackageName();
        vending.versionCode = 80837300;
        // The package, its service and an intent filter for the bind action are all registered, so
        // an intent that names only that action resolves to playService.
        shadowOf(application.getPackageManager()).installPackage(vending);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(playService);
        shadowOf(application.getPackageManager()).addIntentFilterForService(playService,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindService(playService, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                if (answer == null) {
                    throw new RemoteException("referrer service failed");
                }
                return answer;
            }
        });
    }

    private JSONObject report() throws Exception {
        ReferrerHelper.getReferrerInfo();
        // The bind and the service's reply are delivered through the main looper, so idling it is
        // what lets the report reach the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        // Exactly one call is expected; a second installReferrer call would mean one
        // getReferrerInfo reported twice.
        assertEquals(1, calls.size());
        String call = calls.get(0).msg;
        assertTrue(call, call.startsWith("installReferrer(") && call.endsWith(")"));
        // Cuts off the name and the final parenthesis: installReferrer({"code":2}) leaves
        // {"code":2}.
        return new JSONObject(call.substring("installReferrer(".length(), call.length() - 1));
    }

    @Test
    public void playStoreReferrerIsReportedAndCloseUnbinds() throws Exception {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", "utm_source=test");
        answer.putLong("referrer_click_timestamp_seconds", 1700000000L);
        answer.putLong("install_begin_timestamp_seconds", 1700000100L);
        installPlayStore(answer);

        JSONObject args = report();

        // The bundle keys are renamed in the report: install_referrer becomes url,
        // referrer_click_timestamp_seconds becomes referrerClickTime and
        // install_begin_timestamp_seconds becomes installTime, with code 0 for success.
        assertEquals("utm_source=test", args.getString("url"));
        assertEquals(0, args.getInt("code"));
        assertEquals(1700000000L, args.getLong("referrerClickTime"));
        assertEquals(1700000100L, args.getLong("installTime"));
        // The service stays bound after the report; only close unbinds it, as the unbound count
        // going from 0 to 1 shows.
        assertTrue(shadowOf(application).getUnboundServiceConnections().isEmpty());
        ReferrerHelper.close();
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
    }

    @Test
    public void failedServiceCallReportsCode1000WithTheError() throws Exception {
        installPlayStore(null);

        JSONObject args = report();

        // The RemoteException message is passed through unchanged as error, next to code 1000.
        assertEquals(1000, args.getInt("code"));
        assertEquals("referrer service failed", args.getString("error"));
    }

    @Test
    public void missingPlayStoreReportsNotSupported() throws Exception {
        // With no Play package installed, the whole report is just code 2, with no url, time or
        // error keys.
        assertEquals("{\"code\":2}", report().toString());
    }
}
