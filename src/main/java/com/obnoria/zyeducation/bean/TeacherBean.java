/*
 * Serializable teacher record used for qualifications, details and follow lists. Only userId, name
 * and nickname have setters, and the other fields are read-only.
 */
package com.obnoria.zyeducation.bean;

import java.io.Serializable;

/**
 * 类的介绍:讲师（资质、详情、关注列表）
 */
public class TeacherBean implements Serializable {
    private String id;
    private String userId;
    private String name;    // 真实姓名
    private String nickname;
    private String headImg;
    private String imAccid;
    private String phone;
    /**
     * The sex is a boxed Integer, so it can be null as well as 1 or 0.
     */
    private Integer sex;    // 1 男 0 女
    /**
     * score and avgScore are primitive floats, so a missing value reads as 0.
     */
    private float score;
    private float avgScore;
    /**
     * teachingType, qualificationsName and qualificationsCertificate are each a comma-separated
     * string. Callers have to split them.
     */
    private String teachingType;    // 授课类型，逗号分隔
    private String qualificationsName;    // 资质名称，逗号分隔
    private String qualificationsCertificate;    // 资质证书图片，逗号分隔
    private String represent;    // 资质描述
    /**
     * The state is a String here, so it compares against "0", "1" and "2", not numbers.
     */
    private String state;    // 0 审核中 1 审核成功 2 审核失败
    private String reason;    // 失败原因
    private String identityPortrait;
    private String identityEmblem;
    private String img;    // 背景图
    private String video;
    private String coverMap;    // 视频封面
    private String areaName;
    private String synopsis;
    private String createTime;
    private String commission;    // 佣金比例
    private String startTime;
    private String endTime;
    /**
     * A boxed Integer, so it can be null as well as 1.
     */
    private Integer isFollow;    // 1 已关注
    private String coverFollowId;    // 关注对象id
    private String mechanismLogo;
    private String mechanismName;
    private String mechanismAddress;
    /**
     * A primitive float, so a missing value reads as 0.
     */
    private float mechanismAvgScore;

    public String getId() { return id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHeadImg() { return headImg; }
    public String getImAccid() { return imAccid; }
    public String getPhone() { return phone; }
    public Integer getSex() { return sex; }
    public float getScore() { return score; }
    public float getAvgScore() { return avgScore; }
    public String getTeachingType() { return teachingType; }
    public String getQualificationsName() { return qualificationsName; }
    public String getQualificationsCertificate() { return qualificationsCertificate; }
    public String getRepresent() { return represent; }
    public String getState() { return state; }
    public String getReason() { return reason; }
    public String getIdentityPortrait() { return identityPortrait; }
    public String getIdentityEmblem() { return identityEmblem; }
    public String getImg() { return img; }
    public String getVideo() { return video; }
    public String getCoverMap() { return coverMap; }
    public String getAreaName() { return areaName; }
    public String getSynopsis() { return synopsis; }
    public String getCreateTime() { return createTime; }
    public String getCommission() { return commission; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    /**
     * This returns the boxed value itself, so it can be null, unlike a boolean getter.
     */
    public Integer isFollow() { return isFollow; }
    public String getCoverFollowId() { return coverFollowId; }
    public String getMechanismLogo() { return mechanismLogo; }
    public String getMechanismName() { return mechanismName; }
    public String getMechanismAddress() { return mechanismAddress; }
    public float getMechanismAvgScore() { return mechanismAvgScore; }
}
