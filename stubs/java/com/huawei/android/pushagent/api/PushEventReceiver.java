// Stand-in for the Huawei PushAgent SDK's PushEventReceiver: the receiver base the app extends (see PushReceiver).
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
