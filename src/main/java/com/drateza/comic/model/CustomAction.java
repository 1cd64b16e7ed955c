/*
 * Message with a title and text plus an action code, one of the Action constants, choosing between
 * opening url and showing comic.
 */
package com.drateza.comic.model;

public class CustomAction {

    public String title;
    public String msg;

    public int action;
    public String url;
    public Comic comic;

    public class Action{
        //用系统浏览器打开url
        public static final int ACTION_URL_OPEN_WITH_BROWSER = 1;
        //用APP支持的方式打开Url
        public static final int ACTION_URL_OPEN_WITH_APP = 2;
        //跳转到漫画详情
        public static final int ACTION_COMIC = 3;
    }
}
