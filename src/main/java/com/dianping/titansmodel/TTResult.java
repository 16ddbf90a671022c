package com.dianping.titansmodel;

/**
 * The result a bridge call hands back to the page. The models below carry one call's result each.
 */
public class TTResult {
}
