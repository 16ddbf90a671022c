/*
 * Mutable holder for the outcome of one image capture: the local file path, success and rotation
 * flags, the imgPitch, imgYam and imgRoll angles, zoom, direction, OCR and quality-inspection
 * results, plus the decoded bitmap and raw bytes. Every field is read and written through a plain
 * getter and setter with no checks, so callers share whatever objects they pass in. The capture
 * handler builds its JSON reply from a bin's path, angles, zoom and direction, and fails when the
 * bitmap is missing. The local-inspection path creates a fresh bin and sets only the quality
 * result.
 */
package com.meituan.poi.camera.anticheat;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.meituan.android.edfu.cardscanner.inspect.multiinspect.MultiInspectResult;

@Keep
public class AntiCheatBin {

    private String imgPath = "";//图片本地路径
    private boolean imgSuccess = false;//是否成功取得
    private boolean imgHasRotate = false;//是否进行了图片方向调整
    private double imgPitch = .0;//抬头
    private double imgYam = .0;//偏航
    private double imgRoll = .0;//自旋
    /**
     * Starts at 1.0 while the angle and direction fields start at 0, so a bin whose zoom was never
     * set still reports a factor of 1.0 in the handler's extraInfo.
     */
    private double imgZoom = 1.0;//变焦
    private double imgDirection = .0;//方向
    /**
     * Starts as a bare Object rather than null, so the getter returns non-null until a caller sets
     * null, and toString prints that object's default text.
     */
    private Object ocrDetectInfo = new Object();//ocr检测信息
    /**
     * Stays -1 until setInspectResultCode is called.
     */
    private int inspectResultCode = -1;//检测结果代码

    /**
     * Null until set; toString then prints "null" for it.
     */
    private MultiInspectResult qualityDetectInfo;//质量检测结果
    /**
     * Neither the bitmap nor rawData appears in toString; the capture handler rejects a bin whose
     * bitmap is null.
     */
    private Bitmap bitmap;
    private byte[] rawData;

    public AntiCheatBin() {
    }

    @Override
    public String toString() {
        return "AntiCheatBin{" +
                "imgPath='" + imgPath + '\'' +
                ", imgSuccess=" + imgSuccess +
                ", imgHasRotate=" + imgHasRotate +
                ", imgPitch=" + imgPitch +
                ", imgYam=" + imgYam +
                ", imgRoll=" + imgRoll +
                ", imgZoom=" + imgZoom +
                ", imgDirection=" + imgDirection +
                ", ocrDetectInfo=" + ocrDetectInfo +
                ", inspectResultCode=" + inspectResultCode +
                ", qualityDetectInfo=" + qualityDetectInfo +
                '}';
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isImgSuccess() {
        return imgSuccess;
    }

    public void setImgSuccess(boolean imgSuccess) {
        this.imgSuccess = imgSuccess;
    }

    public boolean isImgHasRotate() {
        return imgHasRotate;
    }

    public void setImgHasRotate(boolean imgHasRotate) {
        this.imgHasRotate = imgHasRotate;
    }

    public double getImgPitch() {
        return imgPitch;
    }

    public void setImgPitch(double imgPitch) {
        this.imgPitch = imgPitch;
    }

    public double getImgYam() {
        return imgYam;
    }

    public void setImgYam(double imgYam) {
        this.imgYam = imgYam;
    }

    public double getImgRoll() {
        return imgRoll;
    }

    public void setImgRoll(double imgRoll) {
        this.imgRoll = imgRoll;
    }

    public double getImgZoom() {
        return imgZoom;
    }

    public void setImgZoom(double imgZoom) {
        this.imgZoom = imgZoom;
    }

    public double getImgDirection() {
        return imgDirection;
    }

    public void setImgDirection(double imgDirection) {
        this.imgDirection = imgDirection;
    }

    public Object getOcrDetectInfo() {
        return ocrDetectInfo;
    }

    public void setOcrDetectInfo(Object ocrDetectInfo) {
        this.ocrDetectInfo = ocrDetectInfo;
    }

    public int getInspectResultCode() {
        return inspectResultCode;
    }

    public void setInspectResultCode(int inspectResultCode) {
        this.inspectResultCode = inspectResultCode;
    }

    public MultiInspectResult getQualityDetectInfo() {
        return qualityDetectInfo;
    }

    public void setQualityDetectInfo(MultiInspectResult qualityDetectInfo) {
        this.qualityDetectInfo = qualityDetectInfo;
    }
}
