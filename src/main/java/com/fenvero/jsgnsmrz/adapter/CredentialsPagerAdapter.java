/*
 * Gives a ViewPager one page per License and narrows each page when there is more than one, so the
 * next page shows at the edge. Pages get no views of their own: instantiateItem returns the
 * container itself, and destroyItem does nothing.
 */
package com.fenvero.jsgnsmrz.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenvero.jsgnsmrz.bean.License;

import java.util.ArrayList;

public class CredentialsPagerAdapter extends PagerAdapter {

    private Activity ctx;
    private ArrayList<License> mContentList;

    public CredentialsPagerAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    public void setContentList(ArrayList<License> mContentList) {
        this.mContentList = mContentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContentList == null ? 0 : mContentList.size();
    }

    @Override
    public float getPageWidth(int position) {
        if (mContentList == null) {
            return super.getPageWidth(position);
        }
        // Example: with 3 licenses each page takes 0.8 of the pager width. With 1 license it fills
        // the whole width.
        return (mContentList.size() > 1) ? 0.8f : 1f;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return container;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
