// Stand-in for the Mintegral ad SDK's end-card view (an ad service, not rebuilt here):
// it keeps the value that its dialog confirms.
package com.mintegral.msdk.video.module;

public class MintegralH5EndCardView {
    String confirmedValue;

    static void access$1600(MintegralH5EndCardView view, String value) {
        view.confirmedValue = value;
    }
}
