/*
 * Registers the host's custom APIs with the mini-program engine's ApiRegistry and installs the poi
 * business adaptor, once per process. Initializer.init is the only entry point. A static flag
 * checked under the class lock turns every later call into a no-op, so callers such as
 * MMPInitializer can call it freely. Each registration pairs a name constant declared on the API
 * class with the class itself, except the user-info API, which is registered as an instance.
 */
package com.sankuai.meituan.pai.mmp;

import com.meituan.mmp.lib.api.ApiRegistry;
import com.sankuai.meituan.pai.camera.mmp.manager.MMPCameraApi;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiAddField;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiCancelUploadTasks;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiFinishBindBankCardActivity;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetReachableStatus;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiExitApp;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiHasPermission;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetWiFiList;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetDeviceID;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetStationList;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiShowStreetGuide;
import com.sankuai.meituan.pai.mmp.apis.custom.StartKeepAliveApi;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiDelStreetSnapTaskPhoto;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetTaskPhotoExist;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiQueryFields;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiDeleteFields;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiSaveMallLocalInfo;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiDeleteMallLocalInfo;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiQueryImageInfo;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiDeletePhotos;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiDeleteStreetLocalInfo;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetStreetPhotoExist;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetWifiInfo;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGoToMapNavigation;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiIsJailBreak;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiOpenGPSDialog;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiOpenWebView;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiPrintCodeLog;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiReadPrefs;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiServiceEnabled;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiShowToast;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiSubscribeAccountCancelSuccessBroadcast;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiWritePrefs;
import com.sankuai.meituan.pai.mmp.apis.custom.ShowCameraExampleViewApi;
import com.sankuai.meituan.pai.mmp.apis.custom.StopKeepAliveApi;
import com.sankuai.meituan.pai.mmp.apis.custom.ShowPaiDianHuaDialogApi;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiLogout;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiCheckAppUpdate;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetMMPTempImage;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiUploadTasks;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiUpdateAvatar;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGenerateMarkerImage;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiUploadImage;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiNetworkRequest;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiSaveStreetTaskData;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetStreetSnapTaskData;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiSubmitStreetSnapTask;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiGetShadowEnvStringAndServerAB;
import com.sankuai.meituan.pai.mmp.apis.custom.ApiCleanMallAndStreetPhotos;
import com.sankuai.meituan.pai.mmp.apis.custom.GetGalleryImagesApi;
import com.sankuai.meituan.pai.mmp.apis.custom.GetImageApi;
import com.sankuai.meituan.pai.mmp.apis.custom.InspectShopFaceApi;
import com.sankuai.meituan.pai.mmp.apis.custom.OpenMMPCameraApi;
import com.sankuai.meituan.pai.mmp.apis.GetUserInfoApi;
import com.meituan.mmp.lib.api.user.AbsUserModule;
import com.meituan.msi.poi.base.IBaseBizAdaptor;
import com.meituan.poi.camera.msi.MtBizAdaptorImpl;

/**
 * The host's set-up of the mini-program engine: the app's own APIs, by the name a page calls them.
 */
public final class MMPConfig {

    /**
     * The outer class is only a holder for Initializer and is never instantiated.
     */
    private MMPConfig() {
    }

    public static final class Initializer {
        /**
         * The flag is static, so it lasts for the whole process. It is read and written only
         * inside the synchronized init.
         */
        private static boolean done;

        private Initializer() {
        }

