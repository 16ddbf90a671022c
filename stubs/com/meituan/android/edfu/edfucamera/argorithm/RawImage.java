package com.meituan.android.edfu.edfucamera.argorithm;

/**
 * Stand-in for the edfu camera SDK's raw frame, which its native recognisers read: the frame's
 * bytes as the camera gave them.
 */
public class RawImage {
    public byte[] m_jDataObj;
}
