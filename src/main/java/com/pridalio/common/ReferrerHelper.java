/*
 * Reads the Play install referrer and sends it to the JavaScript side as a JSON string under the
 * "installReferrer" event. init must be called first, because the lazily built client needs the
 * stored Application's context. getReferrerInfo opens an asynchronous connection. Its listener
 * reads the details from the shared static client and reports one of three things: the referrer
 * data, the setup response code alone, or code 1000 when the read fails. close ends the connection
 * and clears the client, so a later call builds a new one.
 */
package com.pridalio.common;

import android.app.Application;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class ReferrerHelper {
    private static String TAG = "ReferrerHelper";
    private static Application app;
    /**
     * Created on first use by getReferrerClient and set back to null by close; the connection
     * listener reads this field directly rather than through the getter.
     */
    private static InstallReferrerClient referrerClient;

    public static void init(Application app) {
        ReferrerHelper.app = app;
        Log.d(TAG, "init referrer");
    }

    public static InstallReferrerClient getReferrerClient() {
        if (referrerClient == null) {
            // Throws NullPointerException if init has not stored an Application yet.
            referrerClient = InstallReferrerClient.newBuilder(app.getApplicationContext()).build();
        }
        return referrerClient;
    }

    public static void getReferrerInfo() {
        // Returns at once; the listener runs later, when the referrer service reports the result
        // of the setup, and only it sends anything to JavaScript.
        getReferrerClient().startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();

                            // Keys sent to JavaScript are url, code (the OK response code),
                            // referrerClickTime and installTime, with both timestamps in seconds
                            // as ReferrerDetails returns them.
                            Map<String, Object> args = new HashMap<>();
                            args.put("url", referrerUrl);
                            args.put("code", responseCode);
                            args.put("referrerClickTime", referrerClickTime);
                            args.put("installTime", appInstallTime);

                            Log.d(TAG, String.format("--- args: %s", new JSONObject(args).toString()));
                            AppActivity.RunJS("installReferrer", new JSONObject(args).toString());
                        } catch (RemoteException e) {
                            e.printStackTrace();

                            Map<String, Object> args = new HashMap<>();
                            // 1000 marks a failed read of the referrer details, so JavaScript can
                            // tell it apart from the setup codes sent by the other branches.
                            args.put("code", 1000);
                            args.put("error", e.getMessage());
                            AppActivity.RunJS("installReferrer", new JSONObject(args).toString());
                        }
                        break;
                    // Only these two failure codes are reported; any other response code falls
                    // through the switch and nothing is sent to JavaScript.
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Map<String, Object> args2 = new HashMap<>();
                        args2.put("code", responseCode);
                        Log.d(TAG, String.format("--- args: %s", new JSONObject(args2).toString()));
                        AppActivity.RunJS("installReferrer", new JSONObject(args2).toString());
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Does nothing when no client has been built; afterwards getReferrerClient creates a fresh
     * client instead of reusing the ended one.
     */
    public static void close() {
        if (referrerClient != null) {
            referrerClient.endConnection();
            referrerClient = null;
        }
    }
}
