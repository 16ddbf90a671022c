/*
 * Holds what one view controller needs to render (a script, JSON data, a size, extra data) and
 * turns it into a PicassoModel by running the script in a fresh PicassoVCHost. Instances cross
 * process boundaries as tagged Parcel fields; reading them back restores the model and, for pinned
 * inputs, records the model's host id in PCSHostManager.pinnedHostIds. Both private Rx wrappers,
 * for one input or a batch, call computeJs, which releases any previous host, builds a new one,
 * calls its onLoad method and sets computed from whether the resulting model is null. The message
 * listener and exception catcher are shared with the host: setters forward them to an existing
 * host, and computeJs hands the current ones to every new host.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoTextUtils;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.monitor.AnchorEntry;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Parcelable,可以进程间传输
 */

public class PicassoVCInput implements Parcelable {
    public String vcName;
    public String jsContent;
    public String jsonDataString;
    public int width;
    public int height;
    public JSONObject extraData;
    /**
     * Filled only when read from a Parcel; computeJs sets it to null and keeps its result in
     * host.picassoModel instead.
     */
    private PicassoModel model;

    /**
     * Times each computeJs call under the "vc_compute" key.
     */
    private AnchorEntry anchorEntry = new AnchorEntry();

    public boolean pinned = false;

    /**
     * Replaced on every compute; the previous host is released first.
     */
    public PicassoVCHost host;

    private PicassoVCHost.onReceiveMsgListener receiveMsgListener;
    private SerializeHandler serializeHandler;
    private ExceptionCatcher exceptionCatcher;
    //可以用于标记这个VCInput是否正常被compute
    public Throwable error;
    public boolean computed;

    public PicassoVCInput() {
    }

