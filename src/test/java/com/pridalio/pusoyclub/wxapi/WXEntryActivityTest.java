/*
 * Robolectric tests for WXEntryActivity's WeChat login. The test plays the WeChat app by sending a
 * SendAuth response that starts the activity, and plays WeChat's HTTP API through a shadow of
 * Apache's DefaultRequestDirector that answers from a queue. A granted code is exchanged for a
 * token, the token for user info, the nickname is saved, and the user info goes to JS as
 * WX_USER_LOGIN(...); a failed request or a denied login sends only an errCode. Background work
 * waits on a paused executor, so engineCall runs it and idles the main looper before reading the
 * one logged call.
 */
package com.pridalio.pusoyclub.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WXEntryActivityTest.ShadowWeChatServer.class)
public class WXEntryActivityTest {
    /** Plays WeChat's HTTP API: records each request line and answers from a queue. */
    @Implements(DefaultRequestDirector.class)
    public static class ShadowWeChatServer {
        /**
         * Static so every shadow instance shares them; startApp clears both before each test, so
         * no request or unused answer carries into the next test.
         */
        static final List<String> requests = new ArrayList<>();
        static final Deque<Object> answers = new ArrayDeque<>();

        @Implementation
        protected HttpResponse execute(HttpHost host, HttpRequest request, HttpContext context) throws IOException {
            requests.add(request.getRequestLine().toString());
            // Answers are used in order, one per request; with the queue empty, remove throws
            // NoSuchElementException instead of answering.
            Object answer = answers.remove();
            // A queued IOException is thrown rather than returned, which is how the failure test
            // makes the request fail.
            if (answer instanceof IOException) {
                throw (IOException) answer;
            }
            return (HttpResponse) answer;
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void startApp() {
        ShadowWeChatServer.requests.clear();
        ShadowWeChatServer.answers.clear();
        // Any AsyncTask the activity starts now waits on background until engineCall calls runAll,
        // so nothing runs before the test is ready to read results.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Starting AppActivity sets AppActivity.app, which RunJS uses, registers the WeChat api
        // and hands the activity to Cocos2dxHelper.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static HttpResponse answer(String json) throws IOException {
        // A 200 response whose body is the given JSON encoded as UTF-8, so a non-ASCII nickname
        // keeps its characters on the way in.
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(json, "UTF-8"));
        return response;
    }

    /** Plays the WeChat app: sends the auth answer as it does and returns the intent it starts. */
    private Intent weChatAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = application.getPackageName();
        args.bundle = bundle;
        // send asks Android to start an activity in this package carrying the response bundle;
        // Robolectric records that intent instead of launching it, and it is taken back just
        // below.
        MMessageActV2.send(application, args);
        return shadowOf(application).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private String engineCall() {
        // runAll does the queued HTTP work; idling then runs what it posted to the main thread,
        // including the RunJS task that logs the engine call.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        assertEquals(1, calls.size());
        return calls.get(0).msg;
    }

    @Test
    public void loginExchangesCodeSavesNicknameAndReportsUserInfo() throws Exception {
        String userInfo = "{\"openid\":\"OPEN1\",\"nickname\":\"小明\"}";
        // The first answer serves the token exchange and the second serves user info; the openid
        // and access_token of the first make up the second request's URL.
        ShadowWeChatServer.answers.add(answer("{\"openid\":\"OPEN1\",\"access_token\":\"TOKEN1\"}"));
        ShadowWeChatServer.answers.add(answer(userInfo));

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0, "CODE1")).setup().get();

        assertEquals("WX_USER_LOGIN(" + userInfo + ")", engineCall());
        assertTrue(activity.isFinishing());
        // Only the start of the token request and its code parameter are pinned; the rest of its
        // query is left unchecked.
        assertTrue(ShadowWeChatServer.requests.get(0).startsWith("POST https://api.weixin.qq.com/sns/oauth2/access_token?appid="));
        assertTrue(ShadowWeChatServer.requests.get(0).contains("&code=CODE1&"));
        assertEquals("GET https://api.weixin.qq.com/sns/userinfo?access_token=TOKEN1&openid=OPEN1 HTTP/1.1",
                ShadowWeChatServer.requests.get(1));
        // The nickname from user info is written as UTF-8 to nickname.txt in the files dir.
        File nickname = new File(application.getFilesDir(), "nickname.txt");
        assertEquals("小明", new String(Files.readAllBytes(nickname.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void serverFailureReportsAnErrorCodeNotTheAuthCode() {
        // The token exchange fails with this exception; the report is then errCode -1, and the
        // CODE1 auth code appears nowhere in it.
        ShadowWeChatServer.answers.add(new IOException("unreachable"));

        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0, "CODE1")).setup();

        // The argument is a JS object literal with an unquoted key, not JSON, since RunJS pastes
        // it in as-is.
        assertEquals("WX_USER_LOGIN({errCode:-1})", engineCall());
    }

    @Test
    public void deniedLoginOnNewIntentReportsErrCodeWithoutRequest() {
        // Started first with a plain intent that carries no WeChat response, so the answer below
        // arrives through onNewIntent, as it would for an activity already running.
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, new Intent(application, WXEntryActivity.class)).setup();

        // WeChat's errCode -4 is a denied login, and no code comes with it.
        controller.newIntent(weChatAnswer(-4, null));

        assertEquals("WX_USER_LOGIN({errCode:-4})", engineCall());
        // A login that was not granted makes no HTTP request, and the activity still finishes.
        assertTrue(ShadowWeChatServer.requests.isEmpty());
        assertTrue(controller.get().isFinishing());
    }
}
