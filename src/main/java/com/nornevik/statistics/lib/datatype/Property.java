/*
 * Constants only, no methods: the codes used inside statistics records. Keys start with P: action,
 * source, target and state, P0 to P3. Values start with V, from V0 to V20, each number used once.
 * The Chinese comments give each meaning. For example, KeyState pairs with ValueStateOn (V16) or
 * ValueStateOff (V17), and KeySource with screen values such as ValueSetting (V6).
 */
package com.nornevik.statistics.lib.datatype;

/**
 * Every member is a compile-time String constant, so callers hold copies of the literals; a new
 * value would take V21 and a new key P4.
 */
public class Property {

    /**
     * 统计点事件动作
     */
    public static final String KeyAction            = "P0";
    /**
     * 统计点点击元素所在位置（包含页面位置）
     */
    public static final String KeySource            = "P1";
    /**
     * 统计点目标
     */
    public static final String KeyTarget            = "P2";
    /**
     * 统计点开关状态
     */
    public static final String KeyState             = "P3";

    /**
     * 账号
     */
    public static final String ValueAccount         = "V0";
    /**
     * My Nornevik
     */
    public static final String ValueMyNornevik        = "V1";
    /**
     * 相册/照片
     */
    public static final String ValuePhoto           = "V2";
    /**
     * 离线
     */
    public static final String ValueOffline         = "V3";
    /**
     * 联系人
     */
    public static final String ValueContact         = "V4";
    /**
     * 消息
     */
    public static final String ValueMessage         = "V5";
    /**
     * 设置
     */
    public static final String ValueSetting         = "V6";
    /**
     * 图片流
     */
    public static final String ValuePictureStream   = "V7";
    /**
     * 相簿
     */
    public static final String ValueAlbum           = "V8";
    /**
     * 左移
     */
    public static final String ValuePanLeft         = "V9";
    /**
     * 点击
     */
    public static final String ValueClick           = "V10";
    /**
     * 列表
     */
    public static final String ValueList            = "V11";
    /**
     * 详情
     */
    public static final String ValueDetail          = "V12";
    /**
     * 文件左移
     */
    public static final String ValueFilePanLeft     = "V13";
    /**
     * 文件左移编辑
     */
    public static final String ValueFileEdit        = "V14";
    /**
     * 文件左移上传
     */
    public static final String ValueFileUpload      = "V15";

    /**
     * 开
     */
    public static final String ValueStateOn        = "V16";
    /**
     * 关
     */
    public static final String ValueStateOff        = "V17";

    /**
     * 编辑
     */
    public static final String ValueEdit        = "V18";

    /**
     * 设置关闭
     */
    public static final String ValueSetOff        = "V19";

    /**
     * 切换淡入
     */
    public static final String ValueFade        = "V20";


}