        /**
         * Because the method is static and synchronized, concurrent first calls wait on the
         * Initializer class lock, so the registrations run on one thread only once.
         */
        public static synchronized void init() {
            if (done) {
                return;
            }
            // The flag is set before any registration. If one registration throws, later calls
            // return at once and the registrations after the failing one are never made. A call
            // that re-enters init on the same thread during registration also returns at once,
            // because the lock is reentrant.
            done = true;
            // Each line maps the name a mini-program page calls to the class the engine uses for
            // it. The name is read from the class's own constant, so changing that constant
            // changes the name pages must call.
            ApiRegistry.register(MMPCameraApi.API_NAME, MMPCameraApi.class);
            ApiRegistry.register(OpenMMPCameraApi.API_NAME, OpenMMPCameraApi.class);
            ApiRegistry.register(ApiAddField.API_NAME, ApiAddField.class);
            ApiRegistry.register(ApiQueryFields.API_NAME, ApiQueryFields.class);
            ApiRegistry.register(ApiDeleteFields.API_NAME, ApiDeleteFields.class);
            ApiRegistry.register(ApiSaveMallLocalInfo.API_NAME, ApiSaveMallLocalInfo.class);
            ApiRegistry.register(ApiDeleteMallLocalInfo.API_NAME, ApiDeleteMallLocalInfo.class);
            ApiRegistry.register(ApiQueryImageInfo.API_NAME, ApiQueryImageInfo.class);
            ApiRegistry.register(ApiDeletePhotos.API_NAME, ApiDeletePhotos.class);
            ApiRegistry.register(ApiDeleteStreetLocalInfo.API_NAME, ApiDeleteStreetLocalInfo.class);
            ApiRegistry.register(ApiGetStreetPhotoExist.API_NAME, ApiGetStreetPhotoExist.class);
            ApiRegistry.register(ApiGetWifiInfo.API_NAME, ApiGetWifiInfo.class);
            ApiRegistry.register(ApiGoToMapNavigation.API_NAME, ApiGoToMapNavigation.class);
            ApiRegistry.register(ApiIsJailBreak.API_NAME, ApiIsJailBreak.class);
            ApiRegistry.register(ApiOpenGPSDialog.API_NAME, ApiOpenGPSDialog.class);
            ApiRegistry.register(ApiOpenWebView.API_NAME, ApiOpenWebView.class);
            ApiRegistry.register(ApiPrintCodeLog.API_NAME, ApiPrintCodeLog.class);
            ApiRegistry.register(ApiReadPrefs.API_NAME, ApiReadPrefs.class);
            ApiRegistry.register(ApiServiceEnabled.API_NAME, ApiServiceEnabled.class);
            // ApiShowToast, ApiWritePrefs and several classes below keep their name in a field
            // called apiName instead of API_NAME. Whichever field is used, it must hold the name
            // that pages call.
            ApiRegistry.register(ApiShowToast.apiName, ApiShowToast.class);
            ApiRegistry.register(ApiWritePrefs.apiName, ApiWritePrefs.class);
            ApiRegistry.register(StopKeepAliveApi.API_NAME, StopKeepAliveApi.class);
            ApiRegistry.register(ApiGetTaskPhotoExist.API_NAME, ApiGetTaskPhotoExist.class);
            ApiRegistry.register(ApiDelStreetSnapTaskPhoto.API_NAME, ApiDelStreetSnapTaskPhoto.class);
            ApiRegistry.register(ShowCameraExampleViewApi.API_NAME, ShowCameraExampleViewApi.class);
            ApiRegistry.register(ApiSubscribeAccountCancelSuccessBroadcast.apiName, ApiSubscribeAccountCancelSuccessBroadcast.class);
            ApiRegistry.register(ApiCancelUploadTasks.API_NAME, ApiCancelUploadTasks.class);
            ApiRegistry.register(ApiFinishBindBankCardActivity.API_NAME, ApiFinishBindBankCardActivity.class);
            ApiRegistry.register(ApiGetReachableStatus.API_NAME, ApiGetReachableStatus.class);
            ApiRegistry.register(ApiExitApp.API_NAME, ApiExitApp.class);
            ApiRegistry.register(ApiHasPermission.API_NAME, ApiHasPermission.class);
            ApiRegistry.register(ApiGetWiFiList.API_NAME, ApiGetWiFiList.class);
            ApiRegistry.register(ApiGetDeviceID.API_NAME, ApiGetDeviceID.class);
            ApiRegistry.register(ApiGetStationList.API_NAME, ApiGetStationList.class);
            ApiRegistry.register(ApiShowStreetGuide.apiName, ApiShowStreetGuide.class);
            ApiRegistry.register(StartKeepAliveApi.API_NAME, StartKeepAliveApi.class);
            ApiRegistry.register(ShowPaiDianHuaDialogApi.API_NAME, ShowPaiDianHuaDialogApi.class);
            ApiRegistry.register(ApiLogout.API_NAME, ApiLogout.class);
            ApiRegistry.register(ApiCheckAppUpdate.API_NAME, ApiCheckAppUpdate.class);
            ApiRegistry.register(ApiGetMMPTempImage.API_NAME, ApiGetMMPTempImage.class);
            ApiRegistry.register(ApiUploadTasks.apiName, ApiUploadTasks.class);
            ApiRegistry.register(ApiUpdateAvatar.apiName, ApiUpdateAvatar.class);
            ApiRegistry.register(ApiGenerateMarkerImage.API_NAME, ApiGenerateMarkerImage.class);
            ApiRegistry.register(ApiUploadImage.apiName, ApiUploadImage.class);
            ApiRegistry.register(ApiNetworkRequest.API_NAME, ApiNetworkRequest.class);
            ApiRegistry.register(ApiSaveStreetTaskData.API_NAME, ApiSaveStreetTaskData.class);
            ApiRegistry.register(ApiGetStreetSnapTaskData.API_NAME, ApiGetStreetSnapTaskData.class);
            ApiRegistry.register(ApiSubmitStreetSnapTask.apiName, ApiSubmitStreetSnapTask.class);
            ApiRegistry.register(ApiGetShadowEnvStringAndServerAB.API_NAME, ApiGetShadowEnvStringAndServerAB.class);
            ApiRegistry.register(ApiCleanMallAndStreetPhotos.API_NAME, ApiCleanMallAndStreetPhotos.class);
            ApiRegistry.register(GetGalleryImagesApi.apiName, GetGalleryImagesApi.class);
            ApiRegistry.register(InspectShopFaceApi.API_NAME, InspectShopFaceApi.class);
            // GetImageApi keeps its name in GET_IMAGE_API_NAME.
            ApiRegistry.register(GetImageApi.GET_IMAGE_API_NAME, GetImageApi.class);
            // This is the only line that registers an instance rather than a class. It uses the
            // name declared by the library's AbsUserModule.AbsGetMTUserInfo, so the engine's own
            // get-user-info name is served by GetUserInfoApi.
            ApiRegistry.register(AbsUserModule.AbsGetMTUserInfo.API_NAME, new GetUserInfoApi());
            // This step goes outside ApiRegistry: it hands the msi poi base layer its business
            // adaptor. It runs last and falls under the same once-only guard as the registrations.
            IBaseBizAdaptor.register(new MtBizAdaptorImpl());
        }
    }
}
