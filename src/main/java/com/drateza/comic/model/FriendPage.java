/*
 * Wrapper holding the list of recommended apps under the data key.
 */
package com.drateza.comic.model;

import java.util.List;

/**
 * 推荐的App列表页面
 */
public class FriendPage {

    public List<Recommend> data;
}
