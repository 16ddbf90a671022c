// Stand-in for the vivo push SDK's listener of a switch-on request's state (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
