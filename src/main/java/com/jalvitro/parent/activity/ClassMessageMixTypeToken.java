/*
 * Gson type token for ClassMessageMix that also holds a reference to a ClassMessageCallback.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.ClassMessageMix;

class ClassMessageMixTypeToken extends TypeToken<ClassMessageMix> {
    final ClassMessageCallback callback;

    ClassMessageMixTypeToken(ClassMessageCallback callback) {
        this.callback = callback;
    }
}
