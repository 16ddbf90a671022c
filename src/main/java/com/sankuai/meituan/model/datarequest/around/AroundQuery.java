/*
 * Abstract Query subtype with no members of its own.
 */
package com.sankuai.meituan.model.datarequest.around;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.datarequest.Query;

@JsonBean
public abstract class AroundQuery extends Query
{
}
