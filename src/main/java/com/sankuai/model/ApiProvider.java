package com.sankuai.model;

/**
 * The API hosts that a {@link RequestFactory} hands to the requests it builds.
 */
public interface ApiProvider {
}
