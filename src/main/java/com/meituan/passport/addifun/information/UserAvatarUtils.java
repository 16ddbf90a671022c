/*
 * Uploads a new avatar for the current user. The bitmap is scaled to a square 120 dp wide in
 * pixels, encoded as JPEG at quality 75 and sent through NetUtils. On success the returned avatar
 * type and URL are copied into the stored user and saved, and the URL is passed to the caller's
 * callback.
 */
package com.meituan.passport.addifun.information;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.Utils;

import java.io.ByteArrayOutputStream;

public class UserAvatarUtils {
   public static void uploadAvatar(final SuccessCallBacks<String> callback, final FragmentActivity activity, Bitmap bitmap){
       // Scaling to a fixed square ignores the source aspect ratio, and false turns off filtering.
       bitmap = Bitmap.createScaledBitmap(bitmap, Utils.dpToPx(activity, 120F), Utils.dpToPx(
               activity, 120F), false);
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);

       NetUtils.uploadAvatar(new SuccessCallBacks<User>() {
           @Override
           public void onSuccess(User newUser) {
               UserCenter userCenter = UserCenter.getInstance(activity);
               User user = userCenter.getUser();
               // With no stored user nothing is saved and the callback is never called.
               if (user != null) {
                   user.avatartype = newUser.avatartype;
                   user.avatarurl = newUser.avatarurl;
                   userCenter.updateUser(user);
                   callback.onSuccess(newUser.avatarurl);
               }
           }
       }, activity, baos.toByteArray());
   }
}