    /**
     * The tags are the same ones writeToParcel emits, so field order in the stream does not
     * matter.
     */
    protected PicassoVCInput(Parcel in) {
        while (true) {
            // each value is preceded by its tag, -1 marks the end
            switch (in.readInt()) {
                case 31371:
                    vcName = in.readString();
                    break;
                case 49115:
                    jsContent = in.readString();
                    break;
                case 40114:
                    jsonDataString = in.readString();
                    break;
                case 61579:
                    // An empty string stands for null extraData, which writeToParcel encodes as
                    // ""; a parse failure also leaves extraData null.
                    String temp = in.readString();
                    if (!TextUtils.isEmpty(temp)) {
                        try {
                            extraData = new JSONObject(temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11718:
                    width = in.readInt();
                    break;
                case 37159:
                    height = in.readInt();
                    break;
                case 31638:
                    computed = in.readByte() != 0;
                    break;
                case 7259:
                    model = in.readParcelable(PicassoModel.class.getClassLoader());
                    break;
                case 13186:
                    pinned = in.readByte() != 0;
                    break;
                case -1:
                    // Registration waits for the end marker because it needs both pinned and
                    // model, which may arrive in any order.
                    if (pinned && model != null) {
                        PCSHostManager.pinnedHostIds.add(model.hostId);
                    }
                    return;
            }
        }
    }

    /**
     * Always uses the tagged constructor, so any stream meant to be read back through it must
     * follow that tag format.
     */
    public static final Creator<PicassoVCInput> CREATOR = new Creator<PicassoVCInput>() {
        @Override
        public PicassoVCInput createFromParcel(Parcel in) {
            return new PicassoVCInput(in);
        }

        @Override
        public PicassoVCInput[] newArray(int size) {
            return new PicassoVCInput[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A handler replaces the whole tagged format; nothing below is written in that case.
        if (serializeHandler != null) {
            serializeHandler.write(this, dest, flags);
        } else {
            // After a compute, model is null and the result lives on the host, so the host's model
            // is written whenever a host exists.
            PicassoModel temp = model;
            if (host != null) {
                temp = host.picassoModel;
            }
            dest.writeInt(31371);
            dest.writeString(vcName);
            dest.writeInt(49115);
            dest.writeString(jsContent);
            dest.writeInt(40114);
            dest.writeString(jsonDataString);
            dest.writeInt(11718);
            dest.writeInt(width);
            dest.writeInt(37159);
            dest.writeInt(height);
            dest.writeInt(31638);
            dest.writeByte((byte) (computed ? 1 : 0));
            dest.writeInt(7259);
            dest.writeParcelable(temp, flags);
            dest.writeInt(61579);
            // An empty string is skipped by the reader, so null extraData comes back as null.
            dest.writeString(extraData == null ? "" : extraData.toString());
            dest.writeInt(13186);
            dest.writeByte((byte) (pinned ? 1 : 0));
            dest.writeInt(-1);
        }
    }

    /**
     * 获取一组 observable 列表
     */
    public static PicassoObservable<List<PicassoVCInput>> observeAll(Context context,
                                                                     PicassoVCInput[] inputs) {
        return PicassoObservable.createObservable(computeAllObservable(context, inputs));
    }

    /**
     * 处理一组 observable 列表
     */
    @Deprecated
    public static void computeAll(Context context,
                                  final PicassoVCInput[] inputs,
                                  final PicassoVCHost.ComputerCompleteListener listener) {
        // onCompleted reports success only if every input ended up computed; for three inputs
        // where the second has empty jsContent, the listener gets false and "Error occurred".
        computeAllObservable(context, inputs).b(new Subscriber<List<PicassoVCInput>>() {
            @Override
            public void onCompleted() {
                boolean computeSuccess = true;
                for (PicassoVCInput input : inputs) {
                    if (!input.computed) {
                        computeSuccess = false;
                        break;
                    }
                }
                listener.onComputeComplete(computeSuccess, computeSuccess ? null : "Error occurred");
            }

            // Errors are passed on as a failed compute.
            @Override
            public void onError(Throwable e) {
                listener.onComputeComplete(false, e.getMessage());
            }

            @Override
            public void onNext(List<PicassoVCInput> picassoVCInputs) {
            }
        });
    }

    /**
     * Computes the inputs one after another in array order, then emits them once as a single list;
     * no catcher is installed here, so failures show only through each input's computed flag or a
     * catcher the caller set.
     */
    private static Observable<List<PicassoVCInput>> computeAllObservable(final Context context,
                                                                        final PicassoVCInput[] inputs) {
        return Observable.a(new Observable.OnSubscribe<List<PicassoVCInput>>() {
            @Override
            public void call(Subscriber<? super List<PicassoVCInput>> subscriber) {
                for (PicassoVCInput input : inputs) {
                    input.computeJs(context);
                }

                subscriber.onNext(Arrays.asList(inputs));
                subscriber.onCompleted();
            }
        }).d(AndroidSchedulers.a(SingletonJSEngine.getInstance(context).getLooper())).a(AndroidSchedulers.a());
    }


    private Observable<PicassoVCInput> computeObservable(final Context context) {
        // These resets happen when the observable is built, not when it is subscribed.
        computed = false;
        error = null;
        return Observable.a(new Observable.OnSubscribe<PicassoVCInput>() {
            @Override
            public void call(Subscriber<? super PicassoVCInput> subscriber) {
                // A catcher set by the caller is kept. Otherwise, one is installed that forwards
                // JS exceptions to this subscriber, and it is removed from the input afterwards.
                boolean installed = exceptionCatcher == null;
                if (installed) {
                    exceptionCatcher = new ExceptionCatcher() {
                        @Override
                        public void catchException(Exception e) {
                            subscriber.onError(e);
                        }
                    };
                }
                computeJs(context);
                if (installed) {
                    exceptionCatcher = null;
                }
                // A null model therefore surfaces as an error even when no JS exception was
                // raised.
                if (computed) {
                    subscriber.onNext(PicassoVCInput.this);
                } else {
                    subscriber.onError(new Throwable("Result is null,check error"));
                }
                subscriber.onCompleted();
            }
        }).d(AndroidSchedulers.a(SingletonJSEngine.getInstance(context).getLooper())).a(AndroidSchedulers.a());
    }

    /**
     * compute the js,generate a {@link PicassoModel}
     */
    private void computeJs(final Context context) {
        // Every exit ends the timing with a status: 404 for empty script, 200 when a model was
        // produced, 500 when the model is null.
        anchorEntry.start("vc_compute");
        if (TextUtils.isEmpty(jsContent)) {
            if (exceptionCatcher != null) {
                exceptionCatcher.catchException(new Exception("Js content is null"));
            }
            computed = false;
            anchorEntry.end("vc_compute",
                    "picasso://compute/" + vcName, 404);
            return;
        }
        // A null data string is replaced with "{}" and stored back on the field, so later parcels
        // carry "{}".
        jsonDataString = (jsonDataString == null ? "{}" : jsonDataString);
        JSONObject dataForHost;
        try {
            // Invalid JSON does not stop the compute; the host gets an empty data object.
            dataForHost = new JSONObject(jsonDataString);
        } catch (JSONException e) {
            e.printStackTrace();
            dataForHost = new JSONObject();
        }

        // Size is converted to pixels without the pinned flag and back to dp with it, so the
        // values sent to the script depend on pinned.
        float w = PicassoUtils.dip2px(context, width, false);
        float h = PicassoUtils.dip2px(context, height, false);

        JSONBuilder jsonBuilder = new JSONBuilder()
                .put("width", PicassoTextUtils.px2dip(context, w, pinned))
                .put("height", PicassoTextUtils.px2dip(context, h, pinned))
                .put("extraData", extraData);
        // Without this, each recompute would leave the previous host alive.
        if (host != null) {
            //release first
            host.release();
        }
        host = new PicassoVCHost(context,
                jsContent,
                dataForHost,
                jsonBuilder.toJSONObject(),
                vcName
                );
        // Pinned state, listener and catcher are set before onLoad runs, so messages and
        // exceptions raised during onLoad reach them.
        host.setDebug(true);
        host.setPinned(pinned);
        host.setOnReceiveMsgListener(receiveMsgListener);
        host.setExceptionCatcher(exceptionCatcher);
        host.callMethod("onLoad", new Object[0]);
        // Stored on the host so writeToParcel and callers holding the host can read the result.
        host.picassoModel = host.getPicassoModel();
        model = null;
        // A model whose isNull() is true counts as a failed compute.
        computed = !host.picassoModel.isNull();
        anchorEntry.end("vc_compute",
                "picasso://compute/" + host.vcName,
                computed ? 200 : 500);
    }

    /**
     * Returns only a model restored from a Parcel; after any compute this is null.
     */
    public PicassoModel getModel() {
        return model;
    }

    public PicassoObservable<PicassoVCInput> observeCompute(final Context context) {
        return PicassoObservable.createObservable(computeObservable(context));
    }

    /**
     * 添加了listener的计算
     */
    @Deprecated
    public void computeWithListener(final Context context, final PicassoVCHost.ComputerCompleteListener listener) {
        // Both callbacks report the computed flag; on error the message comes from the Throwable,
        // for example "Result is null,check error" when no model was produced.
        computeObservable(context).b(new Subscriber<PicassoVCInput>() {
            @Override
            public void onCompleted() {
                listener.onComputeComplete(computed, "Compute Success");
            }

            @Override
            public void onError(Throwable e) {
                listener.onComputeComplete(computed, e.getMessage());
            }

            @Override
            public void onNext(PicassoVCInput dpVCInput) {

            }
        });
    }

    /**
     * Also stops computeObservable from installing its own catcher while this one is set, and is
     * passed to every later host.
     */
    public void setExceptionCatcher(ExceptionCatcher exceptionCatcher) {
        this.exceptionCatcher = exceptionCatcher;
        if (host != null) {
            host.setExceptionCatcher(exceptionCatcher);
        }
    }

    /**
     * 设置接受msg的listener
     */
    public void setReceiveMsgListener(PicassoVCHost.onReceiveMsgListener listener) {
        // Kept on the input so the next computeJs hands it to the new host.
        this.receiveMsgListener = listener;
        if (host != null) {
            host.setOnReceiveMsgListener(receiveMsgListener);
        }
    }

    /**
     * With a handler set, writeToParcel delegates all writing to it.
     */
    public void setSerializeHandler(SerializeHandler handler) {
        this.serializeHandler = handler;
    }

    /**
     * Does nothing before the first compute, since no host exists yet.
     */
    public void dispatchEvent(String eventName, JSONObject jsonData) {
        if (host != null) {
            host.dispatchEvent(eventName, new Object[]{jsonData});
        }
    }

    @Deprecated
    public boolean isComputed() {
        return computed;
    }

    /**
     * release the host
     */
    public void release() {
        // The host reference is kept, so a later computeJs calls release on it again before
        // replacing it.
        if (host != null) {
            host.release();
        }
    }

    /**
     * Custom writer for writeToParcel; it receives the same flags that writeToParcel was given.
     */
    public interface SerializeHandler {
        void write(PicassoVCInput input, Parcel dest, int flags);
    }
}
