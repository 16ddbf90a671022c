/*
 * Base for the editing fragments. onCreateView inflates the subclass layout, calls loadData and
 * then initView, so views are built after data is loaded. It also offers shared helpers: removing
 * a SweetStreet from the list, the database and disk, a two-button confirm dialog that reports the
 * choice through an ObjectItemInterface, and short toasts.
 */
package com.sankuai.meituan.pai.camera.picedit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SweetPicEditBaseFrag extends BaseFragment{
    protected long taskId;
    protected List<SweetStreet> streets;
    protected TextView tipView;
    protected ArrayAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is attached to the container by the fragment
        // manager.
        View view=inflater.inflate(getLayoutId(),null);
        loadData();
        initView(view);
        return view;
    }

    /**
     * Subclasses supply the layout and the load and setup steps, which run in onCreateView's
     * order.
     */
    public abstract int getLayoutId();
    public abstract void initView(View view);
    public abstract void loadData();
    protected ArrayList<String> paths = new ArrayList<>();
    /**
     * Null or empty text hides the view with GONE so it takes no space.
     */
    private void setTextOrHide(TextView tv, String str) {
        if (!TextUtils.isEmpty(str)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(str);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private void deleteFile(String path){
        if (!TextUtils.isEmpty(path)) {
            File file=new File(path);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Removes the street from the streets list, which must be set, then its database row by id,
     * then its image file. If one step throws, the later ones do not run.
     */
    protected void  removeStreet(SweetStreet street){
        streets.remove(street);
        SweetStreetOperate.deleteStreet(street.get_id());
        deleteFile(street.getPath());
    }

    @Override
    public void showDialog(String title, String content, String left, String right, final ObjectItemInterface listener) {
        if (null != this && !getActivity().isFinishing()) {
            // alertDialog is inherited. Any dialog still open is dismissed first so only one is
            // shown.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = new AlertDialog.Builder(getContext()).create();
            View dialogView = alertDialog.getLayoutInflater().inflate(R.layout.view_dialog, null);
            TextView titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
            TextView wordTv = (TextView) dialogView.findViewById(R.id.word_tv);
            TextView cancle = (TextView) dialogView.findViewById(R.id.cancel_tv);
            TextView confirm = (TextView) dialogView.findViewById(R.id.confirm_tv);

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Cancel reports "cancle" and confirm reports null, so the listener tells
                        // the buttons apart by that value.
                        listener.onObjectItemReceived("cancle");
                    }

                    alertDialog.dismiss();
                }
            });
            setTextOrHide(titleTv, title);
            setTextOrHide(wordTv, content);
            // An empty left label hides cancel, which leaves a one-button dialog. Confirm is
            // always shown.
            setTextOrHide(cancle, left);
            confirm.setText(right);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onObjectItemReceived(null);
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.setView(dialogView);
            // Back and outside taps do not close it; only the two buttons do.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    protected void  showToast(String msg){
        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
    }
}
