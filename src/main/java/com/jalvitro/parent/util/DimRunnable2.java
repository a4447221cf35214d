package com.jalvitro.parent.util;

class DimRunnable2 implements Runnable {
    final PopupHelper owner;

    DimRunnable2(PopupHelper popupHelper) {
        owner = popupHelper;
    }

    @Override
    public void run() {
        // Same 0.6 alpha as DimRunnable, posted from showAtLocation; dimAmount is not read.
        owner.screenHelper.setWindowAlpha(owner.activity, 0.6F);
    }
}
