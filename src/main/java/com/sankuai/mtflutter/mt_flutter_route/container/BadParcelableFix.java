/*
 * Hides an activity's whole saved state inside a single CharSequence entry on API level Q; on
 * other levels both public methods return at once. fixOutState must run on the outgoing Bundle,
 * and restoreEncodedState on the incoming Bundle before anything reads it. Parceling a plain
 * CharSequence writes its toString() text, which here is the copied Bundle marshalled to bytes and
 * Base64-encoded.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

/**
 * On Android 10, wraps saved state in a CharSequence that is parceled as a Base64 string.
 */
class BadParcelableFix implements CharSequence {

    private static final String BUNDLE_KEY = "BadParcelableFix";

    /**
     * The full state moved out of outState; when null, toString yields an empty string.
     */
    private Bundle copiedState;

    private BadParcelableFix(Bundle copiedState) {
        this.copiedState = copiedState;
    }

    @Override
    public final int length() {
        return getLength();
    }

    @Override
    public char charAt(int index) {
        return get(index);
    }

    @Override
    public String toString() {
        if (copiedState == null) {
            return "";
        }
        return toBase64EncodedString(copiedState);
    }

    /**
     * 修复 FragmentActivity OutState 的方法
     */
    public static void fixOutState(Bundle outState) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            return;
        }

        // Move the whole state into the wrapper so only the wrapper remains in outState.
        final Bundle copiedState = new Bundle();
        // The copy is taken before clear, or the state would be lost.
        copiedState.putAll(outState);
        outState.clear();
        outState.putCharSequence(BUNDLE_KEY, new BadParcelableFix(copiedState));
    }

    /**
     * 修复引擎 restore 的方法
     */
    public static void restoreEncodedState(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            return;
        }

        // Unwrap the stored state and merge it back into savedInstanceState.
        if (!savedInstanceState.containsKey(BUNDLE_KEY)) {
            return;
        }

        CharSequence stateSequence = savedInstanceState.getCharSequence(BUNDLE_KEY);
        // Within the same process the wrapper object may still be in the Bundle and its Bundle is
        // used directly; after parceling it returns as a String that has to be decoded.
        final Bundle restoredState = stateSequence instanceof BadParcelableFix ?
                ((BadParcelableFix) stateSequence).copiedState :
                BadParcelableFix.fromBase64EncodedString(stateSequence.toString());

        // The wrapper key is removed so that only the original entries remain after the merge.
        savedInstanceState.remove(BUNDLE_KEY);
        savedInstanceState.putAll(restoredState);
    }

    private String toBase64EncodedString(Bundle state) {
        return Base64.encodeToString(toByteArray(state), Base64.DEFAULT);
    }

    private byte[] toByteArray(Bundle in) {
        // writeBundle followed by marshall gives the raw parcel bytes, and recycle returns the
        // Parcel to the pool once the array is held.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(in);
        byte[] outBytes = parcel.marshall();
        parcel.recycle();
        return outBytes;
    }

    // Stub CharSequence member
    public int getLength() {
        return 0;
    }

    // Stub CharSequence member
    public char get(int i) {
        return (char) 0;
    }

    // Stub CharSequence member
    @Override
    public CharSequence subSequence(int a, int b) {
        return "";
    }

    private static Bundle fromBase64EncodedString(String encodedState) {
        byte[] bytes = Base64.decode(encodedState, Base64.DEFAULT);
        return toBundle(bytes);
    }

    private static Bundle toBundle(byte[] in) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // unmarshall leaves the read position at the end, so it is reset to 0 before readBundle;
        // the class loader allows custom Parcelable values in the state to be rebuilt.
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle(BadParcelableFix.class.getClassLoader());
        parcel.recycle();

        return bundle;
    }
}
