/*
 * Shows the user's licenses as a vertical list with pull-to-refresh. onCreate wires up the views
 * and fires the first request, and every swipe repeats the same request through onRefresh. On
 * success the "data" array of the JSON response is turned into License objects that replace the
 * shared contentList. On failure a network-error view becomes the adapter's empty view. Both
 * outcomes stop the refresh spinner and reuse one adapter, created on the first response of either
 * kind.
 */
package com.fenvero.jsgnsmrz.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.adapter.CredentialsRvAdapter;
import com.fenvero.jsgnsmrz.bean.License;
import com.fenvero.jsgnsmrz.http.UserService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;

import java.util.ArrayList;

public class LicensesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recycler;
    /**
     * Filled only by the success callback and handed to the adapter on every success.
     */
    private ArrayList<License> contentList = new ArrayList<>();
    private CredentialsRvAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);

        initViews();
        getLicensesList();
    }

    private void initViews() {
        mTitleName.setText("证照列表");

        refreshLayout = findViewById(R.id.refresh_licenses_activity);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        recycler = findViewById(R.id.rv_licenses_activity);

        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    private void getLicensesList() {
        UserService service = new UserService(context);
        // The callback shows this progress text while the request runs; onSuccess and
        // dealWithError are the only two outcomes handled here.
        service.getLicenseList(new MyStringCallback(context, "正在获取证件列表...") {
            @Override
            protected void onSuccess(String response) {
                refreshLayout.setRefreshing(false);
                // Clearing first makes a refresh replace the list instead of appending to it.
                contentList.clear();
                JSONArray licenses = JSONObject.parseObject(response).getJSONArray("data");
                int total = licenses.size();
                // Entries keep the response order, so a "data" array of three objects yields three
                // License items at positions 0, 1 and 2.
                for(int i = 0; i < total; i++) {
                    String authCode = licenses.getJSONObject(i).getString("authCode");
                    String name = licenses.getJSONObject(i).getString("name");
                    String url = licenses.getJSONObject(i).getString("url");
                    License l = new License(authCode, name, url);
                    contentList.add(l);
                }
                // The adapter is attached once, by whichever callback runs first; later refreshes
                // only push new content into it.
                if (null == adapter) {
                    adapter = new CredentialsRvAdapter(context);
                    recycler.setAdapter(adapter);
                }
                adapter.setContentList(contentList);
            }

            @Override
            protected void dealWithError() {
                refreshLayout.setRefreshing(false);
                if (null == adapter) {
                    adapter = new CredentialsRvAdapter(context);
                    recycler.setAdapter(adapter);
                }
                // The recycler is passed as the parent only for layout params (attachToRoot
                // false), so the view is not added to it directly and the adapter decides where it
                // shows.
                View view = LayoutInflater.from(context).inflate(R.layout.view_network_error, recycler, false);
                adapter.setEmptyView(view);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A swipe reruns the same request that onCreate made.
        getLicensesList();
    }
}
