/*
 * Carries a home page's two album lists, banners and topics, in a plain holder. Each list stays
 * null until it is set, and the getters return the stored lists themselves.
 */
package com.dalrivik.gamecenter.data;

import java.util.ArrayList;

public class HomeDataInfo {

    private ArrayList<GameAlbumItem> bannerList;
    private ArrayList<GameAlbumItem> topicList;

    public ArrayList<GameAlbumItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<GameAlbumItem> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<GameAlbumItem> getTopicList() {
        return topicList;
    }

    public void setTopicList(ArrayList<GameAlbumItem> topicList) {
        this.topicList = topicList;
    }

}
