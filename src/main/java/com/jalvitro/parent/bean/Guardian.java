/*
 * Serializable guardian entry linking a user id to a relationship string and a guardian status
 * string.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 监护人类
 */
public class Guardian implements Serializable {
    private static final long serialVersionUID = -4666214284724884641L;

    public int userId;
    public String parentNumber;// 家长关系
    public String guardianStatu;// 监护人关注标记
}
