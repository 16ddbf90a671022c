/*
 * Collects the key strings and method names used to build and read argument maps; every member is
 * a public static final String. Several constants hold the same text under different names, such
 * as "id", "icon", "type" and "target", so two names can address one map entry. Method names use
 * an "area#action" form, while plain keys are camelCase words. Changing one value changes only
 * that constant, not the others that share its text.
 */
package com.meituan.qcs.qcsfluttermap;

public class Constants {

    /**
     * Holds the same text as HEATMAP_ADD_ACTION further down, so either name reads the same entry.
     */
    public static final String HEAT_MAP_ADD_KEY = "heatMapAdd";

    /**
     * Marker create params key
     **/
    public static final String MARKERS_TO_ADD_KEY = "markersToAdd";
    /**
     * Same text as POLYLINES_TO_ADD_OPTIONS_KEY, just as MARKERS_TO_ADD_KEY matches
     * MARKERS_TO_ADD_OPTIONS_KEY.
     */
    public static final String POLYLINES_TO_ADD_KEY = "polylinesToAdd";
    /**
     * Key for a session identifier; the session method names sit in the Session groups further
     * down.
     */
    public static final String SESSION_ID_KEY = "sessionId";

    /**
     * MapCreate params
     **/
    public static final String PROVIDER_KEY = "provider";
    /**
     * PROVIDER_KEY just above holds "provider", the same text as PROVIDER_LOCATION_KEY in the
     * location group.
     */
    public static final String MEITUAN_KEY = "meituanKey";
    public static final String IS_TRAFFIC_ENABLED = "isTrafficEnabled";
    public static final String IS_SCALE_CONTROL_ENABLED = "isScaleControlEnabled";
    public static final String IS_ZOOM_BUTTON_ENABLED = "isZoomButtonEnabled";
    public static final String IS_ZOOM_CONTROL_ENABLED = "isZoomControlEnabled";
    public static final String IS_TILT_GESTURES_ENABLED = "isTiltGesturesEnabled";
    public static final String IS_MY_LOCATION_ENABLED = "isMyLocationEnabled";
    public static final String MY_LOCATION_STYLE = "myLocationStyle";
    public static final String MAP_STYLE = "mapStyle";
    /**
     * ZOOM_LEVEL is "zoomLevel", distinct from ZOOM_KEY and CAMERA_UPDATE_ZOOM_KEY, which both
     * hold "zoom".
     */
    public static final String ZOOM_LEVEL = "zoomLevel";
    public static final String MAX_ZOOM_LEVEL = "maxZoomLevel";
    public static final String MIN_ZOOM_LEVEL = "minZoomLevel";
    public static final String IS_TEXTURE_MAP_VIEW_ENABLED = "isTextureMapViewEnabled";
    public static final String IS_CLICK_TO_DESELECT_MARKER = "isClickToDeselectMarker";
    public static final String IS_DESTROY_FULLY = "isDestroyFully";
    public static final String IS_DAY = "isDay";
    /**
     * Same "filePath" text as FILE_PATH_ARG_KEY in the icon group.
     */
    public static final String FILE_PATH_KEY = "filePath";
    public static final String FILE_EXTRA_PATH_KEY = "fileExtraPath";
    /**
     * STYLE_TYPE is "styleType", not the "type" shared by CAMERA_UPDATE_TYPE_KEY,
     * TYPE_ANIMATION_KEY and TYPE.
     */
    public static final String STYLE_TYPE = "styleType";


    /**
     * Fill and stroke colour keys; STROKE_COLOR is a different string from BORDER_COLOR in the
     * polyline group.
     */
    public static final String FILL_COLOR = "fillColor";
    public static final String STROKE_COLOR = "strokeColor";


    /**
     * Updating options
     * **/
    public static final String MAP_UPDATE_OPTIONS_METHOD = "map#updateOptions";
    /**
     * PADDING_BOTTOM sits here while the other three padding keys sit in the CameraUpdate group;
     * all four are separate strings.
     */
    public static final String PADDING_BOTTOM = "paddingBottom";
    public static final String LAT_LNG = "latLng";
    /**
     * Same text as LATITUDE_LOCATION_KEY and LONGITUDE_LOCATION_KEY, so coordinate maps and
     * location maps use the same two names.
     */
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    /**
     * Corner names for a bounds value; the BOUNDS key in the CameraUpdate group is the separate
     * string "bounds".
     */
    public static final String SOUTHWEST = "southwest";
    public static final String NORTHEAST = "northeast";
    /**
     * TARGET_KEY holds "target", as do CAMERA_UPDATE_TARGET_KEY and HEATMAP_TARGET_KEY.
     */
    public static final String TARGET_KEY = "target";
    public static final String ZOOM_KEY = "zoom";
    public static final String TILT = "tilt";
    /**
     * Same "bearing" text as BEARING_LOCATION_KEY in the location group.
     */
    public static final String BEARING_KEY = "bearing";





