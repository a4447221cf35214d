/*
 * Serializable image record with two id fields, small, original and large addresses in relative
 * and full forms, and flags for newness and an original download in progress.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 图片文件类
 */
public class ImageFile implements Serializable {


    private static final long serialVersionUID = -1285100413163533217L;

    public int id;// 图片ＩＤ
    public int imgId;// 图片ＩＤ
    public String smallUrl;// 小图片地址
    public String originalUrl;// 原图地址
    public String bigUrl;// 最大图片地址
    public boolean isNew = false;
    public String smallUrlHttp;// 小图片完整地址
    public String bigUrlHttp;// 大图片完整地址
    public String originalImageUrl;// 原图完整地址
    public boolean isDownload;// 原图正在下载

}
