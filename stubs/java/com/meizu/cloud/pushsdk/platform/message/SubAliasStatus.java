// Stand-in for the Meizu push SDK's SubAliasStatus: a status the SDK reports (the app reads none of its members).
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
