/*
 * Holds one game's catalogue data together with its download and install progress, as a plain
 * serializable bean of getters and setters. Identity rests on the id alone: equals and hashCode
 * look only at that field, so two items with the same id count as one in sets and maps even when
 * every other field differs. The pause flag, error message and wake lock are transient, so they
 * are dropped on serialization and come back as false or null. The install task and install status
 * are not transient and are written with the item.
 */
package com.dalrivik.gamecenter.data;

import android.os.PowerManager;

import com.dalrivik.gamecenter.install.InstallStatus;
import com.dalrivik.gamecenter.install.InstallTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 游戏信息Item
 */
public class GameItem implements Serializable {

    /**
     * Fixed stream version: items serialized earlier can only be read back while this value stays
     * the same.
     */
    private static final long serialVersionUID = 1L;
    private String time;

    /**
     * Boxed so an item can exist without an id; equals and hashCode treat a null id as a value of
     * its own.
     */
    private Long id; // 游戏id

    private String savePath; // 保存路径

    private String packagename; //包名

    private String title; //游戏名

    private String gameName;    //游戏名

    private String gameImg;  // 游戏图标

    private String gameSize;  //游戏大小

    private ArrayList<String> gameImgs; //游戏预览图列表

    private String gameSuit; //游戏简介

    private String gamePrvImg;  // 游戏预览图

    /**
     * 游戏等级
     */
    private String gameType;

    private String gameInstruction; //游戏说明

    private String gameAttention;   //游戏注意事项

    private String gameDownloadUrl; //游戏下载地址

    private int user_good;  //用户喜欢

    private int user_bad;   //用户不喜欢

    private String gameVersionName; // 游戏版本

    private int gameVersionCode; // 游戏版本code

    private String oldVersion;//游戏旧版本



    /**
     * 用户评论列表
     */
    private String user_ovet;

    private String gameUpdateDate; // 游戏更新时间

    private String gameDownNum;//游戏下载量

    private int appStatus; //占用

    private String date;

    private long fileDownloadSize; //下载大小

    private int googleplay;//占用，判断是否是googleplay下载

    /**
     * 下载的进度
     */
    private int fileDownPrecent;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * z最新的文件文件大小，用来更新数据库，而后清空当前值
     */
    private long netWorkFileSize;

    /**
     * 下载暂停
     */
    private transient boolean stoped;

    /**
     * 常量
     * <p/>
     * 0：默认值
     * 1：正在安装
     * 2：安装成功, package_name 无此包时使用此状态
     * 3：安装成功,box 安装此包时使用此状态
     * ...
     * 其他默认为安装失败
     */
    private int isInstallState = 0;

    /**
     * Install progress, kept apart from the download progress held in fileDownPrecent.
     */
    private int installPrecent;
    /**
     * Transient, unlike errorMsg below, so this message is lost when the item is serialized and
     * read back.
     */
    private transient String errorMessage;
    /**
     * 安装的状态
     */
    private InstallStatus pInstallStatus = InstallStatus.NULL;

    /**
     * 安装对象
     */
    private InstallTask<GameItem> installTask;

    /**
     * Unlike errorMessage above, this code and message are written out and restored with the item.
     */
    private int errorCode;
    private String errorMsg;

    private boolean verify;

    private boolean showExpan;

    private boolean select;

    /**
     * Transient, so a deserialized item has no wake lock until one is set again.
     */
    private transient PowerManager.WakeLock wakeLock;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getGoogleplay() {
        return googleplay;
    }

