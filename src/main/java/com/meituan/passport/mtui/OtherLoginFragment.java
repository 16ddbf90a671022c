/*
 * Shows a dialog of alternative login choices: one tappable item per OAuth provider from the
 * passport plugin, then a fixed account-password item, laid out in a horizontal row with weighted
 * spacers. onCreate loads the inflater, the provider list and the account item, which
 * onViewCreated needs to fill the row. Each item carries its provider type as its view tag, and
 * onClick reads that tag back to tell the OnOtherLogin listener which login was chosen and to
 * report a click statistic. The cancel, background and black views share the same click handler
 * and are told apart by id.
 */
package com.meituan.passport.mtui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.utils.StatisticsUtils;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OtherLoginFragment
        extends DialogFragment
        implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    private LinearLayout container;
    private OAuthItem accountItem;
    /**
     * Comes from the OAuth plugin and may be null or empty, in which case the row holds only the
     * account item.
     */
    private List<OAuthItem> oAuthItems;
    private OnOtherLogin onOtherLoginListener;

    /**
     * Receives the type tag of the item the user tapped, such as "sina" or "huawei".
     */
    interface OnOtherLogin {
        void onLoginSelected(String type);
    }

    private TextView createItemView(OAuthItem data) {
        // Inflating against the container with attachToRoot false gives the item LinearLayout
        // params from the layout XML, which addView later keeps.
        TextView textView = (TextView) layoutInflater.inflate(R.layout.passport_oauth_item, container, false);
        textView.setText(data.name);
        Drawable drawable = ContextCompat.getDrawable(getContext(), data.imageRes);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic size
        // is applied first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setOnClickListener(this);
        // onClick reads this tag back as the chosen login type, so it must stay a String.
        textView.setTag(data.type);
        return textView;
    }

    /**
     * Adds a new instance to the activity under its class's full name as tag and returns it, so a
     * listener can then be set with setOnOtherLoginListener.
     */
    public static OtherLoginFragment show(FragmentActivity activity) {
        OtherLoginFragment fragment = new OtherLoginFragment();
        activity.e().a()
                .a(fragment, fragment.getClass().getName())
                .d();
        return fragment;
    }

    private void bindClickListeners(View rootView) {
        rootView.findViewById(R.id.passport_other_login_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.passport_relativelayout).setOnClickListener(this);
        rootView.findViewById(R.id.passport_other_login_black).setOnClickListener(this);
    }

    /**
     * Spacers have no content; their width comes only from the weighted params passed to addView.
     */
    private View createSpacerView() {
        return new View(getContext());
    }

    public void setOnOtherLoginListener(OnOtherLogin onOtherLoginListener) {
        this.onOtherLoginListener = onOtherLoginListener;
    }


    @Override
    public void onClick(View view) {
        // A tap on the black view does nothing. A tap on cancel or the relative layout only calls
        // b(). A tap on an item tagged "tencent" calls b(), passes "tencent" to the listener, then
        // reports the tencent click.
        if (view.getId() != R.id.passport_other_login_black) {
            b();
            if (view.getId() != R.id.passport_other_login_cancel && view.getId() != R.id.passport_relativelayout
                    && onOtherLoginListener != null) {
                // The listener is told before the statistic is sent; types absent from the switch,
                // such as "weixin", still reach the listener but are not reported.
                onOtherLoginListener.onLoginSelected((String) view.getTag());
                switch ((String) view.getTag()) {
                    case "sina":
                        StatisticsUtils.reportClick(this, "b_b963i2yd", "c_kmqjmfx8");
                        break;
                    case "tencent":
                        StatisticsUtils.reportClick(this, "b_k0orwglc", "c_kmqjmfx8");
                        break;
                    case "meituan":
                        StatisticsUtils.reportClick(this, "b_1w1qm0ih", "c_kmqjmfx8");
                        break;
                    case "meizu":
                        StatisticsUtils.reportClick(this, "b_suvi3bfs", "c_kmqjmfx8");
                        break;
                    case "huawei":
                        StatisticsUtils.reportClick(this, "b_tub7bjkr", "c_kmqjmfx8");
                        break;
                    default:
                        break;
                }
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment lifecycle runs onCreate before onViewCreated, so the inflater, provider list
        // and account item are ready when the row is built.
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        oAuthItems = PassportPlugins.getInstance().getOAuthPlugin().getOAuthItems();
        // The style must be set before the dialog is created, which is why it happens here rather
        // than in onViewCreated.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
        // The account item's type matches one of the reported cases in onClick, and it is always
        // appended last.
        accountItem = new OAuthItem("meituan", "账号密码", R.drawable.passport_account_button_selecter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_login_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.reportView(this, "b_qkprvhu5", "c_kmqjmfx8");
        boolean hideweixin = PassportUIConfig.isHideWeixin();
        container = (LinearLayout) view.findViewById(R.id.passport_other_container);
        // Both ends get half-weight spacers and each OAuth item gets a weight-1 spacer after it,
        // so gaps between items are twice the edge gaps. With two items: 0.5, item, 1, item, 1,
        // account, 0.5. Width 0 lets weight decide.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        spacerParams.weight = 0.5f;
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        itemParams.weight = 1f;
        container.addView(createSpacerView(), spacerParams);
        int count = 0;
        if (oAuthItems != null && oAuthItems.size() > 0) {
            for (OAuthItem data : oAuthItems) {
                // A hidden weixin item is skipped before the counter increments, so it uses up
                // none of the item slots.
                if (TextUtils.equals(data.type, "weixin") && hideweixin) {
                    continue;
                }
                container.addView(createItemView(data));
                container.addView(createSpacerView(), itemParams);
                ++count;
                // The counter is checked after an item is added: the fourth item makes count 4,
                // which is over 3, so at most four provider items are shown.
                if (count > 3) {
                    break;
                }
            }
        }
        // Appended whether or not any providers were found, so the row is never empty.
        container.addView(createItemView(accountItem));
        container.addView(createSpacerView(), spacerParams);
        bindClickListeners(view);
    }
}
