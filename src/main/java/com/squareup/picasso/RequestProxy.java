package com.squareup.picasso;

/**
 * The request that a drawable or GIF target is handed when its load is set up.
 */
public class RequestProxy {
}
