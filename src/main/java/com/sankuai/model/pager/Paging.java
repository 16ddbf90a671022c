package com.sankuai.model.pager;

/**
 * The page window that a {@link PageRequest} may be handed whole (its start and limit).
 */
public class Paging {
}
