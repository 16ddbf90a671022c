package com.meituan.android.yoda.interfaces;

public interface IFinalizer {

    /**
     * free allocated resources
     */
    void release();

    /**
     * Helper class to help call {@link #release()}
     */
    class Impl {

        /**
         * Anything that is not an IFinalizer, null included, is ignored.
         */
        public static void releaseObject(Object object) {
            if (object instanceof IFinalizer) {
                ((IFinalizer) object).release();
            }
        }

    }

}
