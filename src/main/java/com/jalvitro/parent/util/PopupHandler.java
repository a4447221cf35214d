/*
 * A Handler subclass with no behaviour of its own; PopupHelper posts its delayed dimming through
 * one shared static instance.
 */
package com.jalvitro.parent.util;

import android.os.Handler;

class PopupHandler extends Handler {
}
