package com.sankuai.meituan.pai.camera.picedit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sankuai.meituan.pai.R;

/**
 * Shows the shop-window picture edit page of a mall task's floor, as NaviHelper shows the street
 * pages.
 */
public class PicEditLauncher {

    public final static String taskIdKey = "taskId";
    public final static String floorKey = "floor";

    public static void launch(FragmentManager fm, String taskId, String floor) {
        ShoppingPicFragment shoppingPicPage = new ShoppingPicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(taskIdKey, taskId);
        bundle.putString(floorKey, floor);
        shoppingPicPage.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.go_right, R.anim.go_left, R.anim.go_left_in, R.anim.go_right_out);
        // ShoppingPicEditActivity.onBackPressed finds the page by this tag.
        transaction.replace(R.id.fl_pic_edit_container, shoppingPicPage, "shoppingPicPage");
        transaction.addToBackStack("shoppingPicPage");
        transaction.commit();
    }
}
