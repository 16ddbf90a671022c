/*
 * Declares a text label on the map, on top of the overlay image calls. It sets and reads the text,
 * font size and color, typeface, stroke color, padding, rotation, z index and an attached object.
 * Many of these calls may throw RemoteException.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.graphics.Typeface;
import android.os.RemoteException;

public interface IText extends IOverlayImage {

    void setFontColor(int fontColor) throws RemoteException;;

    /**
     * Padding is set as two values, one for left and right and one for top and bottom, yet
     * getPadding reads it back as a single int.
     */
    void setPadding(int leftRight, int topBottom) throws RemoteException;;

    void setTypeface(Typeface typeface) throws RemoteException;;

    void setText(String text) throws RemoteException;;

    void setFontSize(int size) throws RemoteException;;

    void setStrokeColor(int strokeColor) throws RemoteException;;

    String getText() throws RemoteException;;

    int getFontSize() throws RemoteException;;

    int getFontColor() throws RemoteException;;

    int getStrokeColor() throws RemoteException;;

    Typeface getTypeface()throws RemoteException;;

    int getBackgroundColor() throws RemoteException;;

    int getPadding() throws RemoteException;

    String getTextContent() throws RemoteException;

    void setRotate(float rotate) throws RemoteException;

    float getRotate();

    void setObject(Object object);

    Object getObject();

    void setZIndex(float zIndex);

    float getZIndex();

    void destroy();
}
