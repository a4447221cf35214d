package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通知 消息 类
 */
public class ClassMessageMix implements Serializable {
    private static final long serialVersionUID = 6113959883487291240L;
    /**
     * teacherType and isReply default to 1, so an unset message counts as an ordinary teacher's
     * and can be replied to.
     */
    public int teacherType = 1;//1:普通老师，2:其他类型老师
    public int noteId;
    public int revoke;
    public String title;
    public String shortTitle;
    public String url;
    public String img;
    public int isReply = 1;//是否可以回复 1可以回复 0不可回复
    public ClassMessageAuxiliary commentAuxiliary;// MessageType 区分是家长消息 还是评论
    public ClassMessageAuxiliary messageAuxiliary;
    public String examinationName;// 考试名称
    public String toComment;// 评论
    public String fromTeacher;
    /**
     * These lists hold AudioFile and ImageFile objects, not URL strings. The addresses sit inside
     * each element.
     */
    public ArrayList<AudioFile> noteAudioUrl;// 语音
    public ArrayList<ImageFile> msgImgUrl;// 图片
    public String msgText;
    public int urlId;
    public int noteAddTime;// 时间
    public boolean firstOfDay;// 当天的第一条消息
    public int notReadNum;// 未读数
    public int notReadTotalNum;// 未读总数值
    public int classId; // 班级ID
    public int teacherId; // 老师ID
    public int signtype; // 签名状态：0：未开启，1：已开启，2：未签名，3：已签名
    public int messageType;// 1:通知 2:私信 3.名师堂
    public int objType;// 0:班级1:学科 2老师 3:家长 4:成长档案消息，5:平台消息 6.用户留言反馈
    public String teacherName; // 老师名称
    public String headImgHttp; // 老师头像的完整地址
    public int userId;// 当前选中孩子
    public ArrayList<StudentSubject> studentFraction;// 考试成绩
    public int type; // 家长未读总消息
    public int isRead;// 是否已读
    public int isSignature;// 是否签名
    public int remindSignature;//是否提醒家长签名
    public int signatureType; //签名目标对象（0为整个班级；1为学生）
    /**
     * Here 2 means urgent and the field is an int. Message keeps urgentType as a String with 1 for
     * urgent.
     */
    public int urgentType; //紧急状态；（2为紧急，0为普通）
    public Annexes noteAnnexList;// 附件：图片、语音、视频、文件
    public int childId;// 孩子ID
    public ArrayList<GatherInformation> informationJsonAry;// 信息收集的各项
    public ArrayList<Vote> voteInformationArray;// 投票的选项
    public int votingOptions;// 投票方式：1单选，3多选
}
