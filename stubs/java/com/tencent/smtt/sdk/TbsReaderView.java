// Stand-in for Tencent TBS's TbsReaderView, the X5 document viewer: there is no X5 engine here, so preOpen
// reports that no reader is available and nothing opens.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback callback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Whether a reader for files of this extension could be loaded. */
    public boolean preOpen(String fileExt, boolean download) {
        return false;
    }

    public void openFile(Bundle args) {
    }

    public void onStop() {
    }
}
