package com.dianping.imagemanager.utils.uploadphoto;

/**
 * 图片上传接口封装
 */
public class MTChannelUploader {

    /**
     * channelKey is ignored; this forwards to the overload that takes no channel key.
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String filePath, String channelKey, String localImageId, UploadPhotoListener listener) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, localImageId, listener);
    }

    /**
     * 通过图片上传接口上传图片。
     * <p/>
     * 请勿在主线程调用。
     *
     * @param photoName 上传图片的本地名称，上层调用者可以传入保证唯一的字符串区分上传中的图片，和上传完成后的图片对象相对应
     * @param listener  图片上传回调的监听listener
     */
    public static UploadPhotoInfo uploadPhoto(String filePath, String photoName, UploadPhotoListener listener) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener);
    }

    /**
     * channelKey is ignored; a supplied token goes straight to a token-authenticated upload.
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String filePath, String channelKey, String photoName,
                                              UploadPhotoListener listener, String bizKey, UploadToken uploadToken) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, uploadToken);
    }

    /**
     * 通过图片上传接口上传图片。
     * <p/>
     * 请勿在主线程调用。
     *
     * @param photoName   上传图片的本地名称，上层调用者可以传入保证唯一的字符串区分上传中的图片，和上传完成后的图片对象相对应
     * @param listener    图片上传回调的监听listener
     * @param bizKey      图片的 bkey
     * @param uploadToken 图片上传需要用到的 token
     */
    public static UploadPhotoInfo uploadPhoto(String filePath, String photoName,
                                              UploadPhotoListener listener, String bizKey, UploadToken uploadToken) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, uploadToken);
    }

    /**
     * channelKey is ignored; the parser is asked for a token only when no valid cached token
     * exists for bizKey.
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String filePath, String channelKey, String photoName,
                                              UploadPhotoListener listener, String bizKey, UploadTokenParser uploadTokenParser) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, uploadTokenParser);
    }

    /**
     * 通过图片上传接口上传图片，通过上传参数解析器获取上传须需要的 token 等信息
     * <p/>
     * 请勿在主线程调用。
     *
     * @param photoName            上传图片的本地名称，上层调用者可以传入保证唯一的字符串区分上传中的图片，和上传完成后的图片对象相对应
     * @param listener             图片上传回调的监听listener
     * @param bizKey               图片的 bkey
     * @param uploadTokenParser 图片上传需要用到的 token 的解析器
     */
    public static UploadPhotoInfo uploadPhoto(String filePath, String photoName,
                                              UploadPhotoListener listener, String bizKey, UploadTokenParser uploadTokenParser) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, uploadTokenParser);
    }

    /**
     * channelKey is ignored; the three token values are packed into one UploadToken.
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String filePath, String channelKey, String photoName,
                                              UploadPhotoListener listener, String bizKey, String uploadToken, long acquiredTime, long lifeTimeMillis) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, uploadToken, acquiredTime, lifeTimeMillis);
    }

    /**
     * 通过图片上传接口上传图片。
     * <p/>
     * 请勿在主线程调用。
     *
     * @param photoName       上传图片的本地名称，上层调用者可以传入保证唯一的字符串区分上传中的图片，和上传完成后的图片对象相对应
     * @param listener        图片上传回调的监听listener
     * @param bizKey          图片的 bkey
     * @param uploadToken     图片上传需要用到的 token
     * @param acquiredTime    获取 uploadToken 时的时间，用来计算相对有效时长
     * @param lifeTimeMillis  uploadToken 有效时长，相对时间
     */
    public static UploadPhotoInfo uploadPhoto(String filePath, String photoName,
                                              UploadPhotoListener listener, String bizKey, String uploadToken, long acquiredTime, long lifeTimeMillis) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, uploadToken, acquiredTime, lifeTimeMillis);
    }

    /**
     * 通过图片上传接口上传图片。
     * <p/>
     * 请勿在主线程调用。
     *
     * @param photoName       上传图片的本地名称，上层调用者可以传入保证唯一的字符串区分上传中的图片，和上传完成后的图片对象相对应
     * @param listener        图片上传回调的监听listener
     * @param bizKey          图片的 bkey
     * @param clientId        图片上传需要用到的 clientId
     * @param clientToken     图片上传需要用到的 clientToken
     */
    public static UploadPhotoInfo uploadPhoto(String filePath, String photoName,
                                              UploadPhotoListener listener, String bizKey, String clientId, String clientToken) {
        // A null fileName means the request carries no extra "filename" form field.
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, clientId, clientToken, null);
    }

    /**
     * A non-empty fileName adds a "filename" form field after the file part. This path uses
     * clientId/clientToken headers and the new endpoint.
     */
    public static UploadPhotoInfo uploadPhoto(String filePath, String photoName,
                                              UploadPhotoListener listener, String bizKey, String clientId, String clientToken, String fileName) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, photoName, listener, bizKey, clientId, clientToken, fileName);
    }

    /**
     * 通过图片上传接口上传图片。
     * <p/>
     * 请勿在主线程调用。
     *
     * @param filePath 上传图片的本地全路径
     * @param config   上传配置实体
     */
    public static UploadPhotoInfo uploadPhoto(String filePath, MTUploadPhotoConfig config) {
        // The config picks token or client-credential upload and also carries the maximum image
        // size, which the other overloads never set.
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, config);
    }
}
