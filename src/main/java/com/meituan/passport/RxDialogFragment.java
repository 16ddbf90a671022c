package com.meituan.passport;

/**
 * A passport dialog whose streams end with it (rxlifecycle's support dialog fragment).
 */
public class RxDialogFragment extends com.trello.rxlifecycle.components.support.RxDialogFragment {
}
