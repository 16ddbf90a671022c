/*
 * Builds the request URL for the collaborative deal-recommendation endpoint. The constructor is
 * private, so each instance starts from one of six static factories, each of which sets scene and
 * either dealId or poiId. Chained setters then mutate the same instance and return it, adding
 * optional parameters. getUrl reads ApiConfig.apiBaseUrl each time it is called and appends only
 * the parameters that differ from their unset value (0, null or false), with cityId as the
 * exception.
 */
package com.sankuai.meituan.model.datarequest.deal;

import android.net.Uri;

import com.sankuai.meituan.model.ApiConfig;
import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class RecommendScene
{
    /**
     * The factories assign these same values as string literals instead of using the constants, so
     * a change here does not reach them.
     */
    public static final String SCENE_MOVIE = "movie";
    public static final String SCENE_PAY = "pay";
    public static final String SCENE_SAME_BRAND = "samebrand";
    public static final String SCENE_STORE = "store";
    public static final String SCENE_VIEW = "view";
    public static final String SCENE_VIEW_V4 = "view-v4";
    /**
     * getUrl writes this path as its own literal, so the two must be kept equal by hand.
     */
    public static final String URL_PATH = "/v1/deal/recommend/collaborative";
    private long areaId;
    private long cateId;
    private long cityId;
    private long dealId;
    /**
     * An int, unlike the long id fields, and 0 means unset.
     */
    private int distance;
    private boolean hasbuy;
    private String latlng;
    private long poiId;
    private String scene;
    private String sort;
    private long storeId;
    private long userId;
    
    /**
     * Private, so instances come only from the factories below.
     */
    private RecommendScene()
    {
    }
    
    /**
     * Sets poiId instead of dealId, so the URL carries a poiId parameter and no did.
     */
    public static RecommendScene createMovieScene( long poiId )
    {
        RecommendScene recommendScene = new RecommendScene();
        recommendScene.scene = "movie";
        recommendScene.poiId = poiId;
        return recommendScene;
    }
    
    public static RecommendScene createPayScene( long dealId )
    {
        RecommendScene recommendScene = new RecommendScene();
        recommendScene.scene = "pay";
        recommendScene.dealId = dealId;
        return recommendScene;
    }
    
    public static RecommendScene createSameBrandScene( long dealId )
    {
        RecommendScene recommendScene = new RecommendScene();
        recommendScene.scene = "samebrand";
        recommendScene.dealId = dealId;
        return recommendScene;
    }
    
    public static RecommendScene createStoreScene( long poiId )
    {
        RecommendScene recommendScene = new RecommendScene();
        recommendScene.scene = "store";
        recommendScene.poiId = poiId;
        return recommendScene;
    }
    
    public static RecommendScene createViewScene( long dealId )
    {
        RecommendScene recommendScene = new RecommendScene();
        recommendScene.scene = "view";
        recommendScene.dealId = dealId;
        return recommendScene;
    }
    
    public static RecommendScene createViewV4Scene( long dealId )
    {
        RecommendScene recommendScene = new RecommendScene();
        recommendScene.scene = "view-v4";
        recommendScene.dealId = dealId;
        return recommendScene;
    }
    
    /**
     * Mutates and returns this same instance, so setters can be chained after a factory call.
     */
    public RecommendScene areaId( long areaId )
    {
        this.areaId = areaId;
        return this;
    }
    
    public RecommendScene cateId( long cateId )
    {
        this.cateId = cateId;
        return this;
    }
    
    public RecommendScene cityId( long cityId )
    {
        this.cityId = cityId;
        return this;
    }
    
    public RecommendScene dealId( long dealId )
    {
        this.dealId = dealId;
        return this;
    }
    
    public RecommendScene distance( int distance )
    {
        this.distance = distance;
        return this;
    }
    
    public String getScene()
    {
        return this.scene;
    }
    
    public String getUrl()
    {
        // scene and cityId are always appended, even when cityId is 0. Every other parameter is
        // added only when set. Example: createPayScene(42).cityId(1) gives apiBaseUrl +
        // "/v1/deal/recommend/collaborative?scene=pay&cityId=1&did=42".
        Uri.Builder builder = Uri.parse( ApiConfig.apiBaseUrl + "/v1/deal/recommend/collaborative" ).buildUpon();
        builder.appendQueryParameter( "scene", this.scene );
        builder.appendQueryParameter( "cityId", String.valueOf( this.cityId ) );
        // 0 stands for "unset", so a real id of 0 can never be sent. The same applies to every
        // numeric check below.
        if ( this.dealId != 0L )
            builder.appendQueryParameter( "did", String.valueOf( this.dealId ) );
        if ( this.userId != 0L )
            builder.appendQueryParameter( "userId", String.valueOf( this.userId ) );
        if ( this.cateId != 0L )
            builder.appendQueryParameter( "cate", String.valueOf( this.cateId ) );
        if ( this.areaId != 0L )
            builder.appendQueryParameter( "district", String.valueOf( this.areaId ) );
        if ( this.distance != 0 )
            builder.appendQueryParameter( "distance", String.valueOf( this.distance ) );
        // Only null omits the parameter. An empty string is still appended with an empty value,
        // and values are percent-encoded by Uri.Builder.
        if ( this.sort != null )
            builder.appendQueryParameter( "sort", this.sort );
        if ( this.latlng != null )
            builder.appendQueryParameter( "latlng", this.latlng );
        if ( this.storeId != 0L )
            builder.appendQueryParameter( "storeId", String.valueOf( this.storeId ) );
        // A false value sends nothing, not "0". Example: createMovieScene(7).hasbuy(true) with no
        // cityId set gives "?scene=movie&cityId=0&hasbuy=1&poiId=7", with parameters in the order
        // of these checks.
        if ( this.hasbuy )
            builder.appendQueryParameter( "hasbuy", "1" );
        if ( this.poiId != 0L )
            builder.appendQueryParameter( "poiId", String.valueOf( this.poiId ) );
        return builder.toString();
    }
    
    public RecommendScene hasbuy( boolean hasbuy )
    {
        this.hasbuy = hasbuy;
        return this;
    }
    
    public RecommendScene latlng( String latlng )
    {
        this.latlng = latlng;
        return this;
    }
    
    public RecommendScene poiId( long poiId )
    {
        this.poiId = poiId;
        return this;
    }
    
    /**
     * Replaces the scene a factory set, with no check against the SCENE_ constants. A null value
     * is passed to appendQueryParameter as it is.
     */
    public RecommendScene scene( String scene )
    {
        this.scene = scene;
        return this;
    }
    
    public RecommendScene sort( String sort )
    {
        this.sort = sort;
        return this;
    }
    
    public RecommendScene storeId( long storeId )
    {
        this.storeId = storeId;
        return this;
    }
    
    public RecommendScene userId( long userId )
    {
        this.userId = userId;
        return this;
    }
}
