package com.sankuai.meituan.pai.mall;

/**
 * What a mall page asks its screen to do next: the store screen (MallActivity) and the new mall
 * screen (NewMallActivity) act on them in onAction.
 */
public enum MallAction {
    NEXT,
    SAVE_AND_NEXT,
    COMMIT,
    END_SHOOTING,
    QUIT_AND_NEXT,
    FORCE_SAVE,
    FORCE_COMMIT,
    QUIT
}
