/*
 * Shows a list of groupon areas and returns the one the user taps to the calling screen. onCreate
 * starts an asynchronous "getGrouponAreaList" request tagged with R.id.groupon_getgrouponarealist
 * and shows a progress indicator. handleResult matches that tag, hides the progress and passes the
 * list to setUpList. setUpList marks the area whose id equals User.aeraId and sets up row clicks,
 * which return the chosen GrouponAreaVO under "groupon_area_vo" with RESULT_OK.
 */
package com.torromex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.groupon.adapter.GrouponAreaListAdapter;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.groupon.GrouponAreaVO;

import java.io.Serializable;
import java.util.List;

public class GrouponAreaActivity extends MainActivity
{
    private ListView  areaListView;
    private TextView  checkedTextView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setBottomView(-1);
        setContentView(R.layout.groupon_area);
        initViews();

        this.setTitle(R.string.groupon_area_title_text);
        this.setLeftButton();

        MainAsyncTask mainAsyncTask = new MainAsyncTask("getGrouponAreaList", handler,
                R.id.groupon_getgrouponarealist);
        mainAsyncTask.execute(DBHelper.getTrader());
        showProgress();
    }

    @Override
    public void initViews()
    {
        checkedTextView = (TextView) findViewById(R.id.groupon_area_checked_textview);
        areaListView = (ListView) findViewById(R.id.groupon_area_listview);
    }

    @Override
    public void handleResult(Message msg)
    {
        switch (msg.what)
        {
            case R.id.groupon_getgrouponarealist:
                cancelProgress();
                // A null result still hides the progress, but the list stays empty and no area
                // name is shown.
                if (msg.obj != null)
                {
                    List<GrouponAreaVO> listGrouponAreaVO = (List<GrouponAreaVO>) msg.obj;
                    setUpList(listGrouponAreaVO);
                }
                break;

            default:
                super.handleResult(msg);
                break;
        }
    }

    /**
     * The loop keeps the last match, so duplicate ids resolve to the later row. If nothing
     * matches, the name stays empty and the list scrolls to row 0. Example: ids [3, 7, 9] with
     * User.aeraId 7 give that row's name and index 1.
     */
    private void setUpList(final List<GrouponAreaVO> listGrouponAreaVO)
    {
        long areaId = User.aeraId;
        String areaName = "";
        int index = 0;
        for (int i = 0; i < listGrouponAreaVO.size(); i++)
        {
            GrouponAreaVO grouponAreaVO = listGrouponAreaVO.get(i);
            if (areaId == grouponAreaVO.getId())
            {
                areaName = grouponAreaVO.getName();
                index = i;
            }
        }

        checkedTextView.setText(areaName);

        // The adapter gets the current area id, presumably so it can mark that row.
        GrouponAreaListAdapter listAdapter = new GrouponAreaListAdapter(this, listGrouponAreaVO,
                areaId);
        areaListView.setAdapter(listAdapter);

        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                Intent result = new Intent();
                // The whole value object is sent back, so the caller needs no second lookup by id.
                result.putExtra("groupon_area_vo", (Serializable) listGrouponAreaVO.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // The list scrolls to the matched area, computed above.
        areaListView.setSelection(index);
    }

}
