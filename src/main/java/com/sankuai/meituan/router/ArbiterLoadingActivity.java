/*
 * Acts as a short-lived full-screen loading page that resolves a target page and hands its launch
 * to a PageRouter. An intent flagged componentChanged is validated and its wrapped originIntent is
 * started directly. Otherwise a page name comes either from an extra, in which case the intent is
 * validated and the inner intent read from another extra, or from the data URI, in which case the
 * start intent is copied. The router found for that name shows a loading view and starts the page.
 * Both startActivity overrides finish this activity, and results and destruction are forwarded to
 * the router.
 */
package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.router.event.LogEvent;
import com.sankuai.meituan.router.event.RouterEventDispatcher;

public class ArbiterLoadingActivity extends Activity {
    /**
     * Key under which the request's source page is added to error extras.
     */
    private static final String PAGE_FROM_KEY = "router_page_from"; // 页面来源
    /**
     * Set only once a router is found, so on error paths onDestroy and onActivityResult skip the
     * router.
     */
    private PageRouter pageRouter;
    /**
     * Stays null on the componentChanged path, because that path uses a local variable of the same
     * name.
     */
    private Intent pageIntent;

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent pageIntent, Bundle options) {
        // Finishing right after the launch closes the loading page as soon as a router or this
        // class starts the real page.
        super.startActivity(pageIntent, options);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // requestFeature has to come before any content is set, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent startIntent = getIntent();

        // Set before any extra is read, so Parcelable extras of app classes can be unparceled.
        startIntent.setExtrasClassLoader(LogEvent.class.getClassLoader());

        if (startIntent.getBooleanExtra("componentChanged", false)) {
            if (!RouterUtils.isValidIntent(this, startIntent)) {
                reportSecurityError(startIntent, null);
                finish();
                return;
            }

            // This local shadows the field, and the launch finishes this activity through the
            // override above.
            Intent pageIntent = startIntent.getParcelableExtra("originIntent");
            startActivity(pageIntent);
            RouterEventDispatcher.getInstance().report(startIntent, 1, 0, null);
            return;
        }

        String pageName = startIntent.getStringExtra(":k:i:r:");
        if (TextUtils.isEmpty(pageName)) {
            Uri uri = startIntent.getData();
            if (uri != null) {
                pageName = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
            }

            PageRouterRegistry.ensureInit();
            // A copy is passed on so the router does not work on this activity's own start intent.
            pageIntent = new Intent(startIntent);
        } else {
            if (!RouterUtils.isValidIntent(this, startIntent)) {
                reportSecurityError(startIntent, pageName);
                finish();
                return;
            }

            pageIntent = startIntent.getParcelableExtra(":k:i:e:o:i:");
        }

        pageRouter = PageRouterRegistry.findRouter(pageName);
        if (pageRouter == null) {
            reportError(startIntent, pageName, 3, "No page router found:" + startIntent);
            finish();
            return;
        }

        // -1 means the router asks for no extra theme. The style is applied before the loading
        // view is created, so that view picks it up.
        int theme = pageRouter.getThemeId();
        if (theme != -1) {
            getTheme().applyStyle(theme, true);
        }

        // When the router supplies no view, a transparent full-size vertical layout with a
        // centered 26dp spinner is used instead.
        View contentView = pageRouter.createLoadingView(this);
        if (contentView == null) {
            contentView = new LinearLayout(this);

            LinearLayout loadingLayout = (LinearLayout) contentView;

            LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            loadingParams.gravity = Gravity.CENTER;

            loadingLayout.setOrientation(LinearLayout.VERTICAL);
            loadingLayout.setLayoutParams(loadingParams);
            loadingLayout.setVerticalGravity(Gravity.CENTER);
            loadingLayout.setHorizontalGravity(Gravity.CENTER);
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);

            loadingLayout.addView(new ProgressBar(this), dpToPx(26), dpToPx(26));
        }

        setContentView(contentView);

        // The router always receives a non-null intent.
        if (pageIntent == null) {
            pageIntent = new Intent();
        }

        pageRouter.startPage(this, pageIntent);

        RouterEventDispatcher.getInstance().report(startIntent, 1, 0, null);
    }

    private void reportSecurityError(Intent reqIntent, String pageName) {
        // Code 4 marks an intent that failed validation, and code 3 in onCreate marks a page with
        // no router.
        reportError(reqIntent, pageName, 4, "Security error illegal params:" + reqIntent);
    }

    /**
     * The error is tagged "NORMAL-" plus the page name, or "NORMAL-default" when the name is
     * empty. It is also reported to the dispatcher with status 0, against status 1 for successful
     * launches.
     */
    private void reportError(Intent reqIntent, String pageName, int errCode, String errMessage) {
        if (errMessage == null) {
            errMessage = "";
        }

        Bundle extras = new Bundle();
        if (reqIntent != null) {
            extras.putParcelable("err_info_intent", reqIntent);

            String from = RouterUtils.getPageFrom(reqIntent);
            if (!TextUtils.isEmpty(from)) {
                extras.putString(PAGE_FROM_KEY, from);
            }
        }

        RuntimeException exception = new RuntimeException(errMessage);
        ArbiterHook.reportError("NORMAL-" + (TextUtils.isEmpty(pageName) ? "default" : pageName), exception, extras);
        RouterEventDispatcher.getInstance().report(reqIntent, 0, errCode, errMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pageRouter != null) {
            pageRouter.onDestroy(this, pageIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a router, the result is passed straight back to this activity's caller. Either
        // way the loading page finishes.
        if (pageRouter != null) {
            pageRouter.onActivityResult(this, pageIntent, requestCode, resultCode, data);
        } else {
            setResult(resultCode, data);
        }

        finish();
    }

    /**
     * Truncates toward zero. Example: 26dp at a density of 2.0 gives 52 px.
     */
    private int dpToPx(final float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics());
    }
}
