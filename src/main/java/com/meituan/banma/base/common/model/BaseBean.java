package com.meituan.banma.base.common.model;

import java.io.Serializable;

/**
 * Base of the data beans that are parsed from JSON and handed between screens.
 */
public class BaseBean implements Serializable {
}
