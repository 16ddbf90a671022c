/*
 * Holds nothing; its JSON is TTResult's empty object, as inherited.
 */
package com.dianping.titansmodel;

public class TTShare extends TTResult {
}
