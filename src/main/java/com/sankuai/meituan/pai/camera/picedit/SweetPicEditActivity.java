/*
 * Hosts the photo editing flow. It reads a task id and a user task id from a deep-link URI or from
 * intent extras, then on resume opens the list through NaviHelper if the back stack is empty. Back
 * presses are routed by stack depth: with only the list showing, the activity finishes, and with
 * the page on top, that page may consume the press first.
 */
package com.sankuai.meituan.pai.camera.picedit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.camera.picedit.adapter.SweetPicAdapter;

import java.util.HashMap;

public class SweetPicEditActivity extends BaseActivity {

    /**
     * Result code set whenever back closes the activity.
     */
    public static final int resultCodeBack=600;
    /**
     * Values of comeFrom; 0 means no extra was given and the ids come from the URI.
     */
    public static final int comeFromList=1;
    public static final int comeFromDetail=2;
    private long taskId =0 ;
    private int userTaskId=0;
    public static final String taskIdKey="taskid";
    public static final String userTaskIdKey="usertaskid";
    public static final String comeFromKey="tag_comefrom";
    private int comeFrom=0;
    private SweetPicAdapter adapter;

    private void openSweetPicList(){
        NaviHelper.showSweetPicList(getSupportFragmentManager(),userTaskId,taskId,comeFrom);
    }



    @Override
    public void onBackPressed() {
        FragmentManager fm=getSupportFragmentManager();
        // At fm.getBackStackEntryCount() of 1 or less, back closes the activity with resultCodeBack; above 2 neither
        // branch runs and back is ignored.
        if (fm.getBackStackEntryCount() <= 1 ) {
            setResult(resultCodeBack);
            finish();
        } else if (fm.getBackStackEntryCount() == 2) {
            try {
                // The cast matches what NaviHelper.showSweetPicPage stores under this tag. Any
                // exception, including a failed cast, is caught and back falls through to a normal
                // pop.
                SweetPicEditPageFragNew frag = (SweetPicEditPageFragNew) fm.findFragmentByTag("sweetPicPage");
                if (frag != null && frag.isVisible()) {
                    // If the page returns true, the press is consumed and the stack is left as is.
                    if (frag.interceptBackPress()) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                super.onBackPressed();
                return;
            }
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_sweet_pic_edit);
        try {
            comeFrom = getIntent().getIntExtra(comeFromKey, 0);
            // On the URI path, a missing parameter or a bad number throws and is caught. Fields
            // assigned before the failure keep their values and the rest stay 0.
            if (comeFrom == 0) {
                Uri uri = getIntent().getData();
                String sTaskId = uri.getQueryParameter(taskIdKey);
                taskId = Long.parseLong(sTaskId);
                String sUserTaskId = uri.getQueryParameter(userTaskIdKey);
                userTaskId = Integer.parseInt(sUserTaskId);
            }else {
                taskId=getIntent().getIntExtra(taskIdKey,0);
                userTaskId=getIntent().getIntExtra(userTaskIdKey,0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        //lx 分析事件
        String pageKey = AppUtil.generatePageInfoKey(this) ;
		HashMap<String,Object> map = new HashMap<>();
		Statistics.getChannel("dianping_nova").writePageView(pageKey,"c_nf4ftayc",map);

        super.onResume();
        // This runs after onCreate has parsed the ids. The back stack check keeps a resume from stacking
        // a second list.
        if (getSupportFragmentManager().getBackStackEntryCount()<1){
            openSweetPicList();
        }
    }
}
