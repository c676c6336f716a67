/*
 * Lists license images in a RecyclerView, loading each from ServiceUrl.HOST plus the license's
 * url. A tap opens LicenseDetailActivity with the tapped License once PermissionUtils reports
 * success. When the list is empty and an empty view has been set, getItemCount reports one row and
 * getItemViewType marks it as the empty type. onCreateViewHolder then wraps the given view instead
 * of inflating a row. setContentList and setEmptyView both rebind everything.
 */
package com.fenvero.jsgnsmrz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.LicenseDetailActivity;
import com.fenvero.jsgnsmrz.bean.License;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;

import java.util.ArrayList;

public class CredentialsRvAdapter extends RecyclerView.Adapter<CredentialsRvAdapter.ViewHolder> {

    private Activity ctx;
    /**
     * Starts empty rather than null, so getItemCount and getItemViewType can call size() before
     * setContentList is called.
     */
    private ArrayList<License> mContentList = new ArrayList<>();
    private View mEmptyView;
    private int[] listIcons = {R.drawable.icon_list_id_card, R.drawable.icon_list_residence_card, R.drawable.icon_list_driving_license, R.drawable.icon_list_vehicle_license
            , R.drawable.icon_list_passport, R.drawable.icon_list_gangao, R.drawable.icon_list_taiwan};

    /**
     * View-type codes compared in onCreateViewHolder and onBindViewHolder. EMPTY is used only for
     * the single placeholder row.
     */
    private int ITEM_TYPE_NORMAL = 0;
    private int ITEM_TYPE_EMPTY = 1;

    public CredentialsRvAdapter(Activity ctx) {
        this.ctx = ctx;
    }

    public void setEmptyView(View mEmptyView) {
        this.mEmptyView = mEmptyView;
        notifyDataSetChanged();
    }

    public void setContentList(ArrayList<License> mContentList) {
        this.mContentList = mContentList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_EMPTY) {
            // Wraps the caller's view directly, and no layout is inflated for the empty row.
            return new ViewHolder(mEmptyView);
        }
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_rv_credentials, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored: the empty type applies only when the list has no entries, so
        // every row is either the placeholder or a normal row.
        if (mEmptyView != null && mContentList.size() == 0) {
            return ITEM_TYPE_EMPTY;
        }
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Returning early keeps the placeholder row from calling mContentList.get, which has no
        // element 0 in that state.
        if (getItemViewType(position) == ITEM_TYPE_EMPTY) return;
        final License license = mContentList.get(position);
        // Only the first row gets 15dp top and bottom margins; a recycled holder gets back the
        // layout's 15dp bottom margin for other rows.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        if (position == 0) {
            layoutParams.setMargins(0, myUtils.dip2px(ctx, 15), 0, myUtils.dip2px(ctx, 15));
        } else {
            layoutParams.setMargins(0, 0, 0, myUtils.dip2px(ctx, 15));
        }
        // The license url is appended to ServiceUrl.HOST as a path, so it is expected to be
        // relative to that host.
        Glide.with(ctx).load(ServiceUrl.HOST + license.getUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen starts only from the Success callback after CheckPer. license
                // is final so the callback can capture it.
                PermissionUtils.setContext(ctx, new PermissionUtils.InterfPermission() {
                    @Override
                    public void Success() {
                        Intent intent = new Intent(ctx, LicenseDetailActivity.class);
                        // Passing the License as an extra requires it to be Serializable or
                        // Parcelable.
                        intent.putExtra("license", license);
                        ctx.startActivity(intent);
                    }
                }).CheckPer();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 0 licenses with an empty view gives 1, 0 licenses without one gives 0, and 4
        // licenses gives 4.
        int count = mContentList.size();
        if (mEmptyView != null && count == 0) {
            count++;
        }
        return count;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;


        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_item_credentials);
        }
    }

}
