/*
 * Constants only, no methods: the event codes for statistics records. All but one are short
 * strings numbered E0 to E39, each number used once, with the Chinese comments giving each event's
 * meaning. The exception, EventSession, is the plain word "session". EventStartApp sits at the top
 * but takes E34, between EventAPI (E33) and EventLiftShare (E35). Callers pass these names and
 * never build the strings themselves.
 */
package com.nornevik.statistics.lib.datatype;

/**
 * Each member is a public static final String set to a literal, so it is a compile-time constant
 * that Java copies into the classes that use it. Changing a value therefore takes effect only once
 * those classes are rebuilt too.
 */
public class Event {
    /**
     * Placed out of order but numbered E34; with E0 to E39 all taken, the next free code is E40. A
     * repeated code would make two different events look the same in the records.
     */
    public static final String EventStartApp      = "E34";

    /**
     * The only value here that is a plain word rather than an E-number, so it cannot clash with
     * the E codes.
     */
    public static final String EventSession = "session";
    /**
     * 侧滑菜单打开
     */
    public static final String EventDrawerShow      = "E0";
    /**
     * 侧滑菜单点击
     */
    public static final String EventDrawerClick     = "E1";
    /**
     * 文件点击事件
     */
    public static final String EventFileClick       = "E2";
    /**
     * 文件分享事件
     */
    public static final String EventFileShare       = "E3";
    /**
     * 文件收藏事件
     */
    public static final String EventFileFavorite    = "E4";
    /**
     * 文件保存到相册
     */
    public static final String EventSaveToAlbum     = "E5";
    /**
     * 文件打开事件
     */
    public static final String EventFileOpen        = "E6";
    /**
     * 文件删除事件
     */
    public static final String EventFileDelete      = "E7";
    /**
     * 文件重命名事件
     */
    public static final String EventFileRename      = "E8";
    /**
     * 切换至目录事件
     */
    public static final String EventFileDirectory   = "E9";
    /**
     * 上传事件
     */
    public static final String EventUpload          = "E10";
    /**
     * 新建目录事件
     */
    public static final String EventNewFolder       = "E11";
    /**
     * 新建相册事件
     */
    public static final String EventNewAlbum        = "E12";
    /**
     * 文件夹编辑模式
     */
    public static final String EventEdit            = "E13";
    /**
     * 复制文件事件
     */
    public static final String EventCopy            = "E14";
    /**
     * 移动文件事件
     */
    public static final String EventMove            = "E15";
    /**
     * 联系人备份
     */
    public static final String EventContactsBackup  = "E16";
    /**
     * 联系人恢复
     */
    public static final String EventContactsRestore = "E17";
    /**
     * 登出事件
     */
    public static final String EventLogout          = "E18";
    /**
     * 登录事件
     */
    public static final String EventLogin           = "E19";
    /**
     * 清理缓存事件
     */
    public static final String EventClearCache     = "E20";
    /**
     * 搜索事件
     */
    public static final String EventSearch          = "E21";
    /**
     * 照片备份
     */
    public static final String EventPhotoBackup     = "E22";
    /**
     * 文件密码锁事件
     */
    public static final String EventPasswordLock    = "E23";
    /**
     * 文件左移
     */
    public static final String EventFilePanLeft     = "E24";
    /**
     * 文件更多操作
     */
    public static final String EventFileMoreAction     = "E25";
    /**
     * 相册视图
     */
    public static final String EventPhotoStreamShow     = "E26";
    /**
     * 时间线视图
     */
    public static final String EventPhotoAlbumShow     = "E27";
    /**
     * 选择图片阶段
     */
    public static final String EventChoosePhoto     = "E28";
    /**
     * 发送加入相册请求
     */
    public static final String EventJoinAlbum     = "E29";
    /**
     * 升级账号
     */
    public static final String EventUpgradeAccount     = "E30";
    /**
     * 注册
     */
    public static final String EventRegister     = "E31";
    /**
     * 注册成功
     */
    public static final String EventCommitRegister     = "E32";
    /**
     * 按不同Api添加到时间线，不同分类
     */
    public static final String EventAPI     = "E33";

    /**
     * 首页按住转发
     */
    public static final String EventLiftShare = "E35";

    /**
     * 时间线上点击相册
     */
    public static final String EventPhotoAlbumClick = "E36";
    /**
     * 时间线上点击图片
     */
    public static final String EventPhotoClick = "E37";

    /**
     * 重置DeviceCode
     */
    public static final String EventResetDeviceCode = "E38";

    /**
     * 切换动画
     */
    public static final String EventSwitchAnimation = "E39";
}
