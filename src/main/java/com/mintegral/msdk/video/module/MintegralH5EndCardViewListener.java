package com.mintegral.msdk.video.module;

import com.mintegral.msdk.videocommon.dialog.DialogListener;

/**
 * Both fields are final, so every confirm sends the same view and value pair.
 */
final class MintegralH5EndCardViewListener implements DialogListener {
    final MintegralH5EndCardView endCardView;
    final String value;

    /**
     * Neither argument is checked for null; both reach the confirm call unchanged.
     */
    MintegralH5EndCardViewListener(MintegralH5EndCardView view, String value) {
        this.endCardView = view;
        this.value = value;
    }

    // Forwards the stored value to the end card view; the other callback does nothing.
    @Override
    public final void onConfirm() {
        MintegralH5EndCardView.access$1600(this.endCardView, this.value);
    }

    @Override
    public final void onCancel() {
    }
}
