/*
 * Draws a fixed set of four shortcut entries from the parallel name and image arrays and routes
 * each tap by its position. The scan and identity-code entries first run PermissionUtils.CheckPer
 * and start their screens only from its Success callback. The licenses entry opens
 * LicensesActivity directly, and the last entry only shows a toast. The scanner is started for a
 * result with request code 0, so the scan comes back through the host Activity's onActivityResult.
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
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.LicensesActivity;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class HomeHeaderRvAdapter extends RecyclerView.Adapter<HomeHeaderRvAdapter.ViewHolder> {

    /**
     * name and image are read with the same index, so they must keep the same length and order.
     * getItemCount takes its count of 4 from name.
     */
    private String[] name = {"扫一扫", "身份码", "证照", "通行证"};
    private int[] image = {R.drawable.ic_scan, R.drawable.ic_qr_code, R.drawable.ic_licenses, R.drawable.ic_pass};

    private Activity ctx;

    public HomeHeaderRvAdapter(Activity ctx) {
        this.ctx = ctx;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_home_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textView.setText(name[position]);
        holder.imageView.setImageResource(image[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cases follow the array order: 0 scan, 1 identity code, 2 licenses, 3 pass.
                // Any other position matches no case and does nothing.
                switch (position) {
                    case 0:
                        PermissionUtils.setContext(ctx, new PermissionUtils.InterfPermission() {
                            @Override
                            public void Success() {
                                // Request code 0 is the value the host activity's result handler
                                // must check to pick up the scan.
                                ctx.startActivityForResult(new Intent(ctx, CaptureActivity.class), 0);
                            }
                        }).CheckPer();
                        break;
                    case 1:
                        PermissionUtils.setContext(ctx, new PermissionUtils.InterfPermission() {
                            @Override
                            public void Success() {
                                ctx.startActivity(new Intent(ctx, HtActivity.class).putExtra("type", "HtType_qrcode_id_card"));

                            }
                        }).CheckPer();

                        break;
                    case 2:
                        // Unlike cases 0 and 1, this entry opens without a permission check.
                        ctx.startActivity(new Intent(ctx, LicensesActivity.class));
                        break;
                    case 3:
                        // The pass entry shows only a "feature in development" toast.
                        ToastUtils.Toast(ctx, "功能开发中！");
                        break;

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return name.length;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private TextView textView;

        private ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_item_home_fragment_header);
            textView = view.findViewById(R.id.tv_item_home_fragment_header);
        }
    }


}
