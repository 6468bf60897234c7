// Stand-in for the Mintegral ad SDK's dialog listener (an ad service, not rebuilt here).
package com.mintegral.msdk.videocommon.dialog;

public interface DialogListener {
    void onConfirm();

    void onCancel();
}