    /**
     * 添加marker方法名
     */
    public static final String MARKERS_TO_ADD_OPTIONS_KEY = "markersToAdd";

    /**
     * 更新marker方法名
     */
    public static final String MARKERS_TO_CHANGE_KEY = "markersToChange";

    /**
     * 删除marker方法名
     */
    public static final String MARKER_IDS_TO_REMOVE_KEY = "markerIdsToRemove";

    /**
     * MARKER_ID_KEY holds "id", the same text as POLYLINE_ID_KEY and HEATMAP_ID_KEY.
     */
    public static final String MARKER_ID_KEY = "id";
    /**
     * Same "icon" text as ICON_KEY and ICON_INFO_KEY.
     */
    public static final String MARKER_ICON_KEY = "icon";
    /**
     * ANCHOR is a single key, while the icon info group splits the anchor into ANCHOR_U and
     * ANCHOR_V.
     */
    public static final String ANCHOR = "anchor";
    public static final String MARKER_CALLOUT = "markerCallout";
    public static final String POSITION = "position";
    public static final String ROTATION = "rotation";
    /**
     * The value is all lower case, "zindex", so a camelCase "zIndex" key would not match it.
     */
    public static final String ZINDEX = "zindex";
    public static final String VISIBLE = "visible";
    public static final String ALWAYS_SHOW_MARKER_CALLOUT = "alwaysShowMarkerCallout";
    /**
     * ANIMATION is "animation"; the fields of an animation update start at TYPE_ANIMATION_KEY.
     */
    public static final String ANIMATION = "animation";
    public static final String IS_SELECTED = "isSelected";
    public static final String IS_CLICKABLE = "isClickable";
    public static final String ICON_EXPANSION = "iconExpansion";
    /**
     * STROKE_WIDTH differs from BORDER_WIDTH and WIDTH, which hold "borderWidth" and "width".
     */
    public static final String STROKE_WIDTH = "strokeWidth";
    public static final String LOCATION_TYPE = "locationType";


    /**
     * Icon source keys; FILE_PATH_ARG_KEY repeats the "filePath" of FILE_PATH_KEY, and ICON_KEY
     * repeats the "icon" of MARKER_ICON_KEY.
     */
    public static final String ICON_KEY = "icon";
    public static final String ASSET_NAME = "assetName";
    public static final String PACKAGE = "package";
    public static final String FILE_PATH_ARG_KEY = "filePath";
    public static final String BYTE_DATA = "byteData";
    public static final String DEFAULT_MARKER = "defaultMarker";
    public static final String BASE64 = "base64";




    /**
     *  Location
     **/
    public static final String LOCATION_KEY = "location";
    /**
     * Location keys; provider, latitude, longitude and bearing repeat texts already defined
     * earlier in this class.
     */
    public static final String PROVIDER_LOCATION_KEY = "provider";
    public static final String LATITUDE_LOCATION_KEY = "latitude";
    public static final String LONGITUDE_LOCATION_KEY = "longitude";
    /**
     * ACCURACY through GPS_RSSI share their text with no other constant here.
     */
    public static final String ACCURACY = "accuracy";
    public static final String SPEED = "speed";
    public static final String TIME = "time";
    public static final String BEARING_LOCATION_KEY = "bearing";
    public static final String GPS_RSSI = "gpsRssi";




    /**
     * CameraUpdate
     * **/
    public static final String CAMERA_UPDATE = "cameraUpdate";

    /**
     * Same "type" text as TYPE_ANIMATION_KEY and TYPE.
     */
    public static final String CAMERA_UPDATE_TYPE_KEY = "type";
    public static final String CAMERA_UPDATE_TARGET_KEY = "target";
    public static final String CAMERA_UPDATE_ZOOM_KEY = "zoom";
    /**
     * BOUNDS is separate from the SOUTHWEST and NORTHEAST corner keys in the options group.
     */
    public static final String BOUNDS = "bounds";


    public static final String PADDING_LEFT = "paddingLeft";
    public static final String PADDING_RIGHT = "paddingRight";
    public static final String PADDING_TOP = "paddingTop";
    /**
     * CAMERA_ANIMATE_METHOD and CAMERA_MOVE_METHOD further down share the "camera#" prefix.
     */
    public static final String CAMERA_ANIMATE_METHOD = "camera#animate";




    /**
     * Polyline
     **/

