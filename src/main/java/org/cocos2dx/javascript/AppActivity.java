/*
 * Starts the game: onCreate records the activity in the static app field, registers AppID with
 * WeChat and starts ReferrerHelper. RunJS then forwards calls to the engine through app, so RunJS
 * needs onCreate to have run first.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.pridalio.common.ReferrerHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;
    // The app's WeChat id and secret: set them to the app's own before a release (see README.md).
    public static String AppID = "wx0000000000000000";
    public static String AppSecret = "YOUR_APP_SECRET";
    public IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        wxApi = WXAPIFactory.createWXAPI(this, AppID, true);
        wxApi.registerApp(AppID);
        ReferrerHelper.init(getApplication());
    }

    // Hands the JS call name(arg) to the engine; arg is pasted as a JS value.
    public static void RunJS(final String name, final String arg) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // For name onStart and arg {a:1}, this evaluates onStart({a:1}), so a string arg
                // must already carry its own quotes.
                Cocos2dxJavascriptJavaBridge.evalString(name + "(" + arg + ")");
            }
        });
    }
}
