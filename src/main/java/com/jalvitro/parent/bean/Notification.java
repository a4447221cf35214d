/*
 * Adds no fields; reuses every ClassMessageMix field under its own serializable type.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 系统公告
 *
 */
public class Notification extends ClassMessageMix implements Serializable {
    private static final long serialVersionUID = 8485572658646853707L;
}
