package com.dalrivik.gamecenter.data;

/**
 * A single search term. type takes the codes listed beside it; nothing here checks the range.
 */
public class Keyword {
    public String key;
    public int type;    // 0 推荐  1 游戏 2专题
}
