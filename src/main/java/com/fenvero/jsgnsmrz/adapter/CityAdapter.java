/*
 * Shows a list of strings as tappable text pills in a RecyclerView and highlights the row whose
 * index equals clickedPosition. The host passes the data to setContentList, the highlighted index
 * to setClickedPosition and a callback to setListener. A tap only reports the row's text and index
 * to that callback and does not move the highlight itself, so the host calls setClickedPosition to
 * do that. Both setters rebind every row through notifyDataSetChanged.
 */
package com.fenvero.jsgnsmrz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;

import java.util.ArrayList;

/**
 * 城市选择
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

    private ArrayList<String> contentList;
    private Context context;
    private onItemClickListener listener;
    /**
     * -1 matches no index, so no row is highlighted until setClickedPosition is called.
     */
    private int clickedPosition = -1;

    public CityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so later edits to it appear only after another notify
     * call.
     */
    public void setContentList(ArrayList<String> contentList) {
        this.contentList = contentList;
        notifyDataSetChanged();
    }

    public void setClickedPosition(int clickedPosition) {
        this.clickedPosition = clickedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_order_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.textView.setText(contentList.get(position));
        // A fresh listener is set on every bind and replaces the old one, so a recycled holder
        // reports the row it is bound to now.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(contentList.get(position), position);
            }
        });

        // Both branches set text color and background, so a holder that was highlighted is reset
        // when it is rebound to another row.
        if (clickedPosition == position) {
            holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.textView.setBackgroundResource(R.drawable.bg_blue_round_h30);

        } else {
            holder.textView.setTextColor(Color.parseColor("#98999A"));
            holder.textView.setBackgroundResource(R.drawable.bg_white_round_h30);
        }


    }

    @Override
    public int getItemCount() {
        // A null list before setContentList gives zero rows, so onBindViewHolder never runs
        // without data.
        return contentList == null ? 0 : contentList.size();
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;


        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_item_order_filter);
        }
    }


    /**
     * Tap callback: data is the tapped string and position is its index in the content list.
     */
    public interface onItemClickListener {

        void onItemClicked(String data, int position);
    }

    public void setListener(onItemClickListener listener) {

        this.listener = listener;
    }
}
