/*
 * Maps each local algorithm to an integer code. The code is used as the key of per-algorithm
 * results, and parse turns a code back into its constant. NONE (-1) stands for any code that parse
 * does not recognize, and MultiInspectResult uses the parsed constant's name to label each part
 * result. The codes of the named algorithms run 0 to 16, one per constant, with no gaps or
 * repeats.
 */
package com.meituan.android.edfu.cardscanner.inspect.multiinspect;

import android.support.annotation.Keep;

/**
 * 本地算法名称枚举
 */
@Keep
public enum LocalAlgorithm {
    NONE(-1),
    /**
     * 证件分类
     */
    CLASSIFY(0),
    /**
     * 模糊检测
     */
    BLUR(1),
    /**
     * 拍摄物是否有备注
     */
    REMARK(2),
    /**
     * 车牌完整度检测
     */
    PLATE_COMPLETE(3),
    /**
     * 车尾完整度检测
     */
    CAR_TAIL_COMPLETE(4),
    /**
     * 距离适合
     */
    DISTANCE_SUITABLE(5),
    /**
     * 水平居中
     */
    HORIZONTAL_CENTER(6),
    /**
     * 竖直居中
     */
    VERTICAL_CENTER(7),
    /**
     * 遮挡检测
     */
    OCCLUSION(8),
    /**
     * 图片质量检测
     */
    IMAGE_QUALITY(9),
    /**
     * 司机位检测
     */
    DRIVER(10),
    /**
     * 摄像头校准
     */
    CAMERA_CALIBRATOR(11),
    /**
     * 副驾位检测
     */
    CO_DRIVER(12),
    /**
     * 后排检测
     */
    BACK_SEAT(13),
    /**
     * 检测人脸
     */
    FACE(14),
    /**
     * 证件检测
     */
    CERT(15),
    /**
     * 车门检测
     */
    CAR_DOOR(16);

    /**
     * parse reads this package-visible field directly instead of calling getValue.
     */
    int value;

    LocalAlgorithm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares against codes 0 through 16 in declaration order and returns the first match. For
     * example, parse(15) returns CERT. Any other value, such as 42 or -7, falls through to NONE.
     */
    public static LocalAlgorithm parse(int value) {
        if (value == CLASSIFY.value) {
            return CLASSIFY;
        } else if (value == BLUR.value) {
            return BLUR;
        } else if (value == REMARK.value) {
            return REMARK;
        } else if (value == PLATE_COMPLETE.value) {
            return PLATE_COMPLETE;
        } else if (value == CAR_TAIL_COMPLETE.value) {
            return CAR_TAIL_COMPLETE;
        } else if (value == DISTANCE_SUITABLE.value) {
            return DISTANCE_SUITABLE;
        } else if (value == HORIZONTAL_CENTER.value) {
            return HORIZONTAL_CENTER;
        } else if (value == VERTICAL_CENTER.value) {
            return VERTICAL_CENTER;
        } else if (value == OCCLUSION.value) {
            return OCCLUSION;
        } else if (value == IMAGE_QUALITY.value) {
            return IMAGE_QUALITY;
        } else if (value == DRIVER.value) {
            return DRIVER;
        } else if (value == CAMERA_CALIBRATOR.value) {
            return CAMERA_CALIBRATOR;
        } else if (value == CO_DRIVER.value) {
            return CO_DRIVER;
        } else if (value == BACK_SEAT.value) {
            return BACK_SEAT;
        } else if (value == FACE.value) {
            return FACE;
        } else if (value == CERT.value) {
            return CERT;
        } else if (value == CAR_DOOR.value) {
            return CAR_DOOR;
        }

        // No branch above compares against NONE, but parse(-1) still ends up here and so returns
        // NONE.
        return NONE;
    }

}
