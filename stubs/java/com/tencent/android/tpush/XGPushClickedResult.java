// Stand-in for the Tencent XG push SDK's XGPushClickedResult: a click on the SDK's notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
