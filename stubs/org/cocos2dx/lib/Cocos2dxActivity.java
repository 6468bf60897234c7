// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here):
// it hands itself to Cocos2dxHelper and runs GL-thread tasks on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine's activity, this builds no GL view.
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
