/*
 * Holds what the screens show and track for one app: listing text, sizes, download progress,
 * install status, votes, detail fields and list-selection flags. Fields are plain values set by
 * callers, and none is derived from another, so whoever sets the sizes must also set
 * fileDownPrecent. Equality and hashing rest on the package name alone. The class is Serializable,
 * so instances can be written out with Java serialization.
 */
package com.dalrivik.gamecenter.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplicationItem implements Serializable{
	
	/**
	 * Kept explicit so serialized instances are matched by this fixed value rather than a computed
	 * one, which would change with any edit to the class.
	 */
	private static final long serialVersionUID = 1L;
	/*应用程序旁边的小图标*/
	private String gameImg;
	/*应用程序名*/
	private String gameName;
	/*应用大小*/
	private String appSize;
	/*应用包名*/
	private String packagename;
	/*应用已下载内容*/
	private long fileDownloadSize;
	/*文件大小*/
	private long fileSize;
	/*应用程序下载百分比*/
	private int fileDownPrecent;
	/*应用程序安装状态*/
	private int appStatus;
	/*应用程序的另一种描述*/
	private String title;
	/*应用程序的id*/
	private Long id;
	/*用户点赞的次数*/
	private int user_good;
	/*用户否赞的次数*/
	private int user_bad;
	/*应用程序的版本*/
	private String gameVersion;
	/*游戏的版本号*/
	public int versionCode;
	/*适用于哪个系统*/
	private String gameSuit;
	/*游戏的类型*/
	private String gameType;
	/*游戏的描述*/
	private String gameInstruction;
	/*安装说明*/
	private String gameAttention;
	/*游戏的更新日期*/
	private String gameUpdateDate;
	/*游戏的图片*/
	private ArrayList<String> gameImgs;
	/*用户的评论*/
	private String user_ovet;
	/*app 的文件大小*/
	private String gameSize;
	/*AppManage 中Item是否可暂停*/
	private boolean pause;
	/*AppManage 中Item是否已经完成*/
	private boolean finish;
	
	/*AppManage 中Item是否被选中*/
	private boolean select;
	
	/*用户安装的时间*/
	private String installDate;
	
	private String appLocal;
	private int options;
	
	private int targetLocal;
	
	/**
	 * versionCode is public, so it can also be read and written without this accessor.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * Sets only title, app size, version string and package name. Every other field starts at its
	 * default, and id stays null.
	 */
	public ApplicationItem(String title,String appSize, String gameVersion,String pkgname){
		this.title = title;
		this.appSize = appSize;
		this.gameVersion = gameVersion;
		this.packagename = pkgname;
	}

	public String getInstallDate() {
		return installDate;
	}

	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}

	public int getTargetLocal() {
		return targetLocal;
	}

	public void setTargetLocal(int targetLocal) {
		this.targetLocal = targetLocal;
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public String getAppLocal() {
		return appLocal;
	}

	public void setAppLocal(String appLocal) {
		this.appLocal = appLocal;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	/**
	 * Leaves every field at its default, so setId has to run before getId is used.
	 */
	public ApplicationItem() {
	}
	
	public long getFileDownloadSize() {
		return fileDownloadSize;
	}

	public void setFileDownloadSize(long fileDownloadSize) {
		this.fileDownloadSize = fileDownloadSize;
	}

	/**
	 * Holds whatever percent was last set. Changing fileDownloadSize or fileSize does not update
	 * it.
	 */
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * id is a boxed Long that starts null, so this unboxing throws NullPointerException until
	 * setId has run.
	 */
	public long getId() {
		return id;
	}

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

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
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

	public ArrayList<String> getGameImgs() {
		return gameImgs;
	}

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

	/**
	 * pause, finish and select are independent flags; setting one does not change the others.
	 */
	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
	
	/**
	 * 是否选中
	 * @return
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	
	/**
	 * Hash comes from the package name alone, as equals does: 0 when it is null.
	 */
	public int hashCode() {
		return packagename == null ? 0 : packagename.hashCode();
	}
	
	/**
	 * Two items are equal when both package names are null or both are equal strings. Id,
	 * versions, sizes and status are ignored, so items for the same package at different versions
	 * count as one in a HashSet or in a list's contains and remove.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof keeps a subclass from equalling an
		// ApplicationItem, so equals stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		
		ApplicationItem other = (ApplicationItem) obj;
		if (packagename == null) {
			if (other.packagename != null){
				return false;
			}
		} else if (!packagename.equals(other.packagename)){
			return false;
		}
		return true;
	}
	
}
