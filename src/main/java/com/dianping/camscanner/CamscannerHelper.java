/*
 * Finds the four corners of a document in a photo with OpenCV and warps that region into a flat
 * rectangle. findDocumentCorners halves the image until both sides fit MAX_PROCESS_SIZE, converts
 * it to gray, takes Canny edges and keeps the largest contour; a four-vertex polygon whose
 * minimum-area rectangle is large enough is accepted directly. Otherwise Sobel edges, directional
 * morphology and Hough segments give near-horizontal and near-vertical lines. orderRoiCorners
 * picks one clustered intersection of those lines per image quadrant, and findRectByCrossPoints is
 * a further fallback that can return the rectangle's corners or a fixed central box. Found points
 * are multiplied back by the halving factor, then cropPerspectiveScaled and perspectiveWarp order
 * four corners top-left, top-right, bottom-right, bottom-left and warp the image. Several helpers
 * resize, modify or release the Mats and point lists they receive, so callers must not reuse those
 * arguments afterwards.
 */
package com.dianping.camscanner;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class CamscannerHelper {

    /**
     * Longest side, in pixels, allowed during detection. Images are halved until both sides are at
     * most 500, and every corner found stays in that reduced space until it is multiplied by the
     * returned scale.
     */
    public static final int MAX_PROCESS_SIZE = 500;
    //存在的最小contours面积，和整张图像比例
    private static final double MIN_AREA_RATIO = 0.2;

    //点聚类的半径
    public static final int MERGE_DISTANCE=10;
    //在做直线检测的时候，直线角度允许的偏差
    public static final int LINE_VOTE_THRESHOLD =15;
    //直线求交点时，对交点之间的聚类他们的范围值
    public static final int CROSS_MERGE_DISTANCE=10;

    private static final String LOG_TAG = CamscannerHelper.class.getSimpleName();

    /**
     * 两点之间的距离，任一点为null时返回0
     */
    static double distance(Point p1, Point p2) {
        if (p1 == null || p2 == null) {
            return 0;
        }
        // Plain Euclidean distance; for example (0,0) and (3,4) give 5.
        return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * 将图像边长反复减半，直到不超过maxSideLength
     * @param mat 在这个函数中，mat会被复用修改
     * @param maxSideLength 允许的最大边长
     * @return 缩小的倍数
     */
    public static float downscaleToLimit(@NonNull Mat mat, int maxSideLength) {
        // A limit below 1 leaves the Mat untouched and reports scale 1.
        if (maxSideLength < 1) {
            return 1;
        }
        float scale = 1;
        // Example with limit 500: 1200x900 becomes 600x450 (scale 2), which is still too wide,
        // then 300x225 (scale 4). Integer halving drops odd pixels, so mapping back by the scale
        // is approximate by a pixel or so.
        while (mat.cols() > maxSideLength || mat.rows() > maxSideLength) {
            final Size newSize = new Size(mat.cols() / 2, mat.rows() / 2);
            // Resizes in place, so the caller's Mat is replaced by the smaller image and the
            // original resolution is gone.
            Imgproc.resize(mat, mat, newSize);
            scale *= 2;
        }
        return scale;
    }

    /**
     * 求lineHorizontal和lineVertical中两两直线的交点
     */

    public static List<Point> intersectLines(List<Line> lineHorizontal, List<Line> lineVertical, double errorPercentage) {
        List<Point> intersections;
        // A null or empty list on either side yields an empty list rather than null.
        if (lineHorizontal == null || lineHorizontal.isEmpty() || lineVertical == null || lineVertical.isEmpty()) {
            intersections = new ArrayList<>();
        } else {
            intersections = new ArrayList<>();
            for(Line l0:lineHorizontal){
                for(Line l1:lineVertical){
                    // Every horizontal line is paired with every vertical one, giving up to n*m
                    // candidates; pairs for which intersectionPoint returns null under the given
                    // tolerance are skipped.
                    Point inter=l0.intersectionPoint(l1,errorPercentage);
                    if(inter!=null)
                        intersections.add(inter);
                }
            }
        }
        return intersections;
    }

    /**
     * 在进行关键点尤其是文档点的聚类处理的时候，首先要保留所有在corners中出现过的角点
     * @param keypoints 关键点的集合
     * @param corners 每个关键点的最终聚集点，文档四角需要满足始终存在于这个集合中
     * @param mergeDistance 聚类的范围
     * @return 聚类之后的点
     */
    public static List<Point> mergeIntersections(final List<Point> keypoints, List<Point> corners, int mergeDistance){
        //this intersections points should cluter first
        Point tempPoint;
        //首先进行聚类——1、对于corner，只保留keypoints里面出现过的
        //corners中找到要保留的点
        List<Point> mustPoints=new ArrayList<>();
        // Each corner collects every keypoint within 1 px of it on both axes. A keypoint close to
        // two corners is added twice.
        for (Point oldCorner : corners) {
            for (int mIndex = 0; mIndex < keypoints.size(); mIndex++) {
                tempPoint = keypoints.get(mIndex);
                if (Math.abs(tempPoint.x - oldCorner.x) < 1 && Math.abs(tempPoint.y - oldCorner.y) < 1) {
                    mustPoints.add(tempPoint);
                }
            }
        }
        //保留下corner的位置
        keypoints.removeAll(mustPoints);
        //删除要保留的点附近范围内的其他点
        List<Point> outOfRangePoints=new ArrayList<>();
        for (Point p_important : mustPoints) {
            for (Point tempPoint2 : keypoints) {
                // 满足范围条件的点则删除
                if (Math.abs(tempPoint2.x - p_important.x) < (5 * mergeDistance) && Math.abs(tempPoint2.y - p_important.y) < (5 * mergeDistance)) {
                    outOfRangePoints.add(tempPoint2);
                }
            }
        }
        keypoints.removeAll(outOfRangePoints);
        Log.d(LOG_TAG,"交集中的点消除了："+outOfRangePoints.size()+" 个点");

        //2、然后将其他内容聚类，聚类结果包含要保留的点
        Point mpoint2;
        // The result list is the same object as mustPoints, so clustered points are appended after
        // the preserved corners and those corners come first in the output.
        List<Point> aggregatedPointsId = mustPoints;
        for (Point point : keypoints) {
            //汇聚的点只需要在四邻域内
            if (aggregatedPointsId.isEmpty()) {
                aggregatedPointsId.add(point);
                continue;
            }
            boolean newPoint = true;
            // Greedy clustering without averaging: a point is dropped if it lies within
            // mergeDistance on both axes of any kept point. The first point seen wins, so the
            // output depends on input order.
            for (Iterator it = aggregatedPointsId.iterator(); it.hasNext() && newPoint; ) {
                mpoint2 = (Point) it.next();
                if (Math.abs(mpoint2.x - point.x) < mergeDistance && Math.abs(mpoint2.y - point.y) < mergeDistance) {
                    newPoint = false;
                }
            }
            if (newPoint) {
                aggregatedPointsId.add(point);
            }
        }

        // keypoints has already had the preserved and nearby points removed, so this logs the
        // remaining count, not the original one.
        Log.d(LOG_TAG, "交点个数: " + keypoints.size());
        Log.d(LOG_TAG, "融合之后的交点个数: " + aggregatedPointsId.size());
        return aggregatedPointsId;
    }

    /**
     * 根据传入的ROI矩形框、整个图像的高度和宽度，对该区域四个角上存在的聚类中心进行过滤补充，来构建严格意义上的矩形
     * @return 按左上、右上、右下、左下排列的四个点，找不到时为空
     */
    public static List<Point> orderRoiCorners(List<Point> intersections, RotatedRect roi, int mSourceWidth, int mSourceHeight) {
        final List<Point> leftTopPoints = new ArrayList<>();
        final List<Point> leftBottomPoints = new ArrayList<>();
        final List<Point> rightBottomPoints = new ArrayList<>();
        final List<Point> rightTopPoints = new ArrayList<>();

        //find corner points
        for (Point point : intersections) {
            // Quadrants split at the image centre with integer division. With width 500, x below
            // 250 is left, and a point exactly on the centre lines goes to the right or bottom
            // group.
            if (point.x < mSourceWidth / 2) {
                if (point.y < mSourceHeight / 2) {
                    leftTopPoints.add(point);
                } else {
                    leftBottomPoints.add(point);
                }
            } else {
                if (point.y < mSourceHeight / 2) {
                    rightTopPoints.add(point);
                } else {
                    rightBottomPoints.add(point);
                }
            }
        }
        //如果仍然存在关键点在整个文档四个缺失角的附近没有找到，通过检查roi来选取点
        if(roi != null) {
            // ROI corners are consulted only when at least one quadrant got no intersection, and
            // they fill empty quadrants only.
            if (leftTopPoints.size() == 0 || leftBottomPoints.size() == 0 || rightBottomPoints.size() == 0 || rightTopPoints.size() == 0) {
                Point[] roiCorners = new Point[4];
                // The first ROI corner landing in an empty quadrant fills it. A strongly rotated
                // rectangle can put two corners in one quadrant, leaving another quadrant empty.
                roi.points(roiCorners);
                //ROI的四个点按所在象限补到缺失的点位
                for (Point point : roiCorners) {
                    if (point.x < mSourceWidth / 2) {
                        if (point.y < mSourceHeight / 2) {
                            if (leftTopPoints.isEmpty()) {
                                leftTopPoints.add(point);
                            }
                        } else {
                            if (leftBottomPoints.isEmpty()) {
                                leftBottomPoints.add(point);
                            }
                        }
                    } else {
                        if (point.y < mSourceHeight / 2) {
                            if (rightTopPoints.isEmpty()) {
                                rightTopPoints.add(point);
                            }
                        } else {
                            if (rightBottomPoints.isEmpty()) {
                                rightBottomPoints.add(point);
                            }
                        }
                    }
                }
                NovaCodeLog.logInfo(CamscannerHelper.class,"add roi points to target");
            }
        }
        //按到对应图像角的距离进行排序
        List<Point> result = new ArrayList<>(4);
        // Any quadrant still empty means no rectangle can be formed, and the caller receives an
        // empty list.
        if (rightTopPoints.size() < 1 || rightBottomPoints.size() < 1 || leftBottomPoints.size() < 1 || leftTopPoints.size() < 1) {
            return result;
        }

        // Sorts ascending by squared distance to the image origin (0,0). The difference is
        // truncated to int, so candidates less than one squared pixel apart compare as equal.
        // Index 0 is the candidate closest to the top-left image corner.
        Collections.sort(leftTopPoints, new Comparator<Point>() {
            public int comparePoints(Point lhs, Point rhs) {
                return -(int) (rhs.x * rhs.x + rhs.y * rhs.y - (lhs.x * lhs.x + lhs.y * lhs.y));
            }

            @Override
            public int compare(Point o1, Point o2) {
                return comparePoints(o1, o2);
            }
        });

        // Same ordering, measured from the bottom-left image corner (0, height).
        Collections.sort(leftBottomPoints, new Comparator<Point>() {
            public int comparePoints(Point lhs, Point rhs) {
                return -(int) (rhs.x * rhs.x + (rhs.y - mSourceHeight) * (rhs.y - mSourceHeight)
                        - (lhs.x * lhs.x + (lhs.y - mSourceHeight) * (lhs.y - mSourceHeight)));
            }

            @Override
            public int compare(Point o1, Point o2) {
                return comparePoints(o1, o2);
            }
        });

        // Same ordering, measured from the bottom-right image corner (width, height).
        Collections.sort(rightBottomPoints, new Comparator<Point>() {
            public int comparePoints(Point lhs, Point rhs) {
                return -(int) ((rhs.x - mSourceWidth) * (rhs.x - mSourceWidth) + (rhs.y - mSourceHeight) * (rhs.y - mSourceHeight)
                        - ((lhs.x - mSourceWidth) * (lhs.x - mSourceWidth) + (lhs.y - mSourceHeight) * (lhs.y - mSourceHeight)));
            }

            @Override
            public int compare(Point o1, Point o2) {
                return comparePoints(o1, o2);
            }
        });

        // Same ordering, measured from the top-right image corner (width, 0).
        Collections.sort(rightTopPoints, new Comparator<Point>() {
            public int comparePoints(Point lhs, Point rhs) {
                return -(int) ((rhs.x - mSourceWidth) * (rhs.x - mSourceWidth) + rhs.y * rhs.y
                        - ((lhs.x - mSourceWidth) * (lhs.x - mSourceWidth) + lhs.y * lhs.y));
            }

            @Override
            public int compare(Point o1, Point o2) {
                return comparePoints(o1, o2);

            }
        });
        // Output order is top-left, top-right, bottom-right, bottom-left, the order
        // cropPerspectiveScaled and perspectiveWarp also use.
        result.add(leftTopPoints.get(0));
        result.add(rightTopPoints.get(0));
        result.add(rightBottomPoints.get(0));
        result.add(leftBottomPoints.get(0));
        // Corners borrowed from the ROI can lie outside the image, so every result is clamped into
        // [0,width] x [0,height].
        clampPoints(result, mSourceWidth, mSourceHeight);
        return result;
    }

    /**
     * 图像必须完全从镜头中呈现（不能有遮挡的情况
     *
     * @param matImage 在这个过程中，图像的分辨率会被改变，图像会被释放
     * @return 其中存放着的是矩形点
     */
    static List<Point> findDocumentCorners(Mat matImage) {
        long startTime = System.currentTimeMillis();
        //原图可能会很大，需把降低图片的分辨率，以减少后续需要计算的点数量
        float scale = downscaleToLimit(matImage, MAX_PROCESS_SIZE);
        long startgary = System.currentTimeMillis();
        Log.d(LOG_TAG, "scale spend" + (startgary - startTime) + "ms");
        //Gray image the first step in edge detection
        Mat grayImage = new Mat();
        // The gray image is kept for the whole method, because the Sobel passes and the final
        // fallback each start from it.
        toGray(matImage, grayImage);
        //convert to BW image

        Mat mThresholdOut = grayImage.clone();
        // Works on a clone so grayImage stays intact. The edge map then overwrites the clone.
        binarizeAndEdge(mThresholdOut, mThresholdOut);
        //getMat contours
        List<MatOfPoint> matLargestContours = findContoursFiltered(mThresholdOut, mThresholdOut, true);
        List<Point> resultPoints;
        // With onlyOutputLargest the list always has one element, which is null when no contour
        // exists, so the element itself must be checked.
        if (matLargestContours != null && matLargestContours.size() != 0 && matLargestContours.get(0) != null) {
            //get minimal angle of contour
            RotatedRect roi = minAreaRect(matLargestContours.get(0));
            // A small rectangle is treated as noise. Setting roi to null also stops
            // findLinesInRect from filtering line midpoints by it.
            if (roi!=null&&roi.size.area() < matImage.size().area() * MIN_AREA_RATIO) {
                roi = null;
            }
            //get polygon points of contour
            resultPoints = approximatePolygon(new MatOfPoint2f(matLargestContours.get(0).toArray()), 4);
            // Only an exact quadrilateral backed by a large enough rectangle is accepted without
            // line detection.
            if (resultPoints.size() == 4 && roi != null) {
                // found a rect contour TODO 如何判断它到底是个矩形框呢，万一不规则呢
                //make points inside the mat size range
                clampPoints(resultPoints, matImage.width(),matImage.height());
                // we need to transform point coordinations because of downscaling
                for (Point pt : resultPoints) {
                    // Maps corners from the reduced image back to the input resolution; e.g. a
                    // corner at (120,80) with scale 4 becomes (480,320).
                    pt.x *= scale;
                    pt.y *= scale;
                }
                // The caller's Mat is released here, as the method comment warns.
                matImage.release();//released memory
                grayImage.release();
                mThresholdOut.release();
                NovaCodeLog.logInfo(CamscannerHelper.class,"scan success by finding target point directly");

            } else {
                // we need to check if we can find 4 strong horizontal lines and 4 strong vertical ones
                // to find the document corners. If their intersections are inside
                // the roi...we found our document with good accuracy
                //release memory
                mThresholdOut.release();
                //get mat for sobel edge detection
                Mat edgesYMat = grayImage.clone();
                // Type Y takes the second derivative along x, which responds to vertical edges,
                // matching the vertical expected angle used for Y lines.
                sobelEdges(edgesYMat, edgesYMat, Line.Type.Y,2);
                binarize(edgesYMat, edgesYMat);
                //这个地方扩增并细化keypoints
                applyDirectionalFilter(edgesYMat, edgesYMat, 3, -1, 2,Line.Type.Y);
                //Here Speed of Hough progress depends on how many edges you send in
                List<Line> linesY = findLinesInRect(edgesYMat, Line.Type.Y, LINE_VOTE_THRESHOLD, roi);
                //remove duplicate Y Lines
                linesY = removeDuplicateLines(linesY);
                //release memory
                edgesYMat.release();
                Mat edgesXMat = grayImage.clone();
                sobelEdges(edgesXMat, edgesXMat, Line.Type.X,2);
                binarize(edgesXMat, edgesXMat);
                applyDirectionalFilter(edgesXMat, edgesXMat, 3, -1, 2,Line.Type.X);
                // Horizontal lines come from the y-derivative and the horizontal morphology
                // branch, mirroring the vertical pass above.
                List<Line> linesX = findLinesInRect(edgesXMat, Line.Type.X, LINE_VOTE_THRESHOLD, roi);
                linesX = removeDuplicateLines(linesX);
                // Tolerance 0.2 here, looser than the 0.1 used in findRectByCrossPoints.
                List<Point> intersections = intersectLines(linesX, linesY, 0.2);
                //merge very close intersections and remove duplicates
                intersections = mergeIntersections(intersections,resultPoints,MERGE_DISTANCE);
                resultPoints = orderRoiCorners(intersections, roi,matImage.width(),matImage.height());
                // Passes grayImage, which findRectByCrossPoints modifies in place with toSharp
                // false. It returns points in the reduced image, so they are clamped and scaled
                // below like the line result.
                if (resultPoints.size() != 4) {
                    // probably we could't find more than 4 strong lines
                    resultPoints = findRectByCrossPoints(grayImage,false);
                } else {
                    NovaCodeLog.logInfo(CamscannerHelper.class,"scan success by finding lines cross point");
                }
                //make points inside the mat size range
                clampPoints(resultPoints, matImage.width(),matImage.height());
                // we need to transform point coordinations because of downscaling
                scalePoints(resultPoints, scale);
                //release memory
                edgesXMat.release();
                grayImage.release();
                matImage.release();//released memory
            }
        } else {
            // No contour at all gives an empty list, which detectCornersFromFile passes on
            // unchanged.
            NovaCodeLog.logInfo(CamscannerHelper.class,"scan failed cause of can't find any contours");
            mThresholdOut.release();
            grayImage.release();
            resultPoints = new ArrayList<>();
        }

        return resultPoints;
    }

    /**
     * 根据传入的图像，找到其内部的所有直线，不使用ROI过滤
     *
     * @param lineMat 输入图像
     * @param lineType 需要检测的直线类型
     * @param elaboratedAngle 直线角度允许的偏差
     * @return 返回直线的list
     */
    static List<Line> findLines(Mat lineMat, Line.Type lineType, double elaboratedAngle) {
       // Without a roi the expected angles stay 0 for X and 90 for Y.
       return findLinesInRect(lineMat,lineType,elaboratedAngle,null);
    }


    /**
     * 找出图像内所有的直线：如果roi不为空的话则判断这些直线的中点是否在roi的外接矩形内部
     * @param lineMat 输入图像
     * @param lineType 需要检测的直线类型
     * @param elaboratedAngle 直线角度允许的偏差
     * @param check_rect 用来过滤直线的roi，可以为null
     * @return 返回直线的list
     */
    public static List<Line> findLinesInRect(Mat lineMat, Line.Type lineType, double elaboratedAngle,RotatedRect check_rect) {
        final int mSourceWidth=lineMat.width();
        final int mSourceHeight=lineMat.height();
        // Defaults used when there is no roi: X lines are expected horizontal, Y lines vertical.
        float xDegree=0,yDegree=90;//typeY比得到竖直线，typeX比得到水平线
        // Expected angles follow the roi tilt. For a roi angle of -10, xDegree becomes 10 and
        // yDegree 100, which is folded to 80 because getAngle reports every line in 0..90.
        if(check_rect!=null) {//根据roi的角度修正直线方向的偏移
            xDegree = -(float) check_rect.angle;
            yDegree = 90 - (float) check_rect.angle;
            xDegree = Math.min(Math.abs(xDegree) % 180, 180 - Math.abs(xDegree) % 180);
            yDegree = Math.min(Math.abs(yDegree) % 180, 180 - Math.abs(yDegree) % 180);
        }
        long startGetLines = System.currentTimeMillis();
        List<Line> lines = new ArrayList<>();
        Mat toLineKeyPointsYMat = new Mat();
        int lineMaxLength;
        int lineMaxLG;
        int lineM;
        // Parameters scale with the side the line runs along. For Y and height 400, minLineLength
        // is 120, maxLineGap is 24 and the vote threshold is 84. X uses the width instead, and
        // other types use the shorter side.
        switch (lineType) {
            case Y:
                lineMaxLength=(int)(0.3f*mSourceHeight);
                lineMaxLG=(int)(lineMaxLength*0.2);
                lineM=(int)(lineMaxLength*0.7);
                break;
            case X:
                lineMaxLength=(int)(0.3f*mSourceWidth);
                lineMaxLG=(int)(lineMaxLength*0.2);
                lineM=(int)(lineMaxLength*0.7);
                break;
            default:
                lineMaxLength=(int)(0.3f*Math.min(mSourceWidth,mSourceHeight));
                lineMaxLG=(int)(lineMaxLength*0.2);
                lineM=(int)(lineMaxLength*0.7);
                break;
        }

        // HoughLinesP arguments in order: rho 1 px, theta 1 degree, vote threshold lineM, minimum
        // length lineMaxLength, maximum gap lineMaxLG.
        Imgproc.HoughLinesP(lineMat, toLineKeyPointsYMat, 1, Math.PI / 180, lineM, lineMaxLength, lineMaxLG);
        // The bound multiplies rows by channels, so it runs past the last row of segments. The
        // loop ends at the first row that get returns as null.
        for (int idx = 0; idx < toLineKeyPointsYMat.total() * toLineKeyPointsYMat.channels(); idx++) {
            double[] vec = toLineKeyPointsYMat.get(idx, 0);
            if (vec == null) {
                break;
            }
            Line crLine = new Line(vec[0], vec[1], vec[2], vec[3], lineType);
            crLine.setImageSize(new Size(mSourceWidth, mSourceHeight));
            // The midpoint test uses the axis-aligned bounding box of the rotated rectangle, not
            // the rectangle itself, so a tilted roi admits midpoints near its corners.
            if(check_rect==null||check_rect.boundingRect().contains(crLine.getMidpoint())) {
                // Type NONE keeps every segment without checking its angle.
                if (lineType == Line.Type.NONE) {
                    Log.d(LOG_TAG, crLine.toString());
                    lines.add(crLine);
                } else if (
                        (lineType == Line.Type.XY && (Math.abs((crLine.getAngle() - yDegree) % 180) < elaboratedAngle || Math.abs((crLine.getAngle() - xDegree) % 180) < elaboratedAngle))
                                || (lineType == Line.Type.Y && (Math.abs((crLine.getAngle() - yDegree) % 180) < elaboratedAngle))
                                || (lineType == Line.Type.X && (Math.abs((crLine.getAngle() - xDegree) % 180) < elaboratedAngle))) {
                    // Angle test example: expected 90 and a line at 86 give |86-90| = 4, which is
                    // under 15, so the line is kept. A line at 70 gives 20 and is rejected and
                    // logged.
                    Log.d(LOG_TAG, crLine.toString());
                    lines.add(crLine);
                } else {
                    Log.e(LOG_TAG, "line type is: " + lineType + "line degree is:" + crLine.getAngle()+" xDegree is:"+xDegree+" yDegree is:"+yDegree);
                }
            }
        }
        // The raw Hough output is released; the Line objects hold their own coordinates.
        toLineKeyPointsYMat.release();
        Log.d(LOG_TAG, "findLines spend :" + (System.currentTimeMillis() - startGetLines) + "ms");
        Log.d(LOG_TAG, "find " + lines.size() + " lines");
        return lines;
    }

    /**
     *
     * @param toxyMat 该方法输入的是经过灰度处理的单通道图像
     * @param hierarchyMat 轮廓的层级信息
     * @param onlyOutputLargest 为true时只保留最大的轮廓，其余的轮廓会被释放
     * @return 找到的轮廓
     */
    public static List<MatOfPoint> findContoursFiltered(Mat toxyMat, Mat hierarchyMat, boolean onlyOutputLargest) {
        //Finding the contours
        List<MatOfPoint> contours = findContours(toxyMat, hierarchyMat);
        //得到最大的轮廓点集
        if(onlyOutputLargest){
            // Comparison is by reference, so exactly the chosen object survives. largest is null
            // when there are no contours, and the list then holds a single null.
            MatOfPoint largest=findLargestContour(contours);
            //删除其他所有的contours
            for(MatOfPoint tempm:contours){
                if(tempm!=largest){
                    // Released because the caller only receives the largest contour.
                    tempm.release();
                }
            }
            contours.clear();
            contours.add(largest);
        }
        return contours;
    }

    /**
     * 通过轮廓和直线交点找到文档的四个角点，toxyMat会被释放
     * @param toxyMat 输入图像
     * @param toSharp 为true时先缩小、模糊并转为灰度图
     * @return 四个角点
     */
    public static List<Point> findRectByCrossPoints(Mat toxyMat,boolean toSharp){
        List<Point> points;
        float scale2=1;
        // With toSharp the work is done on a downscaled, blurred gray copy, and scale2 maps points
        // back. Without it, scale2 stays 1 and the caller's Mat is modified in place.
        if(toSharp) {
            Mat sharpMat = toxyMat.clone();
            scale2 = downscaleToLimit(sharpMat, MAX_PROCESS_SIZE);
            //Remove border and noise
            Imgproc.GaussianBlur(sharpMat,sharpMat, new Size(3, 3), 2, 2);
            //convert image to grayscale
            toGray(sharpMat, sharpMat);
            // release memory
            toxyMat.release();
            // The caller's Mat was released just above, so the rest of the method works only on
            // the copy.
            toxyMat = sharpMat;
        }
        Mat kernel=Imgproc.getStructuringElement(0,new Size(3,3));
        // Two in-place morphological passes with a 3x3 structuring element run before binarizing.
        Imgproc.morphologyEx(toxyMat, toxyMat, 4, kernel);

        Imgproc.morphologyEx(toxyMat, toxyMat, 2, kernel);
        kernel.release();

        //Convert the image to binary
        binarize(toxyMat, toxyMat);

        //只保留最大的轮廓
        Mat hierarchyMat = new Mat();
        // Only the largest contour is needed, so the hierarchy is released at once.
        List<MatOfPoint> largestContours = findContoursFiltered(toxyMat, hierarchyMat,true);
        hierarchyMat.release();

        if (largestContours != null && largestContours.size() != 0 && largestContours.get(0) != null) {
            RotatedRect roi=null;
            points = new ArrayList<>();
            if (largestContours.size() != 0) {
                roi = minAreaRect(largestContours.get(0));
                //get polygon points of contour
                MatOfPoint2f largestMap = new MatOfPoint2f(largestContours.get(0).toArray());
                // Tolerance 10 is coarser than the 4 used in findDocumentCorners, so a noisy
                // outline more easily collapses to four vertices.
                points = approximatePolygon(largestMap, 10);
                largestMap.release();
                // Unlike the first attempt, a quadrilateral is accepted here whatever the
                // rectangle's size.
                if (points.size() == 4) {
                    // making points inside the mat size range
                    clampPoints(points, toxyMat.width(),toxyMat.height());

                    scalePoints(points, scale2);
                    //released memory
                    toxyMat.release();
                    NovaCodeLog.logInfo(CamscannerHelper.class, "findRectByCrossPoints->success by finding target point directly");
                    return points;
                } else {
                    // The area check runs only after the direct path fails. A small rectangle is
                    // dropped so it neither filters lines nor supplies corners.
                    if(roi!=null&&roi.size.area() < toxyMat.size().area() * MIN_AREA_RATIO)
                        roi=null;
                }
            }
            //find lines
            List<Line> linesV=findLinesInRect(toxyMat, Line.Type.X, LINE_VOTE_THRESHOLD,roi);
            List<Line> linesH=findLinesInRect(toxyMat, Line.Type.Y, LINE_VOTE_THRESHOLD,roi);

            // Tolerance 0.1 is stricter than the 0.2 used in the first line pass.
            List<Point> interPoints = intersectLines(linesV, linesH, 0.1);
            //merge very close intersections
            interPoints=mergeIntersections(interPoints,points,MERGE_DISTANCE);

            //在找到两条直线交点的情况下求出轮廓点
            points = orderRoiCorners(interPoints,roi,toxyMat.width(),toxyMat.height());
            if (points.size() != 4) {
                //如果在求交点的条件下仍然找不出正好4个点，则直接返回四个角点
                // probably we could't find more than 4 strong lines or duplicate ones
                // 点很乱，直接返回ROI的四个角
                points.clear();
                if(roi!=null) {
                    // The rectangle corners are used in the order RotatedRect.points returns them,
                    // after clamping, without sorting into top-left first.
                    Point leftTopPoints[] = new Point[4];
                    roi.points(leftTopPoints);
                    clampPointArray(leftTopPoints, toxyMat.width(), toxyMat.height());
                    points.addAll(Arrays.asList(leftTopPoints));
                    NovaCodeLog.logInfo(CamscannerHelper.class, "findRectByCrossPoints->scan success by finding roi corner points");
                } else{//直接返回非ROI的四个角
                    // Last resort: the middle third of the image. For 500x400 it gives (166,133),
                    // (166,266), (333,266), (333,133), i.e. top-left, bottom-left, bottom-right,
                    // top-right.
                    points.add(new Point(toxyMat.width()/3,toxyMat.height()/3));
                    points.add(new Point(toxyMat.width()/3,toxyMat.height()*2/3));
                    points.add(new Point(toxyMat.width()*2/3,toxyMat.height()*2/3));
                    points.add(new Point(toxyMat.width()*2/3,toxyMat.height()/3));
                    NovaCodeLog.logInfo(CamscannerHelper.class, "findRectByCrossPoints->scan success by finding default points");
                }
            }else{
                NovaCodeLog.logInfo(CamscannerHelper.class, "scan success by finding lines cross point");
            }
            // Maps the points back when toSharp shrank the copy; with scale 1 this is a no-op.
            scalePoints(points, scale2);
            toxyMat.release();
        } else {
            NovaCodeLog.logInfo(CamscannerHelper.class, "scan failed cause of can't find any contours");
            points = new ArrayList<>();
        }
        return points;
    }

    /**
     * matrix to list of points
     *
     * @param resultPoints Mat of contour points，会被释放
     * @param apertureSize 多边形逼近的精度
     * @return 逼近后的多边形顶点
     */
    public static List<Point> approximatePolygon(MatOfPoint2f resultPoints, int apertureSize) {
        // Vertices closer than apertureSize pixels to the simplified outline are dropped; the
        // closed flag joins the last vertex to the first.
        MatOfPoint2f approx = new MatOfPoint2f();
        Imgproc.approxPolyDP(resultPoints, approx, apertureSize, true);
        //preservePoints
        List<Point> polyPoints = new ArrayList<>();
        // Each row of approx is one vertex stored as two doubles.
        for (int i = 0; i < approx.total(); i++) {
            double[] vec = approx.get(i, 0);
            Point point = new Point(vec[0], vec[1]);
            polyPoints.add(point);
        }
        //release memory
        resultPoints.release();
        approx.release();
        return polyPoints;
    }

    /**
     * Reads the file with readImage and converts its colour channels in place with conversion code
     * 4, logging the time taken.
     */
    static Mat readImageAndConvert(String filePath){
        Mat matImage = readImage(filePath);
        //change color
        long startConverRGB = System.currentTimeMillis();
        Imgproc.cvtColor(matImage, matImage, 4);
        long spendtime = System.currentTimeMillis()-startConverRGB;
        Log.d(LOG_TAG, "change color spend:" + (spendtime) + "ms");
        return matImage;
    }

    /**
     * Rotates by angle degrees about center through an affine matrix. The output has the input's
     * size, so corners may be cut off, and the input Mat is not released.
     */
    static Mat rotateMat(Mat originalMat,double angle,Point center,boolean keepImage){
        double scale=1;
        // With keepImage the image is also scaled by width/height; an 800x600 input gets 1.333.
        if(keepImage)
            scale=1.0f * originalMat.width()/  originalMat.height();
        //计算二维的旋转仿射变换矩阵
        Mat rotateMat=Imgproc.getRotationMatrix2D(center,angle,scale);
        Mat rotateImage=new Mat();
        //变换图像
        Imgproc.warpAffine(originalMat,rotateImage,rotateMat,originalMat.size());
        rotateMat.release();
        return rotateImage;
    }

    /**
     * matImage会被释放
     * @param matImage 源图像
     * @param cornerPoints 四个角点，会被按比例放缩
     * @param scaleX x方向的放缩比例
     * @param scaleY  参数传入一般为 1/scale
     * @return 透视变换后的图像，角点不合法时为null
     */
    public static Mat cropPerspectiveScaled(Mat matImage, List<Point> cornerPoints, float scaleX, float scaleY) {
        // Anything but four corners returns null without touching or releasing matImage.
        if (cornerPoints.size() != 4) {
            return null;
        }
        //放缩关键点
        for (Point cornerPoint : cornerPoints) {
            // Scales the caller's points in place, typically from the reduced detection image to
            // the full-size image.
            cornerPoint.x = cornerPoint.x * scaleX;
            cornerPoint.y = cornerPoint.y * scaleY;
        }
        // The sort removes the two lower points from cornerPoints, leaving only the upper two in
        // the caller's list.
        List<Point> src = sortQuadrilateralCorners(cornerPoints);
        if (src == null || src.size() != 4) {
            return null;
        }

        // Order from the sort: top-left, top-right, bottom-right, bottom-left.
        Point leftUp = src.get(0);
        Point rightUp = src.get(1);
        Point rightDown = src.get(2);
        Point leftDown = src.get(3);
        //outputSize
        int width = (int) ((Math.sqrt((leftUp.x - rightUp.x) * (leftUp.x - rightUp.x) + (leftUp.y - rightUp.y) * (leftUp.y - rightUp.y))
                + Math.sqrt((leftDown.x - rightDown.x) * (leftDown.x - rightDown.x) + (leftDown.y - rightDown.y) * (leftDown.y - rightDown.y)))
                / 2);

        // Output size averages opposite edges. For TL(0,0), TR(100,0), BR(110,200), BL(-10,200)
        // the top is 100 and the bottom 120, so width is 110; both sides are about 200.25, so
        // height is 200.
        int height = (int) ((Math.sqrt((leftUp.x - leftDown.x) * (leftUp.x - leftDown.x) + (leftUp.y - leftDown.y) * (leftUp.y - leftDown.y))
                + Math.sqrt((rightUp.x - rightDown.x) * (rightUp.x - rightDown.x) + (rightUp.y - rightDown.y) * (rightUp.y - rightDown.y)))
                / 2);

        // perspectiveWarp releases matImage unless its own sort fails. The early null return above
        // leaves matImage unreleased.
        Mat cropped = perspectiveWarp(matImage, src, width, height);
        return cropped;
    }

    /**
     * 将传入的四点区域透视变换到dstWidth x dstHeight的图像，matImage会被释放
     * @param matImage 源图像
     * @param roiPoints  传入的矩形框四点
     * @param dstWidth 输出宽度
     * @param dstHeight 输出高度
     * @return 变换后的图像，角点不合法时为null
     */
    public static Mat perspectiveWarp(Mat matImage, List<Point> roiPoints, int dstWidth, int dstHeight) {
        // Size is checked before the null Mat, so four points are required even for a null image.
        if (roiPoints.size() != 4) {
            throw new IllegalArgumentException("roiPoints size must be 4");
        }
        if (matImage == null) {
            throw new NullPointerException("perspective with null mat");
        }
        // The points are ordered again and two are removed from roiPoints, so the list passed in
        // is shortened.
        List<Point> orderedPoints = sortQuadrilateralCorners(roiPoints);
        if (orderedPoints == null || orderedPoints.size() != 4) {
            return null;
        }
        //make source Points Mat
        Mat markMat = Converters.vector_Point_to_Mat(orderedPoints, 5);
        List<Point> targetPoints = new ArrayList<>();
        targetPoints.add(new Point(0, 0));
        targetPoints.add(new Point(dstWidth, 0));
        targetPoints.add(new Point(dstWidth, dstHeight));
        targetPoints.add(new Point(0, dstHeight));
        Mat targetPointsMat = Converters.vector_Point_to_Mat(targetPoints, 5);
        //	src 输入点矩阵 dst 输出点矩阵。
        Mat perspectiveMat = Imgproc.getPerspectiveTransform(markMat, targetPointsMat);
        Mat dst = new Mat();
        // The output is exactly dstWidth x dstHeight, so a mismatched aspect ratio stretches the
        // document.
        Imgproc.warpPerspective(matImage, dst, perspectiveMat, new Size(dstWidth, dstHeight));
        //release memory
        markMat.release();
        targetPointsMat.release();
        perspectiveMat.release();
        // The source image is released; only dst is returned to the caller.
        matImage.release();
        return dst;
    }

    /**
     * 生成一张w x h的掩码图，旋转矩形内部填充为白色
     *
     * @param roi 旋转的矩形
     * @param w   宽度
     * @param h   高度
     * @return 掩码图
     */
    public static Mat drawRotatedRectMask(RotatedRect roi, int w, int h) {
        // Single-channel black image; Size takes width then height.
        Mat outMat = Mat.zeros(new Size(w, h), CvType.CV_8UC1);
        Point[] corners = new Point[4];
        roi.points(corners);
        // The outline is drawn first and the polygon fill then covers the interior, so the border
        // pixels are included in the mask.
        drawRotatedRect(outMat, roi, new Scalar(255, 255, 255), 1);
        List<MatOfPoint> matOfPointsList = new ArrayList<>();
        matOfPointsList.add(new MatOfPoint(corners));
        //填充matOfPointsList围成的区域
        Imgproc.fillPoly(outMat, matOfPointsList, new Scalar(255, 255, 255));
        return outMat;
    }

    /**
     * Returns null for a null or empty list; findContoursFiltered relies on this to put null into
     * its result.
     */
    static MatOfPoint findLargestContour(List<MatOfPoint> contours) {
        if (contours == null || contours.size() == 0) {
            return null;
        }
        MatOfPoint largestContour = contours.get(0);
        double largestContourArea = Imgproc.contourArea(largestContour);
        // Strict comparison keeps the earliest contour among equal areas; element 0 is compared
        // with itself harmlessly.
        for (MatOfPoint contour : contours) {
            double contourArea = Imgproc.contourArea(contour);
            // replace if contour area is bigger
            if (contourArea > largestContourArea) {
                largestContourArea = contourArea;
                largestContour = contour;
            }
        }
        return largestContour;
    }

    /**
     * 最小包围矩阵
     * @param largestContour 轮廓，为null时返回null
     * @return 包围轮廓的旋转矩形
     */
    public static RotatedRect minAreaRect(MatOfPoint largestContour) {
        if (largestContour == null) {
            return null;
        }
        // Imgproc.minAreaRect takes float points, so the contour is copied and the copy released
        // after use.
        MatOfPoint2f largestMap = new MatOfPoint2f(largestContour.toArray());
        RotatedRect mContourBoundBox = Imgproc.minAreaRect(largestMap);
        largestMap.release();
        return mContourBoundBox;
    }

    public static void scalePoints(List<Point> points, float scale) {
        // Null, empty or scale exactly 1 returns at once; otherwise the points are changed in
        // place.
        if (points == null || points.size() == 0 || scale == 1) {
            return;
        }
        for (Point point : points) {
            point.x *= scale;
            point.y *= scale;
        }
    }

    private static void clampPoints(List<Point> points, int maxWidth, int maxHeight) {
        for (Point point : points) {
            // The upper bound is inclusive, so a coordinate may equal the width itself. For width
            // 500, -3 becomes 0 and 520 becomes 500.
            point.x = (point.x < 0) ? 0 : ((point.x > maxWidth) ? maxWidth : point.x);
            point.y = (point.y < 0) ? 0 : ((point.y > maxHeight) ? maxHeight : point.y);
        }
    }

    /**
     * 在edges上画出轮廓及其最小包围矩形，面积过小的轮廓会被跳过
     *
     * @param edges         绘制的目标图像
     * @param contours      已经找到了的边界
     * @param contours_areas 轮廓的层级信息
     * @param showLargest   如果true的话，则只输出最大的轮廓
     */
    public static void drawContours(Mat edges, List<MatOfPoint> contours, Mat contours_areas, boolean showLargest) {
        if (showLargest) {
            MatOfPoint largest = findLargestContour(contours);
            // The caller's list is cut down to the largest contour; the others are not released
            // here.
            contours.clear();
            if (largest != null) {
                contours.add(largest);
            }
        }
        for (int i = 0; i < contours.size(); i++) {
            double contourArea = Imgproc.contourArea(contours.get(i));
            // Contours under 100 square pixels are skipped so specks are not drawn.
            if (contourArea < 100) {
                continue;
            }
            //旋转矩形框
            RotatedRect minRect = Imgproc.minAreaRect(new MatOfPoint2f(contours.get(i).toArray()));

            Point pointes[] = new Point[4];
            minRect.points(pointes);

            Scalar color = new Scalar(0, 255, 0);

            // The rectangle is drawn with the four corner points in order, the last edge closing
            // the loop.
            Imgproc.line(edges, pointes[0], pointes[1], color, 3);
            Imgproc.line(edges, pointes[1], pointes[2], color, 3);
            Imgproc.line(edges, pointes[2], pointes[3], color, 3);
            Imgproc.line(edges, pointes[3], pointes[0], color, 3);

            color = new Scalar(255);
            // contours_areas is passed as the hierarchy with maxLevel 0, so only contour i itself
            // is drawn.
            Imgproc.drawContours(edges, contours, i, color, 1, 8, contours_areas, 0, new Point());
        }
    }

    /**
     * 检测图像内部的边界
     *
     * @param inputMat 输入图像
     * @param outMat 输出的边界图像
     */
    static void binarizeAndEdge(Mat inputMat, Mat outMat) {
        //得到整个mat的二值化阈值
        Mat meansMat = inputMat.clone();
        // The threshold runs on a clone that is released at once, so inputMat reaches the edge
        // step unchanged. That step uses fixed thresholds of 10 and 20, and inputMat and outMat
        // may be the same Mat, as findDocumentCorners passes.
        double sumAvg = Imgproc.threshold(meansMat, meansMat, 0, 255, 8);
        meansMat.release();
        double scaleavg = sumAvg * 0.5;
        //检测图像内部的边界
        Imgproc.Canny(inputMat, outMat, 10, 20);
    }


    /**
     * 这个filter要求输入图像已经经过binary化处理
     * @param xyMat 输入图像
     * @param outMat 输出图像
     * @param conWidth 内核的长度
     * @param offset 内核偏移量
     * @param erodeTimes 迭代次数
     * @param lineType 需要保留的直线方向
     */
    public static void applyDirectionalFilter(Mat xyMat, Mat outMat, int conWidth,int offset, int erodeTimes,Line.Type lineType) {
        //构造水平和竖直方向的内核
        Mat horizontalConv = Imgproc.getStructuringElement(0, new Size(conWidth, 1));
        // The anchor is the negated offset; offset -1 gives anchor 1, the centre of a 3-wide
        // kernel.
        Point anchorH = new Point(-offset, 0);
        Mat verticalConv = Imgproc.getStructuringElement(0, new Size(1, conWidth));
        Point anchorV = new Point(0, -offset);
        // X keeps horizontal strokes: eroding with a horizontal kernel removes runs shorter than
        // conWidth, vertical dilation thickens what is left, and fewer vertical erosions (2/2 = 1)
        // trim it back. Y mirrors this for vertical strokes. XY closes small gaps in both
        // directions. Other types leave outMat untouched.
        switch(lineType){
            case X:
                Imgproc.erode(xyMat, outMat, horizontalConv, anchorH, erodeTimes);
                Imgproc.dilate(outMat, outMat, verticalConv, anchorV, erodeTimes);
                Imgproc.erode(outMat, outMat,verticalConv, anchorV, erodeTimes/2);
                break;
            case Y:
                Imgproc.erode(xyMat, outMat, verticalConv, anchorV, erodeTimes);
                Imgproc.dilate(outMat, outMat, horizontalConv, anchorH, erodeTimes);
                Imgproc.erode(outMat, outMat, horizontalConv, anchorH,erodeTimes/2);
                break;
            case XY:
                Imgproc.dilate(xyMat, outMat, horizontalConv, anchorH, erodeTimes);
                Imgproc.erode(outMat, outMat, horizontalConv, anchorH, erodeTimes);
                Imgproc.dilate(outMat, outMat, verticalConv, anchorV, erodeTimes);
                Imgproc.erode(outMat, outMat, verticalConv, anchorV, erodeTimes);
                break;
            default:
                break;
        }
        //释放内核，否则会造成内存泄漏
        horizontalConv.release();
        verticalConv.release();
    }


    /**
     * @param xyMat 输入图像
     * @param matDst 输出图像
     * @param lineType 求导的方向
     * @param lgLine 求导的阶数
     */
    public static void sobelEdges(Mat xyMat, Mat matDst, Line.Type lineType, int lgLine) {
        long startGetX = System.currentTimeMillis();

        // X takes the derivative along y only and responds to horizontal edges; Y uses x only;
        // other types use both orders. The output keeps the input's depth.
        switch(lineType){
            case X:
                Imgproc.Sobel(xyMat, matDst, xyMat.depth(), 0, lgLine);
                break;
            case Y:
                Imgproc.Sobel(xyMat, matDst, xyMat.depth(), lgLine, 0);
                break;
            default:
                Imgproc.Sobel(xyMat, matDst, xyMat.depth(), lgLine, lgLine);
                break;
        }
        long xtime = System.currentTimeMillis() - startGetX;
        Log.d(LOG_TAG, "sobel spend :" + (xtime) + "ms");

    }

    static void drawRotatedRect(Mat inputMat, RotatedRect minRect, Scalar color, int thickness) {
        // A null Mat or rectangle draws nothing; a null colour becomes 255 and a non-positive
        // thickness becomes 1.
        if (inputMat == null || minRect == null) {
            return;
        }
        if (color == null) {
            color = new Scalar(255);
        }
        if (thickness <= 0) {
            thickness = 1;
        }
        Point pointes[] = new Point[4];
        minRect.points(pointes);

        Imgproc.line(inputMat, pointes[0], pointes[1], color, thickness);
        Imgproc.line(inputMat, pointes[1], pointes[2], color, thickness);
        Imgproc.line(inputMat, pointes[2], pointes[3], color, thickness);
        Imgproc.line(inputMat, pointes[3], pointes[0], color, thickness);
    }


    /**
     * Same clamping as clampPoints, applied to an array in place, such as the corners
     * RotatedRect.points fills.
     */
    private static void clampPointArray(Point[] points, int maxWidth, int maxHeight) {
        for (Point point : points) {
            point.x = (point.x < 0) ? 0 : ((point.x > maxWidth) ? maxWidth : point.x);
            point.y = (point.y < 0) ? 0 : ((point.y > maxHeight) ? maxHeight : point.y);
        }
    }

    /**
     * 将四个点排列为左上、右上、右下、左下，注意传入的points会被修改
     *
     * @param points 四个角点
     * @return 排序后的点，points不是四个点时为null，无法排序时为空
     */
    public static List<Point> sortQuadrilateralCorners(List<Point> points) {
        List<Point> result;
        // A null list or one without exactly four points gives null. Failure later on gives an
        // empty list instead, so callers check both.
        if (points == null || points.size() != 4) {
            return null;
        }
        //将list里的四个点配对
        List<Line> pairs = new ArrayList<>(6);
        // Builds all six segments between the four points, 0-1, 0-2, 0-3, 1-2, 1-3 and 2-3.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                pairs.add(new Line(points.get(i), points.get(j)));
            }
        }
        result = new ArrayList<>();
        //每个点连线，为了保证最后方法能够根据顺时针排列出来，需要计算出四个点的交点
        int dvXInt = 0, dvYInt = 0;
        // Sums go into int, so each addition truncates. For (0,0), (100,0), (100,80), (0,80) the
        // centroid is (50,40), which stays the reference if no crossing is found.
        for (Point point : points) {
            dvXInt += point.x;
            dvYInt += point.y;
        }
        Point avgPointXY = new Point(dvXInt / 4, dvYInt / 4);

        boolean int_down = false;
        Point inter_down = avgPointXY;
        // Takes the first crossing of two segments that is not one of the input points; a crossing
        // at a shared vertex is excluded by the contains check. Tolerance 0.5 is passed to
        // intersectionPoint.
        for (int p1 = 0; p1 < pairs.size(); p1++) {
            if (int_down) {
                break;
            }
            for (int p2 = p1 + 1; p2 < pairs.size(); p2++) {
                if (int_down) {
                    break;
                }
                Point inter = pairs.get(p1).intersectionPoint(pairs.get(p2), 0.5);
                //找到交点
                if (inter != null && !points.contains(inter)) {
                    int_down = true;
                    inter_down = inter;
                    break;
                }
            }
        }
        //找到位于交点下方的两个点
        Point[] corner = new Point[2];
        // Image y grows downward, so points with larger y than the reference form the lower pair.
        // A third lower point overwrites corner[1], and a point exactly level with the reference
        // fills corner[1] only while it is empty.
        for (Iterator it = points.iterator(); it.hasNext(); ) {
            Point point2 = (Point) it.next();
            if (point2.y > inter_down.y) {
                if (corner[0] == null) { //放进第一个
                    corner[0] = point2;
                } else
                    corner[1] = point2;
                //放入第二个
            } else if (point2.y == inter_down.y && corner[1] == null) {
                corner[1] = point2;
                //当两点仅有x坐标不一样的时候
            }
        }
        // Both lower slots must be filled; otherwise the order cannot be decided and an empty list
        // is returned.
        if (corner[0] != null && corner[1] != null) {
            // The caller's list loses the two lower points, leaving the upper pair in it.
            points.remove(corner[0]);
            points.remove(corner[1]);
        } else {
            return new ArrayList<>();
        }
        // Upper points go left to right as top-left and top-right, then lower points right to left
        // as bottom-right and bottom-left. The square example gives (0,0), (100,0), (100,80),
        // (0,80).
        if (points.get(0).x < points.get(1).x) {
            result.add(points.get(0));
            result.add(points.get(1));
        } else {
            result.add(points.get(1));
            result.add(points.get(0));
        }
        if (corner[0].x > corner[1].x) {
            result.add(corner[0]);
            result.add(corner[1]);
        } else {
            result.add(corner[1]);
            result.add(corner[0]);
        }
        return result;
    }

    /**
     * 将角度相近的直线分组，去掉与组内已有直线重复的直线
     */
    public static List<Line> removeDuplicateLines(List<Line> lines) {
        Map<Integer, List<Line>> groups = new HashMap<>();
        for (Line line : lines) {
            // The cast applies before the division, so buckets are 2 degrees wide: 88.1 and 89.7
            // both give 44. Lines at 87.9 and 88.1 land in buckets 43 and 44 and are never
            // compared.
            int key = (int) line.getAngle() / 2;
            if (groups.containsKey(key)) {
                boolean isNewLine = true;
                for (Line existing : groups.get(key)) {
                    // A line is left out when mergeIfSimilar reports it similar to one already
                    // kept in its bucket; the similarity rule belongs to Line.
                    if (line.mergeIfSimilar(existing)) {
                        isNewLine = false;
                        break;
                    }
                }
                if (isNewLine) {
                    groups.get(key).add(line);
                }
                continue;
            }
            List<Line> group = new ArrayList<>();
            group.add(line);
            groups.put(key, group);
        }
        List<Line> result = new ArrayList<>();
        // HashMap iteration order decides the output order, which is not tied to the input order.
        for (Integer key : groups.keySet()) {
            result.addAll(groups.get(key));
        }
        return result;
    }

    static List<android.graphics.Point> toAndroidPoints(List<Point> pointList) {
        List<android.graphics.Point> points;
        if (pointList == null || pointList.size() == 0) {
            return new ArrayList<>();
        } else {
            points = new ArrayList<>(pointList.size());
            for (Point point : pointList) {
                // Coordinates are truncated toward zero, so 12.9 becomes 12.
                points.add(new android.graphics.Point((int) point.x, (int) point.y));
            }
        }
        return points;
    }

    static Mat readImage(String filePath) {
        long in_time = System.currentTimeMillis();
        // Reads with flag 1 and logs the time taken; the caller checks for an empty result.
        Mat matImage = Imgcodecs.imread(filePath, 1);
        long spendtime = System.currentTimeMillis() - in_time;
        Log.d(LOG_TAG, "read image spend:" + (spendtime) + "ms");
        return matImage;
    }


    /**
     * @param inputMat 绘制的目标图像
     * @param krdPoints 需要画出的点
     */
    public static void drawPoints(Mat inputMat, List<Point> krdPoints) {
        for (Point point : krdPoints) {
            // Each point gets a circle of radius 5 and thickness 3 in the colour Scalar(0,0,255).
            Imgproc.circle(inputMat, point, 5, new Scalar(0, 0, 255), 3);
        }
    }


    public static void drawLines(Mat inputMat, List<Line> lines) {
        for (int index = 0; index < lines.size(); index++) {
            Point start, end;
            start = lines.get(index).start;
            end = lines.get(index).end;
            // The larger circle marks the start point and the smaller one the end point, so line
            // direction is visible.
            Imgproc.circle(inputMat, start, 4, new Scalar(0, 255, 0));
            Imgproc.circle(inputMat, end, 2, new Scalar(0, 255, 255));
            Imgproc.line(inputMat, start, end, new Scalar(255, 0, 0), 1);
        }
    }

    /**
     * 转为灰度图
     *
     * @param inputMat input image
     * @param outputMat gray image
     */
    public static void toGray(Mat inputMat,Mat outputMat) {
        long grayTime = System.currentTimeMillis();
        //change to GRAY
        Imgproc.cvtColor(inputMat, outputMat, 7);
        long spendtime = System.currentTimeMillis()-grayTime;
        Log.d(LOG_TAG, "gray spend :" + (spendtime) + "ms");
    }

    /**
     * 要求matToShow是经过灰度处理的单通道图像
     * @param matToShow 输入图像
     * @param outMat 二值化后的图像
     */
    public static void binarize(Mat matToShow,Mat outMat) {
        long binTime = System.currentTimeMillis();
        // Fixed arguments 25 and 255 with flag 8. It works in place when both Mats are the same,
        // as every caller here passes them.
        Imgproc.threshold(matToShow, outMat, 25,255, 8);
        long binspend = System.currentTimeMillis()-binTime;
        Log.d(LOG_TAG, "bin spend :" + (binspend) + "ms");
    }

    /**
     * 用3x3的锐化内核处理图像
     */
    public static void sharpen(Mat inputMat, Mat outputMat) {
        Mat kernel = new Mat(3, 3, CvType.CV_16SC1);
        // The weights sum to 1, so flat regions keep their value: uniform 100 gives 5*100 - 4*100
        // = 100, while edges are boosted.
        kernel.put(0, 0, 0.0, -1.0, 0.0, -1.0, 5.0, -1.0, 0.0, -1.0, 0.0);
        Imgproc.filter2D(inputMat, outputMat, inputMat.depth(), kernel);
        kernel.release();
    }

    /**
     * 模糊后进行Laplacian边缘检测，mat会被模糊处理
     *
     * @param mat       输入图像
     * @param outtomat  输出的边缘图像
     */
    static void laplacianEdges(Mat mat, Mat outtomat) {
        long lastime_native = System.currentTimeMillis();
        // Blurs mat itself, border code 4, before the Laplacian, so the caller's image is changed.
        Imgproc.GaussianBlur(mat, mat, new Size(3, 3), 2, 2, 4);
        Imgproc.Laplacian(mat, outtomat, mat.depth());
        long spend_time = System.currentTimeMillis() - lastime_native;
        Log.d(LOG_TAG, "laplacian spend :" + (spend_time) + "ms");
    }

    static List<MatOfPoint> findContours(Mat bwImage, Mat hierarchy) {
        long start_time = System.currentTimeMillis();
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        // Retrieval mode 0 and approximation method 1; the hierarchy is written into the Mat the
        // caller supplies.
        Imgproc.findContours(bwImage, contours, hierarchy, 0, 1);
        long spend_time = System.currentTimeMillis() - start_time;
        Log.d(LOG_TAG, "findContours spend " + spend_time + " ms");
        return contours;
    }

    static List<Point> detectCornersFromFile(String filePath) {
        long start_time = System.currentTimeMillis();
        Mat matImage = Imgcodecs.imread(filePath, 1);
        List<Point> result;
        // An unreadable or empty image yields an empty list instead of reaching detection.
        if (matImage == null || matImage.rows() == 0 || matImage.cols() == 0) {
            result = new ArrayList<>();
        } else {
            // Captured before detection, because findDocumentCorners shrinks matImage in place;
            // the log therefore shows the original size.
            Size shape = new Size(matImage.width(), matImage.height());
            result = findDocumentCorners(matImage);
            long spend_time = System.currentTimeMillis() - start_time;
            Log.d(LOG_TAG, "size:" + shape + " spend " + spend_time + "ms");
            //release memory
            matImage.release();
        }
        return result;
    }

    static List<Point> toOpenCvPoints(List<android.graphics.Point> pointList) {
        List<Point> points;
        if (pointList == null || pointList.size() == 0) {
            return new ArrayList<>();
        } else {
            points = new ArrayList<>(pointList.size());
            for (android.graphics.Point point : pointList) {
                // int to double is exact, so no precision is lost going this way.
                Point mPoint = new Point(point.x, point.y);
                points.add(mPoint);
            }
        }
        return points;
    }
}
