package com.meituan.msi.location;

/**
 * A location loader of a page's request: started with the callback its fixes go to, and stopped.
 */
public interface ILocationLoader {

    /**
     * @param coordType the coordinates the fixes are given in ("wgs84" or "gcj02")
     */
    void startLoading(LocationCallback callback, String coordType);

    void stopLoading();
}
