// Stand-in for the Xiaomi MiPush SDK's MiPushClient: the command names the app compares.
package com.xiaomi.mipush.sdk;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
}
