/*
 * Serializable organisation record. It carries the profile, media, review status, commission terms
 * and follow state, and every field is read-only.
 */
package com.obnoria.zyeducation.bean;

import java.io.Serializable;

/**
 * 类的介绍:机构
 */
public class OrganBean implements Serializable {
    private String id;
    private String userId;
    private String name;    // 法人姓名
    private String mechanismName;
    private String mechanismLogo;
    private String mechanismAddress;
    private String areaName;
    private String headImg;
    private String imAccid;
    private String synopsis;
    private String video;
    private String coverMap;    // 视频封面
    /**
     * Both mechanismImgs and img are comma-separated image lists, and each has its own getter.
     */
    private String mechanismImgs;    // 机构图片，逗号分隔
    private String img;    // 机构图片，逗号分隔
    /**
     * score and avgScore are primitive floats, so a missing value reads as 0, not null.
     */
    private float score;
    private float avgScore;
    /**
     * The state is a boxed Integer and can be null. TeacherBean keeps its own state as a String.
     */
    private Integer state;    // 0 审核中 1 审核成功 2 审核失败
    private String reason;    // 失败原因
    private String businessLicense;
    private String identityPortrait;
    private String identityEmblem;
    /**
     * The commission and its start and end times are kept as text. There is one set for online
     * ("upper") courses and one for offline ("lower") courses, matching the courseMode values.
     */
    private String upperCommission;    // 线上佣金
    private String upperStartTime;
    private String upperEndTime;
    private String lowerCommission;    // 线下佣金
    private String lowerStartTime;
    private String lowerEndTime;
    private Integer isFollow;    // 1 已关注

    public String getId() { return id; }
    public String getUserId() { return userId; }
    public String getName() { return name; }
    public String getMechanismName() { return mechanismName; }
    public String getMechanismLogo() { return mechanismLogo; }
    public String getMechanismAddress() { return mechanismAddress; }
    public String getAreaName() { return areaName; }
    public String getHeadImg() { return headImg; }
    public String getImAccid() { return imAccid; }
    public String getSynopsis() { return synopsis; }
    public String getVideo() { return video; }
    public String getCoverMap() { return coverMap; }
    public String getMechanismImgs() { return mechanismImgs; }
    public String getImg() { return img; }
    public float getScore() { return score; }
    public float getAvgScore() { return avgScore; }
    public Integer getState() { return state; }
    public String getReason() { return reason; }
    public String getBusinessLicense() { return businessLicense; }
    public String getIdentityPortrait() { return identityPortrait; }
    public String getIdentityEmblem() { return identityEmblem; }
    public String getUpperCommission() { return upperCommission; }
    public String getUpperStartTime() { return upperStartTime; }
    public String getUpperEndTime() { return upperEndTime; }
    public String getLowerCommission() { return lowerCommission; }
    public String getLowerStartTime() { return lowerStartTime; }
    public String getLowerEndTime() { return lowerEndTime; }
    /**
     * This returns the boxed value itself, so it can be null, unlike a boolean getter.
     */
    public Integer isFollow() { return isFollow; }
}