    public static final String POLYLINES_TO_CHANGE_KEY = "polylinesToChange";
    /**
     * Polylines use the same three name shapes as markers: one ending ToAdd, one ToChange and one
     * IdsToRemove.
     */
    public static final String POLYLINE_IDS_TO_REMOVE_KEY = "polylineIdsToRemove";

    /**
     * Same "id" text as MARKER_ID_KEY and HEATMAP_ID_KEY.
     */
    public static final String POLYLINE_ID_KEY = "id";
    /**
     * POINTS is "points", while POINT in the screen point group is "point".
     */
    public static final String POINTS = "points";

    public static final String POLYLINE_STYLE = "polylineStyle";
    public static final String POLYLINE_STYLE_TYPE = "polylineStyleType";
    /**
     * 线宽
     */
    public static final String WIDTH= "width";
    /**
     * Same "spacing" text as SPACING_KEY in the icon info group.
     */
    public static final String POLYLINE_SPACING = "spacing";
    /**
     * 纹理图片
     */
    public static final String TEXTURE = "texture";

    /**
     * Same "colors" text as HEATMAP_COLORS_KEY; BORDER_COLORS is the plural of BORDER_COLOR's
     * text.
     */
    public static final String POLYLINE_COLORS = "colors";
    public static final String BORDER_COLORS = "borderColors";
    /**
     * 路线颜色渲染范围
     */
    public static final String SEGMENTS = "segments";


    /**
     * BORDER_WIDTH_KEY and BORDER_WIDTH below both hold "borderWidth", and ARROW_TEXTURE_KEY and
     * ARROW_TEXTURE both hold "arrowTexture".
     */
    public static final String BORDER_WIDTH_KEY = "borderWidth";

    public static final String ARROW_TEXTURE_KEY = "arrowTexture";

    public static final String START_INDEX = "startIndex";

    public static final String END_INDEX = "endIndex";

    public static final String COLOR_INDEX = "colorIndex";

    public static final String BORDER_COLOR_INDEX = "borderColorIndex";

    /**
     * COLOR matches COLOR_KEY in the icon info group, while BORDER_COLOR shares its text with no
     * other constant.
     */
    public static final String COLOR= "color";
    public static final String BORDER_COLOR = "borderColor";
    public static final String BORDER_WIDTH = "borderWidth";
    public static final String ARROW_TEXTURE = "arrowTexture";



    public static final String POINT = "point";
    /**
     * X and Y are "x" and "y", which differ from the "dx" and "dy" of DX and DY.
     */
    public static final String X = "x";
    public static final String Y = "y";






    /**
     * Session
     **/
    public static final String SESSION_SET_RELOAD_MAP_WHEN_RESUME_METHOD = "session#setReloadMapWhenResume";


    /**
     * DATA is "data", a different string from HEATMAP_DATAS, which holds "datas".
     */
    public static final String DX = "dx";
    public static final String DY = "dy";
    public static final String DATA = "data";



    /**
     * setAnimatorUpdate
     **/
    public static final String TYPE_ANIMATION_KEY = "type";
    /**
     * Animation update fields; TARGET_POINT and TARGET_DEGREE are their own strings, not the plain
     * "target" of the target keys.
     */
    public static final String DURATION = "duration";
    public static final String TARGET_POINT = "targetPoint";
    public static final String TARGET_DEGREE = "targetDegree";





    /**
     * Icon create info Key
     **/
    public static final String ICON_INFO_KEY = "icon";
    /**
     * ICON_INFO_KEY just above repeats the "icon" text of MARKER_ICON_KEY and ICON_KEY.
     */
    public static final String MESSAGE = "message";
    public static final String COLOR_KEY = "color";
    public static final String ANCHOR_U = "anchorU";
    public static final String ANCHOR_V = "anchorV";
    public static final String SPACING_KEY = "spacing";
    public static final String MESSAGE_FONT = "messageFont";




    /**
     * HeatMap
     * **/
    public static final String HEATMAP_ADD_ACTION = "heatMapAdd";
    /**
     * HEATMAP_ADD_ACTION above equals HEAT_MAP_ADD_KEY, and the change and remove names share its
     * heatMap prefix.
     */
    public static final String HEATMAP_CHANGE = "heatMapChange";
    public static final String HEATMAP_REMOVE = "heatMapRemove";

    /**
     * Same "id" text as the marker and polyline id keys.
     */
    public static final String HEATMAP_ID_KEY = "id";
    public static final String HEATMAP_DATAS = "datas";
    public static final String HEATMAP_COLORS_KEY = "colors";
    public static final String START_POINTS = "startPoints";
    /**
     * RADIUS and OPACITY share their text with no other constant.
     */
    public static final String RADIUS = "radius";
    public static final String OPACITY = "opacity";

