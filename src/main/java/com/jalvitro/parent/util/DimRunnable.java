package com.jalvitro.parent.util;

class DimRunnable implements Runnable {
    final PopupHelper owner;

    DimRunnable(PopupHelper popupHelper) {
        owner = popupHelper;
    }

    @Override
    public void run() {
        // Always sets the window alpha to 0.6, whatever PopupHelper.dimAmount holds. Posted by
        // showAsDropDown and showAtLocation.
        owner.screenHelper.setWindowAlpha(owner.activity, 0.6F);
    }
}
