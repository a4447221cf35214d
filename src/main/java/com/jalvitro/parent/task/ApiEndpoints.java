/*
 * Holds the server root and the API route paths as string constants. Each route has no leading
 * slash, while BASE_URL ends with one, so joining BASE_URL and a route gives exactly one slash
 * between them. UPLOAD_DIR also ends with a slash, so a file name can follow it directly.
 */
package com.jalvitro.parent.task;

/**
 * API 接口地址常量
 */
public class ApiEndpoints {

    /** 服务器根地址 */
    public static final String BASE_URL = "http://www.school-app.example/bjweb/";

    /** 上传资源目录 */
    public static final String UPLOAD_DIR = "upload/";

    /** 版本更新 */
    public static final String GET_PARENT_VERSION = "sysversion/getParentVersion";

    // --- 登录注册 ---
    public static final String CHECK_USER_INIT = "user/checkUserInit";
    public static final String LOGIN = "user/login";
    public static final String LOGOUT = "user/logout";
    public static final String GET_CHILD_INFO_USER = "child/getChildInfoUser";

    // --- 密码 ---
    public static final String INIT_PASSWORD = "user/initPassword";
    public static final String NEW_PASSWORD = "user/userNewPasswd";

    // --- 关联班级 ---
    public static final String GET_CHILD_CLASS = "child/getChildClass";
    public static final String CHECK_CHILD_CLASS_MATCH = "child/checkChildClassMatch";

    // --- 消息 ---
    public static final String GET_CHILD_MSG = "message/getChildMsg";
    /**
     * Listed with the message routes, but this one uses the systemuser prefix.
     */
    public static final String GET_USER_RANDOM_NUMBER = "systemuser/getUserRandomNumber";
    public static final String READ_NOT_READ = "message/readNotRead";

    // --- 评论/点赞 ---
    public static final String PARENT_REPLY_NOTE = "bjcomment/ParentReplyNote";
    /**
     * Route text goes into the URL exactly as written, mixed case included; the constant name has
     * no effect on the request.
     */
    public static final String PARENT_DEL_COMMENT = "bjcomment/ParentdelComment";
    /**
     * Unlike the neighbouring constants, this value holds no slash-separated route.
     */
    public static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    public static final String ADD_PRAISE = "bjpraise/addPraise";
    public static final String REMOVE_PRAISE = "bjpraise/removePraise";
    /**
     * This route sits under message, while PARENT_SIGNATURE_USER sits under bjcomment; they are
     * different endpoints.
     */
    public static final String PARENT_SIGNATURE = "message/parentSignature";//签收


    // 修改电话号
    public static final String UPDATE_USER_PHONE_NUMBER = "user/updateUserPhoneNumber";

    // 错误报告
    public static final String PUT_APP_ERROR_LOG = "apperrorlog/putAppErrorLog";

    /**
     * The route text differs from the constant name, and only the string value reaches the server,
     * so editing it changes which endpoint is called.
     */
    public static final String PERFECT_USER_INFO = "user/prefectingInfomation";

    // 退出班级
    public static final String USER_EXIT_CLASS = "child/userExitClass";
    public static final String REMOVE_PARENT_BY_CHILD = "child/removeParentByChild";
    public static final String ADD_CHILD_TO_CLASS = "child/addChildToClass";
    public static final String GET_NEWS = "news/getNews";//获取新闻

    // 传阅信息列表
    public static final String GET_MESSAGE_BY_TIME_USER = "message/getMessageByTimeUser";
    // 是否有通知未读
    public static final String GET_IS_READ_MESSAGE_USER = "message/getisReadMessageUser";
    // 获取红点数量
    public static final String GET_USER_RED_NUM = "message/getUserRedNum";
    // 更新孩子的监护人身份
    public static final String UPDATE_CHILD_GUARDIAN_STATUS = "child/updateChildGuardianStatu";

    // 班级评论-新增
    public static final String PUT_COMMENT_USER = "bjcomment/putCommentUser";
    // 回执-新增
    public static final String PARENT_SIGNATURE_USER = "bjcomment/parentSignatureUser";
    public static final String PUT_SYSTEM_COMMENT_USER = "systemtouser/putSystemCommentUser";//发送系统消息
    public static final String GET_SYSTEM_COMMENT_USER = "systemtouser/getSystemCommentUser";//获取系统消息
    public static final String GET_COMMENT_USER = "bjcomment/getCommentUser";//获取班级评论
    public static final String UPDATE_STUDENT_INFO = "bjstudent/updateStudentInfo";//更新学生信息
}