    public void setGoogleplay(int googleplay) {
        this.googleplay = googleplay;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public int getGameVersionCode() {
        return gameVersionCode;
    }

    public void setGameVersionCode(int apkSize) {
        this.gameVersionCode = apkSize;
    }

    public String getGamePrvImg() {
        return gamePrvImg;
    }

    public void setGamePrvImg(String gamePrvImg) {
        this.gamePrvImg = gamePrvImg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getInstallPrecent() {
        return installPrecent;
    }

    public void setInstallPrecent(int installPrecent) {
        this.installPrecent = installPrecent;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public InstallTask<GameItem> getInstallTask() {
        return installTask;
    }

    public void setInstallTask(InstallTask<GameItem> installTask) {
        this.installTask = installTask;
    }

    public int getIsInstallState() {
        return isInstallState;
    }

    public void setIsInstallState(int isInstallState) {
        this.isInstallState = isInstallState;
    }

    public InstallStatus getpInstallStatus() {
        return pInstallStatus;
    }

    public void setpInstallStatus(InstallStatus pInstallStatus) {
        this.pInstallStatus = pInstallStatus;
    }

    public long getFileDownloadSize() {
        return fileDownloadSize;
    }

    public void setFileDownloadSize(long fileDownloadSize) {
        this.fileDownloadSize = fileDownloadSize;
    }

    public int getFileDownPrecent() {
        return fileDownPrecent;
    }

    public void setFileDownPrecent(int fileDownPrecent) {
        this.fileDownPrecent = fileDownPrecent;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public String getGameDownNum() {
        return gameDownNum;
    }

    public void setGameDownNum(String gameDownNum) {
        this.gameDownNum = gameDownNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** An item with no id yet gives 0. */
    public long getId() {
        return id == null ? 0 : id;
    }

    /**
     * The value is boxed on the way in, so once this has been called the id is never null again
     * and equality goes by its value.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameImg() {
        return gameImg;
    }

    public void setGameImg(String gameImg) {
        this.gameImg = gameImg;
    }

    public String getGameSize() {
        return gameSize;
    }

    public void setGameSize(String gameSize) {
        this.gameSize = gameSize;
    }

    public int getUser_good() {
        return user_good;
    }

    public void setUser_good(int user_good) {
        this.user_good = user_good;
    }

    public int getUser_bad() {
        return user_bad;
    }

    public void setUser_bad(int user_bad) {
        this.user_bad = user_bad;
    }

    /**
     * Reads gameVersionName; there is no separate gameVersion field behind this accessor pair.
     */
    public String getGameVersion() {
        return gameVersionName;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersionName = gameVersion;
    }

    public String getGameSuit() {
        return gameSuit;
    }

    public void setGameSuit(String gameSuit) {
        this.gameSuit = gameSuit;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getGameInstruction() {
        return gameInstruction;
    }

    public void setGameInstruction(String gameInstruction) {
        this.gameInstruction = gameInstruction;
    }

    public String getGameAttention() {
        return gameAttention;
    }

    public void setGameAttention(String gameAttention) {
        this.gameAttention = gameAttention;
    }

    public String getGameUpdateDate() {
        return gameUpdateDate;
    }

    public void setGameUpdateDate(String gameUpdateDate) {
        this.gameUpdateDate = gameUpdateDate;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    /**
     * Transient, so a serialized item always reads back as not stopped.
     */
    public boolean isStoped() {
        return stoped;
    }

    public void setStoped(boolean stoped) {
        this.stoped = stoped;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getGameDownloadUrl() {
        return gameDownloadUrl;
    }

    public void setGameDownloadUrl(String gameDownloadUrl) {
        this.gameDownloadUrl = gameDownloadUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this item.
     */
    public ArrayList<String> getGameImgs() {
        return gameImgs;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setGameImgs(ArrayList<String> gameImgs) {
        this.gameImgs = gameImgs;
    }

    public String getUser_ovet() {
        return user_ovet;
    }

    public void setUser_ovet(String user_ovet) {
        this.user_ovet = user_ovet;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * @return the showExpan
     */
    public boolean isShowExpan() {
        return showExpan;
    }

    /**
     * @param showExpan the showExpan to set
     */
    public void setShowExpan(boolean showExpan) {
        this.showExpan = showExpan;
    }

    public long getNetWorkFileSize() {
        return netWorkFileSize;
    }

    public void setNetWorkFileSize(long netWorkFileSize) {
        this.netWorkFileSize = netWorkFileSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (null == obj)
            return false;
        // Requires the exact same class, so an instance of a subclass never equals a GameItem even
        // when the ids match.
        if (getClass() != obj.getClass())
            return false;
        // Two items with null ids are equal, and a null id never equals a set one; any other field
        // is ignored.
        if (null == id) {
            if (((GameItem) obj).id != null)
                return false;
        } else if (!id.equals(((GameItem) obj).id))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Adds 31 to the id's hash, and gives 0 for a null id. For id 5, Long.hashCode gives 5, so
        // the result is 36. Equal ids always give equal codes, which keeps this consistent with
        // equals.
        int code = 0;
        if (id != null)
            code = id.hashCode() + 31;
        return code;
    }

}
