// Stand-in for the judas exposure SDK's page contract (an outside analytics SDK): the header and
// footer heights and screen height that bound what counts as seen (a, b, c), the page name (d),
// whether exposure is on (e), the views waiting to be exposed (f), the keys exposed for the
// current request (g) and the page's user info (h).
package com.dianping.judas.interfaces;

import android.view.View;

import com.dianping.widget.view.GAUserInfo;

import java.util.List;
import java.util.Map;

public interface GAActivityInfo {
    int a();

    int b();

    int c();

    String d();

    boolean e();

    Map<View, String> f();

    List<String> g();

    GAUserInfo h();
}
