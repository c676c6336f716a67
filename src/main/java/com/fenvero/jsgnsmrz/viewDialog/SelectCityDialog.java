/*
 * Bottom dialog for picking a city from a fixed list of thirteen, shown in a three-column grid
 * under the current location. The location line shows "last_location" from SharedPreferencesUtil
 * when location is on, and a notice when it is off. Tapping a city records it in CityAdapter,
 * broadcasts action "hahahaha" with the name under "city", and dismisses the dialog. Callers get
 * the choice by receiving that broadcast, not as a return value.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.adapter.CityAdapter;
import com.fenvero.jsgnsmrz.utils.myUtils;

import java.util.ArrayList;

public class SelectCityDialog extends BottomDialogBase implements View.OnClickListener {

    private Context context;
    private RecyclerView rvCity;
    private TextView tvCurrentLocation;
    private CityAdapter cityAdapter;
    private ImageView ivClose;

    private ArrayList<String> city = new ArrayList<>();

    public SelectCityDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * Overwrites the location line. tvCurrentLocation is assigned in onCreate, so a call before
     * onCreate has run throws NullPointerException.
     */
    public void setCity(String city){
        tvCurrentLocation.setText(city);
    }

    @Override
    protected void onCreate(Context context) {
        this.context = context;

        setContentView(R.layout.dialog_select_city);

        // This is read once while the content is built; turning location on while the dialog is
        // open does not update the text.
        boolean locationEnabled = myUtils.isLocationEnabled(context);
        ivClose = findViewById(R.id.iv_select_city_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvCurrentLocation = findViewById(R.id.tv_current_location);
        if(locationEnabled){
            tvCurrentLocation.setText(SharedPreferencesUtil.getInstance().getString("last_location"));
        }else{
            tvCurrentLocation.setText("定位未开启");
        }


        city = getCityList();
        rvCity = findViewById(R.id.rv_select_city);
        rvCity.setLayoutManager(new GridLayoutManager(context, 3));
        // The adapter is created and attached only when absent, but the list is set on it in
        // either case.
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter(context);
            rvCity.setAdapter(cityAdapter);
        }
        cityAdapter.setContentList(city);

        cityAdapter.setListener(new CityAdapter.onItemClickListener() {
            @Override
            public void onItemClicked(String cityContent, int position) {
                // The tapped position is stored in the adapter before the broadcast and dismiss.
                cityAdapter.setClickedPosition(position);

                Intent intent = new Intent();
                intent.setAction("hahahaha");
                intent.putExtra("city",cityContent);
                context.sendBroadcast(intent);
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }


    }

    /**
     * Builds a new list on each call, in display order. With three per row, the 13 names fill four
     * rows and put one city on a fifth.
     */
    private ArrayList<String> getCityList() {
        ArrayList<String> cityList = new ArrayList<>();
        cityList.add("无锡市");
        cityList.add("常州市");
        cityList.add("苏州市");
        cityList.add("徐州市");
        cityList.add("连云港市");
        cityList.add("淮安市");
        cityList.add("泰州市");
        cityList.add("南通市");
        cityList.add("盐城市");
        cityList.add("镇江市");
        cityList.add("宿迁市");
        cityList.add("扬州市");
        cityList.add("南京市");
        return cityList;
    }
}
