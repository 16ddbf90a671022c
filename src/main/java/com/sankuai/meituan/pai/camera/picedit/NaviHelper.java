/*
 * Opens the two screens of the editing flow as fragments in fl_pic_edit_container: a photo list
 * and a single-photo page. Each method packs its arguments into a Bundle, swaps the fragment in
 * with slide animations and pushes the change on the back stack. As a result the list is entry one
 * and a page opened from it is entry two.
 */
package com.sankuai.meituan.pai.camera.picedit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.PhotoEditInfo;

/**
 * 图片编辑页面跳转
 */

public class NaviHelper {

    /**
     * Fragment argument keys. They are separate from the lower-case intent extra keys in
     * SweetPicEditActivity.
     */
    public final static String taskIdKey="taskId";
    public final static String userTaskIdKey="userTaskId";
    public final static String comeFromKey ="comeFrom";
    public final static String positionKey="position";
    public final static String modelKey="model";
    public final static String typeKey="type";



    public static void showSweetPicList(FragmentManager fm, int userTaskId, long taskId, int comeFrom){
        SweetPicEditListFragment sweetPicList =new SweetPicEditListFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(userTaskIdKey,userTaskId);
        bundle.putLong(taskIdKey,taskId);
        bundle.putInt(comeFromKey, comeFrom);
        sweetPicList.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.go_right, R.anim.go_left, R.anim.go_left_in, R.anim.go_right_out);
        transaction.replace(R.id.fl_pic_edit_container, sweetPicList, "sweetPicList");
        transaction.addToBackStack("sweetPicList");
        transaction.commit();
    }
    public static void showSweetPicPage(FragmentManager fm, long taskId, int type, int position, PhotoEditInfo model){
        SweetPicEditBaseFrag sweetPicPage=new SweetPicEditPageFragNew();
        Bundle bundle=new Bundle();
        bundle.putLong(taskIdKey,taskId);
        bundle.putInt(typeKey,type);
        bundle.putInt(positionKey,position);
        // The model goes in as a Parcelable, so it reaches the page through the Bundle rather than
        // by reference.
        bundle.putParcelable(modelKey,model);
        sweetPicPage.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.go_right, R.anim.go_left, R.anim.go_left_in, R.anim.go_right_out);
        // The tag must stay "sweetPicPage", because SweetPicEditActivity.onBackPressed looks the
        // page up by this tag.
        transaction.replace(R.id.fl_pic_edit_container, sweetPicPage, "sweetPicPage");
        transaction.addToBackStack("sweetPicPage");
        transaction.commit();
    }
}
