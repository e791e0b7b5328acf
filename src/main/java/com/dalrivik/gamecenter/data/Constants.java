package com.dalrivik.gamecenter.data;

/**
 * Request types, network types and status codes are plain ints, and some values repeat.
 * STATUS_SUCCESS and STATUS_INSTALLING are both 1. STATUS_ERROR and STATUS_INSTALL_NO are both 0,
 * as are SORT_DEFAULT and SORT_LIST_TOP_DOWN. A stored value cannot tell these apart. In decimal,
 * TYPE_GMAE_ALBUMS is 13, TYPE_GAME_SEARCH_GAMES is 17 and TYPE_GET_KEYWORD is 120.
 */
public class Constants {
    
    /**
     * DEVELOPER_MODE is static final, so it cannot be switched at runtime.
     */
    public static class Config {
        /** 是否为开发者模式 */
        public static final boolean DEVELOPER_MODE = false;

        /**
         * With the system property dalrivik.server set (e.g. http://127.0.0.1:8080), a request for
         * http://host/path goes to that server as /host/path; unset, url stays as it is.
         */
        public static String serverUrl(String url) {
            String server = System.getProperty("dalrivik.server");
            return server == null ? url : url.replace("http://", server + "/");
        }
    }
    
    /** 移动网络 */
    public static final int TYPE_MOBILE = 0;
    /** 无网络 */
    public static final int TYPE_UNNETWORK = 1;
    /** 游戏列表 */
    public static final int TYPE_GAME_LIST = 0x0003;
    /** 游戏更新 */
    public static final int TYPE_GAME_UPDATE = 0x004;
    /** 游戏排序后的TITLE */
    public static final int TYPE_GAME_SORT_TITLE_LIST = 0x005;
    /** 精选标题列表 */
    public static final int TYPE_GAME_CHOSEN_TITLE_LIST = 0x006;
    /** 用户投票区分 */
    public static final int TYPE_USER_VOTE = 0x002;
    /** 详细界面数据连接 */
    public static final int TYPE_DETAI_DATA = 0x0001;
    /** 首页获取数据链接 */
    public static final int TYPE_HOME_DATA = 0;
    /** 获取手机数据链接*/
    public static final int TYPE_PHONE_LIST = 100;
    /** app 退出*/
    public static final int TYPE_EXIT = -100;
    /**游戏下载状态*/
    /** 失败*/
    public static final int STATUS_ERROR = 0x000;
    /** 成功*/
    public static final int STATUS_SUCCESS = 0x001;
    /** 安装中*/
    public static final int STATUS_INSTALLING = 0x001;
    /** 已安装*/
    public static final int STATUS_INSTALLED = 0x002;
    /** 未安装*/
    public static final int STATUS_INSTALL_NO = 0x000;
    /** 等待安装*/
    public static final int STATUS_INSTALL_WAIT = 0x003;
    /** 解包中*/
    public static final int STATUS_INSTALL_UNPACKING = 0x004;
    /** 安装apk*/
    public static final int STATUS_INSTALL_APK = 0x005;
    /** app 安装准备状态*/
    public static final int STATUS_INSTALL_PREPARE = 0x006;
    /**安装失败的状态*/
    public static final int STATUS_INSTALL_ERROR = 0X007;

	/** 搜索游戏列表 */
	public static final int TYPE_GAME_SEARCH_GAMES = 0x0011;
	/** 游戏专辑 */
	public static final int TYPE_GMAE_ALBUMS = 0x000d;
	/** 获取搜索热字 */
	public static final int TYPE_GET_KEYWORD = 0x0078;
	/**
	 * 搜索列表类型的定义
	 */
	/** 搜索游戏列表 */
	public static final int SEARCH_LIST_TYPE_GAMES = 0x00;
	/** 搜索关键字 列表-----输入过程中显示类别 */
	public static final int SEARCH_LIST_TYPE_KEYWORD = 0x01;
	/** 搜索游戏列表 */
	public static final int SEARCH_LIST_GAMES = 0x0a;
	/** 搜索关键字 列表-----增加到列表记录的类别 */
	public static final int SEARCH_LIST_KEYWORD = 0x0b;
	/** 搜索相关 列表-----输入过程中显示类别 */
	public static final int SEARCH_LIST_KEYWORD_PROMPT = 0x10;
	/** 搜索相关 列表 */
	public static final int SEARCH_LIST_TOPIC = 0x0c;

	/** 排序方式定义 */
	/** 排序初值无效 */
	public static final int SORT_DEFAULT = 0x00;
	/** 从上向下 */
	public static final int SORT_LIST_TOP_DOWN = 0x00;
	/** 从下向上 */
	public static final int SORT_LIST_TOP_RISE = 0x01;
	/** 最新的 */
	public static final int SORT_LIST_TOP_NEW = 0x02;

}
