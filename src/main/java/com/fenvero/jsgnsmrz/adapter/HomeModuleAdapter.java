/*
 * Shows home-screen modules described by HomeModuleBean entries, each with a title and an image
 * loaded by Glide from its image url. A tap is handled by the module's open type: "1" opens
 * WebViewActivity with the module's link url, "2" only shows a toast, and any other value does
 * nothing. setContentList replaces the whole list and rebinds all rows.
 */
package com.fenvero.jsgnsmrz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.bean.HomeModuleBean;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.fenvero.jsgnsmrz.webview.WebViewActivity;

import java.util.ArrayList;

/**
 * 首页模块适配器
 */
public class HomeModuleAdapter extends RecyclerView.Adapter<HomeModuleAdapter.ViewHolder> {


    private Context context;

    private ArrayList<HomeModuleBean.ModuleList> mContentList;

    public HomeModuleAdapter(Context context) {
        this.context = context;
    }

    public void setContentList(ArrayList<HomeModuleBean.ModuleList> mContentList) {
        this.mContentList = mContentList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates item_rv_home_government. Its image and text views are looked up once in
        // ViewHolder and reused when the holder is recycled.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_home_government, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // item is never reassigned, so it is effectively final and the click listener below can
        // capture it.
        HomeModuleBean.ModuleList item = mContentList.get(position);

        holder.textView.setText(item.getTitle());
        Glide.with(context).load(item.getImgurl()).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The open type is compared as an exact string, so a value such as " 1" or "01"
                // matches neither branch.
                if (item.getOpenType().equals("1")) {
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", item.getLinkurl()));

                } else if (item.getOpenType().equals("2")) {
                    ToastUtils.Toast(context, "打开原生页面");
                }
            }
        });

    }

    @Override
    public int  getItemCount() {
        // A null list before setContentList gives zero rows, so onBindViewHolder is not called
        // without data.
        return mContentList == null ? 0 : mContentList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private TextView textView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_item_government);
            textView = view.findViewById(R.id.tv_item_government);
        }
    }


}
