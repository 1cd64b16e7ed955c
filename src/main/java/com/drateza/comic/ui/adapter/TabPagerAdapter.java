/*
 * Pages are title and fragment-class-name pairs added through addTab. Each page's fragment is
 * created by reflection from its class name, and its title becomes the page title.
 */
package com.drateza.comic.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public static final class TabInfo {
        String title;
        String className;

        public TabInfo(String title, String className) {
            this.title = title;
            this.className = className;
        }
    }

    /**
     * Tab order follows the order of addTab calls, and pager positions index straight into this
     * list.
     */
    List<TabInfo> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addTab(TabInfo info) {
        tabs.add(info);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The named class needs a public no-argument constructor. On any of the three reflection
        // failures the stack trace is printed and null is returned.
        try {
            return (Fragment) Class.forName(tabs.get(position).className).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