    /**
     * Same "target" text as TARGET_KEY and CAMERA_UPDATE_TARGET_KEY.
     */
    public static final String HEATMAP_TARGET_KEY = "target";
    public static final String VALUE = "value";







    /**
     * Polyline create params key
     **/
    public static final String POLYLINES_TO_ADD_OPTIONS_KEY = "polylinesToAdd";


    /**
     * CAMERA_MOVE_METHOD pairs with CAMERA_ANIMATE_METHOD in the CameraUpdate group.
     */
    public static final String CAMERA_MOVE_METHOD = "camera#move";











    /**
     * Session
     **/
    public static final String IS_RELOAD_MAP_WHEN_RESUME = "isReloadMapWhenResume";
    /**
     * Shares the "session#" prefix with SESSION_SET_RELOAD_MAP_WHEN_RESUME_METHOD, while
     * IS_RELOAD_MAP_WHEN_RESUME is a plain key.
     */
    public static final String SESSION_DISPOSE_METHOD = "session#dispose";


    /**
     * Log Report
     * **/
    public static final String LOG_REPORT = "logReport";
    /**
     * Log report keys; none of these texts repeats another constant.
     */
    public static final String VERSION = "version";
    public static final String LOGAN = "logan";
    public static final String OCEAN = "ocean";
    public static final String NAME = "name";
    public static final String MSG = "msg";
    public static final String IS_NAVI = "isNavi";




    /**
     * Event Channel Params
     * */
    public static final String EVENT_ID = "eventId";
    public static final String EXTRAS = "extras";
    /**
     * TYPE holds "type", the same text as CAMERA_UPDATE_TYPE_KEY and TYPE_ANIMATION_KEY.
     */
    public static final String TYPE = "type";
    public static final String SUB_TYPE = "subType";
    public static final String PARAM = "param";
    public static final String TOTAL_INVOKE_COUNT = "totalInvokeCount";






    /**
     * Method Name
     **/
    public static final String LOCATION_UPDATE_METHOD = "location#update";
    /**
     * Method names from here down use the area#action form with the areas location, heatmap, map,
     * markers, polylines and camera.
     */
    public static final String HEATMAP_UPDATES_METHOD = "heatmap#updates";

    public static final String MAP_ON_SHOW_METHOD = "map#onShow";
    public static final String MAP_ON_HIDE_METHOD = "map#onHide";
    public static final String MAP_ON_DESTROY_METHOD = "map#onDestroy";
    public static final String MARKERS_UPDATE_METHOD = "markers#update";
    public static final String POLYLINES_UPDATE_METHOD = "polylines#update";
    public static final String MAP_TO_SCREEN_LOCATION_METHOD = "map#toScreenLocation";
    public static final String MAP_FROM_SCREEN_LOCATION_METHOD = "map#fromScreenLocation";
    public static final String MAP_GET_CENTER_METHOD = "map#getMapCenter";
    public static final String MAP_GET_SCALE_PER_PIXEL_METHOD = "map#getScalePerPixel";
    public static final String MAP_GET_VISIBLE_REGION_METHOD = "map#getVisibleRegion";
    public static final String MAP_ON_MAP_LOADED_METHOD = "map#onMapLoaded";
    public static final String MAP_ON_MAP_MOVED_BY_USER_METHOD = "map#onMapMovedByUser";
    /**
     * IS_MOVED_END, METHOD_KEY and ARGUMENTS_KEY are plain keys placed among the method names.
     */
    public static final String IS_MOVED_END = "isMovedEnd";
    public static final String METHOD_KEY = "method";
    public static final String ARGUMENTS_KEY = "arguments";

    /**
     * 地图层级变化的方法
     */
    public static final String CAMERA_ON_CHANGE_START_METHOD = "camera#onCameraChangeStart";
    /**
     * The change start, change and finish names share the stem "camera#onCameraChange".
     */
    public static final String CAMERA_ON_CHANGE_METHOD = "camera#onCameraChange";
    public static final String CAMERA_ON_CHANGE_FINISH_METHOD = "camera#onCameraChangeFinish";
    /**
     * 地图标记点点击的方法
     */
    public static final String MAP_ON_MARKER_CLICKED_METHOD = "map#onMarkerClicked";
    /**
     * 地图标记点选中状态改变的方法
     */
    public static final String MAP_ON_MARKER_SELECT_CHANGED_METHOD = "map#onMarkerSelectChanged";
    /**
     * OPTIONS_KEY is the plain key "options", unlike the "map#updateOptions" of
     * MAP_UPDATE_OPTIONS_METHOD.
     */
    public static final String OPTIONS_KEY = "options";
}
