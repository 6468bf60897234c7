/*
 * Handles WeChat SDK callbacks and turns a successful authorization into a login result for the
 * JavaScript side. Each incoming intent goes to the shared wxApi on AppActivity, which calls back
 * onReq or onResp on this activity, and the activity then finishes. On a successful auth response,
 * a background task exchanges the returned code for an access token and openid, then fetches the
 * user profile. It saves the nickname to a file and sends the profile JSON as WX_USER_LOGIN;
 * failures send an errCode object instead.
 */
package com.pridalio.pusoyclub.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //处理微信发送过来的数据
        AppActivity.app.wxApi.handleIntent(getIntent(), this);
        // The activity has no screen of its own, so it closes right after handing the intent over;
        // results reach JavaScript through RunJS, not through this activity.
        finish();
        Log.i("weixin","onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest launch intent rather than
        // the one the activity was first created with.
        setIntent(intent);
        AppActivity.app.wxApi.handleIntent(intent, this);
        finish();
        Log.i("weixin","onNewIntent");
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    public void onReq(BaseReq baseReq) {
        Log.i("weixin","onReq");
    }

    /**
     * Runs the wrapped Runnable on an AsyncTask worker thread, because the HTTP calls below must
     * not run on the main thread; it returns no result and has no completion hook.
     */
    private class BackgroundTask extends AsyncTask<Object, Object, Object> {
        Runnable _task;
        public BackgroundTask(Runnable task) { _task = task; }
        @Override
        protected Object doInBackground(Object... params) {
            _task.run();
            return null;
        }
    }

    public void startAsyncWorkWithWXLoginSuccess(String code) {

        class MyTask implements Runnable {
            String code;
            /**
             * Returns this, so the code can be set and the task handed to BackgroundTask in a
             * single expression.
             */
            public Runnable setCode(String code){
                this.code = code;
                return this;
            }
            @Override
            public void run() {
                Log.i("weixin","errCode==0");
                    // 获取到code之后拼接字符串并使用http请求访问服务器端。
                    String httpUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                            + AppActivity.AppID
                            + "&secret="
                            + AppActivity.AppSecret
                            + "&code=" + code
                            + "&grant_type=authorization_code";
                    // All parameters travel in the query string; the POST body is an empty UTF-8
                    // form entity.
                    HttpPost httpPost = new HttpPost(httpUrl);
                    List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
                        HttpResponse response = new DefaultHttpClient().execute(httpPost);
                        Log.i("weixin",""+response.getStatusLine().getStatusCode());


                        String strResult = EntityUtils.toString(response.getEntity());

                        JSONObject obj = new JSONObject(strResult);
                        // JSONObject.get throws JSONException when a key is absent, as in a reply
                        // without openid, and the catch below then reports ERR_COMM.
                        String openid = (String)obj.get("openid");
                        String accessToken = (String)obj.get("access_token");

                        Log.i("weixin",openid);
                        String httpGetStr = "https://api.weixin.qq.com/sns/userinfo?access_token="
                                +accessToken
                                +"&openid="
                                +openid;
                        Log.i("weixin","http1");
                        HttpGet httpGet = new HttpGet(httpGetStr);
                        Log.i("weixin","http");
                        response = new DefaultHttpClient().execute(httpGet);
                        Log.i("weixin",response.getStatusLine().getStatusCode()+"get");
                        // Only a 200 reply produces a result; any other status ends the task
                        // without sending anything to JavaScript.
                        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                            String json = EntityUtils.toString(response.getEntity(), "UTF-8");
                            Log.i("weixin",json);
                            JSONObject obj1 = new JSONObject(json);
                            String name = (String)obj1.get("nickname");
                            ChineseMessage s1 = new ChineseMessage();
                            // Stores the nickname as nickname.txt in the Cocos2d-x writable
                            // directory before the full profile JSON is passed on unchanged.
                            s1.write(name, "nickname");
                            AppActivity.RunJS("WX_USER_LOGIN", json);
                        }
                        Log.i("weixin", "strResult");
                    } catch (Exception e) {
                        // Any exception from either request or from JSON parsing ends up here, so
                        // JavaScript gets ERR_COMM rather than the HTTP status or the parse error.
                        AppActivity.RunJS("WX_USER_LOGIN", "{errCode:" + BaseResp.ErrCode.ERR_COMM + "}");
                        e.printStackTrace();
                    }
            }
        }

        new BackgroundTask(new MyTask().setCode(code)).execute();
    }

    public void onResp(BaseResp baseResp) {
        Log.i("weixin",baseResp.getClass().getCanonicalName());
        // Responses whose canonical class name equals this string are only logged; every other
        // response goes to the errCode switch, where ERR_OK assumes a SendAuth.Resp.
        if("com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp".equals(baseResp.getClass().getCanonicalName())){
            Log.i("weixin",baseResp.getClass().getName());
        }else {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast holds only for auth responses; the code is a one-time value that
                    // the background task exchanges for a token.
                    startAsyncWorkWithWXLoginSuccess(((SendAuth.Resp) baseResp).code);
                    break;
                // ERR_AUTH_DENIED shares the default branch, so every non-zero code, such as a
                // cancel or a denial, is sent to JavaScript as {errCode:<code>}.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                default:
                    Log.i("weixin","errCode==-4");
                    AppActivity.RunJS("WX_USER_LOGIN", "{errCode:"+baseResp.errCode+"}");
                    break;
            }
        }
    }

    public class ChineseMessage {
        public void write(String pName, String fName) {
            try {

                // The file is created or overwritten on each call; any exception is only logged,
                // so a failed write does not stop the login result from being sent.
                FileOutputStream outStream =new FileOutputStream(Cocos2dxHelper.getCocos2dxWritablePath()+"/"+fName+".txt");
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(outStream));
                out.write(pName.getBytes("UTF-8"));
                out.flush();
                out.close();
                outStream.close();

            } catch (Exception E){
                Log.e("m", "file write error");
            }
        }
    }
}
