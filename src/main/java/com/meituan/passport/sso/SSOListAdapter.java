/*
 * Adapter over its own copy of SSOInfo entries that builds one row view per account, showing the
 * username, the mobile number and the rounded icon of the account's source app. setSSOInfos
 * replaces the list in place. SSODialogFragment calls getView directly to create or rebind rows.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.utils.Utils;

import java.util.ArrayList;
import java.util.List;

class SSOListAdapter extends BaseAdapter {

  /**
   * Never null: it is created empty in the constructor and afterwards only cleared and refilled.
   */
  private List<SSOInfo> ssoInfos;
  private Context context;

  SSOListAdapter(Context context) {
    this.context = context;
    this.ssoInfos = new ArrayList<>();
  }

  public SSOInfo getSSOInfoAt(int position) {
    // Out-of-range positions, including -1, give null instead of throwing.
    return (position >= 0 && position < ssoInfos.size()) ? ssoInfos.get(position) : null;
  }

  public List<SSOInfo> getSSOInfos() {
    return ssoInfos;
  }

  public void setSSOInfos(List<SSOInfo> ssoInfos) {
    this.ssoInfos.clear();
    // A null or empty input just leaves the list cleared.
    if (ssoInfos != null && ssoInfos.size() > 0) {
      this.ssoInfos.addAll(ssoInfos);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return ssoInfos.size();
  }

  @Override
  public Object getItem(int position) {
    return getSSOInfoAt(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View iconLayout = convertView;
    // Inflation and the theme tint on the selection marker happen only for fresh views; a reused
    // view keeps the tint it got when first inflated.
    if (iconLayout == null) {
      iconLayout = LayoutInflater.from(context).inflate(
          R.layout.passport_dialog_sso, parent, false);
      View textView = iconLayout.findViewById(R.id.passport_sso_selected);
      ViewCompat.setBackgroundTintList(textView, ColorStateList.valueOf(Utils.getThemeColor(context)));
    }
    String name = ssoInfos.get(position).username;
    Bitmap bitmap = Utils.getAppIconBitmap(context, ssoInfos.get(position).packagename);
    // Rows with an empty username keep the name, number and icon the view already held, or the
    // layout defaults for a new view.
    if (!TextUtils.isEmpty(name)) {
      TextView nameTextView = (TextView) iconLayout.findViewById(R.id.passport_sso_name);
      nameTextView.setText(name);
      TextView nameTextViewPhone = (TextView) iconLayout.findViewById(R.id.passport_sso_phonenumber);
      nameTextViewPhone.setText(ssoInfos.get(position).mobile);
      ImageView icon = (ImageView) iconLayout.findViewById(R.id.passport_sso_icon);
      // The second argument is one fifth of the icon width, for example 20 for an icon 100 pixels
      // wide.
      icon.setImageBitmap(Utils.getRoundedBitmap(bitmap, bitmap.getWidth() / 5, 0));
    }
    return iconLayout;
  }
}
