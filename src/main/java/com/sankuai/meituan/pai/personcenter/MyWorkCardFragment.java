/*
 * Shows the signed-in user's work card: avatar, user name and numeric ID, all read from LoginUtil.
 * onCreateView inflates the layout, keeps the three views and makes the back row finish the host
 * activity; onViewCreated then fills those views, so it depends on onCreateView having found them.
 */
package com.sankuai.meituan.pai.personcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.login.LoginUtil;

//我的工作证页面
public class MyWorkCardFragment extends BaseFragment {


    private ImageView avatarView;
    private TextView nameView;
    private TextView idView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_myworkcard_layout,container, false);
        RelativeLayout goback = (RelativeLayout) v.findViewById(R.id.center_back_rt);
        //获取头像控件
        avatarView = (ImageView) v.findViewById(R.id.head_portrait);
        //姓名
        nameView = (TextView) v.findViewById(R.id.name);
        idView = (TextView) v.findViewById(R.id.id);

        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String avatarUrl = LoginUtil.getInstance(getContext()).getAvatarUrl();
        String name = LoginUtil.getInstance(getContext()).getUsername();
        long id = LoginUtil.getInstance(getContext()).getUserId();
        // An empty or null URL sets the default image directly; otherwise Glide shows that same
        // image while loading and again if the load fails.
        if (! TextUtils.isEmpty(avatarUrl)) {
            Glide.with(getActivity()).load(avatarUrl).asBitmap().placeholder(R.mipmap.no_header).error(R.mipmap.no_header).into(avatarView);
        } else {
            avatarView.setImageResource(R.mipmap.no_header);
        }
        nameView.setText(name);
        // The id is prefixed, so user 42 shows as "ID:42".
        idView.setText("ID:" + id);

    }
}
