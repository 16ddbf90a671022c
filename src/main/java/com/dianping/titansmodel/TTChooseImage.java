/*
 * No fields of its own, so its JSON stays empty.
 */
package com.dianping.titansmodel;

public class TTChooseImage extends TTResult {
}
