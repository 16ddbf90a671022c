package com.sankuai.meituan.pai.model.account;

/**
 * The account as the injector hands it out (GuiceModule binds it to {@link UserCenter}).
 */
public interface AccountProvider2 {
}
