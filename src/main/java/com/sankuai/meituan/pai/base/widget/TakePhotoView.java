/*
 * Renders one photo-capture item of a form from a CompsRender: title, required marker, price,
 * description, an optional two-way choice between FlagOption entries, a horizontal strip of images
 * with add buttons, and a text field that shows only for one component id. setDataUI must run
 * before the click handlers, the price and type setters and the add-button logic, since they read
 * the compsRender and fragmentManager it stores. Images are held in two parallel lists, viewList
 * and imgInfoList, which addImage, setImage and removeImage keep at the same indices, and each
 * image view carries its ImageInfo as its tag. The view takes no photos itself: through listeners
 * it asks the host for camera or gallery images, reports count changes and taps that review an
 * image, and signals text edits.
 */
package com.sankuai.meituan.pai.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.model.CompsRender;
import com.sankuai.meituan.pai.model.FlagOption;
import com.sankuai.meituan.pai.taskinfo.SeeImageFragment;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.DataConversionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the choice controls, the example link and both add buttons;
 * onClick dispatches on the view id.
 */
public class TakePhotoView extends RelativeLayout implements View.OnClickListener {
    private TextView requiredTv;
    private TextView compsNameTv;
    private TextView compsMoneyTv;
    private TextView compsDesTv;
    private TextView seeExampleTv;
    private HorizontalScrollView scrollView;
    private RelativeLayout materielLayout;
    private ImageView materielYesImageView;
    private ImageView materielNoImageView;
    private TextView materielNoTv;
    private TextView materielYesTv;
    private LinearLayout imageLinearLayout;
    private ImageView paiImageView;
    private ImageView xiangceImageView;
    private LinearLayout tellphotoLayout;
    public EditText tellPhotoEditText;
    public AlertDialog dialog;
    /**
     * Image item views in display order; index i here matches index i in imgInfoList and the
     * view's position among the first children of imageLinearLayout.
     */
    private List<View> viewList;

    private List<ImageInfo> imgInfoList;
    private CompsRender compsRender;
    /**
     * Option picked through the choice controls; it stays null until one is tapped or
     * setmCurFlagOption is called.
     */
    private FlagOption curFlagOption;
    private Context context;
    private FragmentManager fragmentManager;
    private EidtChangedListener editChangedListener;

    public TakePhotoView(Context context) {
        this(context, null);
    }

    public TakePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the lists and child views are ready however the view is
     * created.
     */
    public TakePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Finds an image by the id stored in each view's tag rather than by a saved index, because
     * removals shift indices. Null views and untagged views are skipped. If two images share an
     * id, the first match wins, and -1 means there is no match.
     */
    private int findImageIndex(long imageId) {
        View view;
        ImageInfo image;
        int size = viewList.size();

        for (int i = 0; i < size; i++) {
            view = viewList.get(i);
            if (view == null) {
                continue;
            }

            image = (ImageInfo) view.getTag();
            if (image != null && image.imageId == imageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A price of 0 shows empty text instead of a zero amount; any other price is formatted and
     * followed by the 元 suffix.
     */
    private void setPriceText(double price, TextView priceTextView) {
        if (price != 0) {
            priceTextView.setText(DataConversionUtils.getFormatPrice(price) + "元");
        } else {
            priceTextView.setText("");
        }
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout to this view, so every findViewById
        // below searches that layout.
        View view = inflate(context, R.layout.widget_take_photo_view, this);
        requiredTv = (TextView) view.findViewById(R.id.required_tv);
        compsNameTv = (TextView) view.findViewById(R.id.comps_name);
        compsMoneyTv = (TextView) view.findViewById(R.id.comps_money);
        compsDesTv = (TextView) view.findViewById(R.id.comps_des);
        seeExampleTv = (TextView) view.findViewById(R.id.see_example);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_view_hv);
        materielLayout = (RelativeLayout) view.findViewById(R.id.materiel_rl);
        materielYesImageView = (ImageView) view.findViewById(R.id.materiel_yes_iv);
        materielNoImageView = (ImageView) view.findViewById(R.id.materiel_no_iv);
        materielNoTv = (TextView) view.findViewById(R.id.materiel_no_tv);
        materielYesTv = (TextView) view.findViewById(R.id.materiel_yes_tv);
        imageLinearLayout = (LinearLayout) view.findViewById(R.id.image_linear_layout);
        paiImageView = (ImageView) view.findViewById(R.id.image_pai_iv);
        xiangceImageView = (ImageView) view.findViewById(R.id.image_xiangce_iv);
        tellphotoLayout = (LinearLayout) view.findViewById(R.id.tellphoto_lt);
        tellPhotoEditText = (EditText) view.findViewById(R.id.tellphoto_et);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // With a null context, neither the lists nor the child views are created, and any later
        // call that touches them would fail.
        if (context != null) {
            viewList = new ArrayList<>();
            imgInfoList = new ArrayList<>();
            this.context = context;
            initViews(context);
        }
    }

    /**
     * Each notify helper checks for a null listener, so hosts may leave any listener unset.
     */
    private void notifyImageCountChanged(OnImageCountChangedListener imageCountChangedListener, int count) {
        if (imageCountChangedListener != null) {
            imageCountChangedListener.onImageCountChanged(count);
        }
    }

    private void notifyRequestImage(OnRequestImageListener requestImageListener, OnRequestImageListener.Type type) {
        if (requestImageListener != null) {
            requestImageListener.onRequestImage(type);
        }
    }

    private void notifyReviewImage(OnReviewImageListener reviewImageListener, int position, long imageId) {
        if (reviewImageListener != null) {
            reviewImageListener.onReviewImage(position, imageId);
        }
    }

    /**
     * The fragment gets the image address under the key url. It is added only when setDataUI
     * supplied a FragmentManager; otherwise the tap does nothing.
     */
    private void showImageFragment(String target) {
        SeeImageFragment fragment = new SeeImageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", target);
        fragment.setArguments(bundle);
        if (fragmentManager != null) {
            FragmentUtils.addFragment(fragmentManager, fragment, R.id.main_layout, false, true);
        }
    }

    private void loadImage(String url, ImageView imageView) {
        // Uses the same drawable as placeholder, as error image and for an empty or null url, so a
        // missing picture looks like the camera button.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.btn_paizhao)
                    .error(R.mipmap.btn_paizhao)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.btn_paizhao);
        }
    }

    /**
     * The first option labels the yes controls and the second labels the no controls. Each
     * FlagOption is stored as the tag of its TextView, which is where setmMaterielNoORYes reads
     * the choice back. An empty second label hides both no controls. With a single option, the no
     * controls keep the state they had in the layout.
     */
    private void updateFlagOptions() {
        FlagOption item;
        if (compsRender.flagOptions != null && compsRender.flagOptions.length > 0) {
            item = compsRender.flagOptions[0];
            if (item != null) {
                materielYesTv.setText(item.label);
                materielYesTv.setTag(item);
            }
            if (compsRender.flagOptions.length > 1) {
                item = compsRender.flagOptions[1];
                if (item != null) {
                    if (TextUtils.isEmpty(item.label)) {
                        materielNoTv.setVisibility(GONE);
                        materielNoImageView.setVisibility(GONE);
                    } else {
                        materielNoImageView.setVisibility(VISIBLE);
                        materielNoTv.setVisibility(VISIBLE);
                        materielNoTv.setText(item.label);
                        materielNoTv.setTag(item);
                    }
                }
            }
        }
    }

    /**
     * Hides the add buttons once the image count reaches maxCount. For example, with maxCount 3,
     * two images leave them visible and a third hides them. The gallery button is only updated
     * when localPicLabel is non-empty; otherwise it keeps the GONE state set in setDataUI.
     */
    private void updateAddButtons() {
        if (compsRender != null) {
            paiImageView.setVisibility(viewList.size() < compsRender.maxCount ? VISIBLE : GONE);
            if (!TextUtils.isEmpty(compsRender.localPicLabel)) {
                xiangceImageView.setVisibility(viewList.size() < compsRender.maxCount ? VISIBLE : GONE);
            }
        }
    }

    private int getDensity() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) dm.density;
    }

    /**
     * Applies a yes (true) or no (false) choice. It reveals the description, the image strip and,
     * when demoUrl is set, the example link, which setDataUI hid while a choice was pending. It
     * then swaps the check icons, reads the chosen FlagOption from the label tag, and shows price2
     * for yes or price1 for no. For example, with price1 5 and price2 8, tapping no shows 5
     * followed by 元.
     */
    private void setmMaterielNoORYes(boolean isTure) {
        int imageId1 = isTure ? R.mipmap.icon_check_type : R.mipmap.icon_normal_type;
        int imageId2 = isTure ? R.mipmap.icon_normal_type : R.mipmap.icon_check_type;

        compsDesTv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(compsRender.demoUrl)) {
            seeExampleTv.setVisibility(View.VISIBLE);
        }
        scrollView.setVisibility(View.VISIBLE);
        materielYesImageView.setImageResource(imageId1);
        materielNoImageView.setImageResource(imageId2);


        // These tags are only set by updateFlagOptions; a label without an option leaves its tag
        // null, and curFlagOption then becomes null.
        FlagOption yesFlag = (FlagOption) materielYesTv.getTag();
        FlagOption noFlag = (FlagOption) materielNoTv.getTag();
        curFlagOption = isTure ? yesFlag : noFlag;
        setPriceText(isTure ? compsRender.price2 : compsRender.price1, compsMoneyTv);
    }

    public void removeImage(int position) {
        int count = viewList.size();

        // Removal happens only when position is below the current count. It keeps both lists and
        // the layout in step, then updates the add buttons and reports the new count.
        if (count > position) {
            imgInfoList.remove(position);
            View view = viewList.remove(position);
            imageLinearLayout.removeView(view);
            updateAddButtons();
            notifyImageCountChanged(imageCountChangedListener, viewList.size());
        }
    }

    public void addImage(ImageInfo imageInfo) {
        View view = createImageView(imageInfo);
        int count = viewList.size();
        // Inserts at index count, so image views stay in insertion order ahead of any other
        // children of the layout.
        imageLinearLayout.addView(view, count);
        viewList.add(view);
        imgInfoList.add(imageInfo);

        updateAddButtons();
        notifyImageCountChanged(imageCountChangedListener, viewList.size());
    }

    /**
     * Replaces the image at position in place, or appends it when position is at or past the end.
     * Unlike addImage and removeImage, it sends no count notification. A null imageInfo is
     * ignored.
     */
    public void setImage(ImageInfo imageInfo, int position) {
        if (imageInfo != null) {
            View view;
            int count = viewList.size();

            if (count > position) {
                view = viewList.remove(position);
                imageLinearLayout.removeView(view);
                imgInfoList.remove(position);
                view = createImageView(imageInfo);
                imageLinearLayout.addView(view, position);
                viewList.add(position, view);
                imgInfoList.add(position, imageInfo);
            } else {
                view = createImageView(imageInfo);
                imageLinearLayout.addView(view, count);
                viewList.add(view);
                imgInfoList.add(imageInfo);
            }
            updateAddButtons();
        }
    }

    /**
     * True when at least one flag option exists; this decides whether the choice row is shown and
     * whether the description and strip start hidden.
     */
    public boolean hasFlagOptions() {
        return compsRender.flagOptions != null && compsRender.flagOptions.length > 0;
    }

    /**
     * Builds one strip item: the thumbnail opens a review and the delete label removes the item.
     * Both look up the current index at tap time through findImageIndex, so they still work after
     * earlier items have been removed. Returns null for a null imageInfo.
     */
    public View createImageView(final ImageInfo imageInfo) {
        View viewItem = null;

        if (imageInfo != null) {
            TextView delectImage; // 删除
            // The view is inflated without a parent, so its layout params are set here explicitly,
            // with a 10dp right margin as the gap between items.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = DipAndPxUtils.dip2px(getContext(), 10.0F);
            viewItem = LayoutInflater.from(context).inflate(R.layout.item_image_take_layout, null);
            ImageView zoomPictureImage = (ImageView) viewItem.findViewById(R.id.pai_iv);

            delectImage = (TextView) viewItem.findViewById(R.id.image_delete);
            delectImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = findImageIndex(imageInfo.getImageId());
                    removeImage(position);
                }
            });

            zoomPictureImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = findImageIndex(imageInfo.getImageId());
                    // A review is reported only while the image is still in the strip; a stale
                    // view whose id is gone gives -1 and is ignored.
                    if (position != -1) {
                        notifyReviewImage(reviewImageListener, position, imageInfo.getImageId());
                    }
                }
            });
            loadImage(imageInfo.getUrl(), zoomPictureImage);
            viewItem.setLayoutParams(params);
            viewItem.setTag(imageInfo);
        }

        return viewItem;
    }

    /**
     * Returns the field's current text, or an empty string when nothing was typed.
     */
    public String getTellphotoEtS() {
        return tellPhotoEditText.getText().toString();
    }

    public FlagOption getmCurFlagOption() {
        return curFlagOption;
    }

    public EidtChangedListener getmEidtChangedListener() {
        return editChangedListener;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this view's
     * state directly.
     */
    public List<ImageInfo> getmImgInfoList() {
        return imgInfoList;
    }

    public OnImageCountChangedListener getmOnImageCountChangedListener() {
        return imageCountChangedListener;
    }

    public OnRequestImageListener getmOnRequestImageListener() {
        return requestImageListener;
    }

    public OnReviewImageListener getmOnReviewImageListener() {
        return reviewImageListener;
    }

    public CompsRender getmUICompsRender() {
        return compsRender;
    }

    public List<View> getmViewList() {
        return viewList;
    }

    /**
     * The shutter button asks for CAMERALARGEBUILD when localPicLabel is set and for plain CAMERA
     * otherwise; the gallery button always asks for GALLERY.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.materiel_yes_tv:
            case R.id.materiel_yes_iv:
                setmMaterielNoORYes(true);
                break;
            case R.id.materiel_no_tv:
            case R.id.materiel_no_iv:
                setmMaterielNoORYes(false);
                break;
            case R.id.see_example:
                showImageFragment(compsRender.demoUrl);
                break;
            case R.id.image_pai_iv:
                if (!TextUtils.isEmpty(compsRender.localPicLabel)) {
                    notifyRequestImage(requestImageListener, OnRequestImageListener.Type.CAMERALARGEBUILD);
                } else {
                    notifyRequestImage(requestImageListener, OnRequestImageListener.Type.CAMERA);
                }
                break;
            case R.id.image_xiangce_iv:
                notifyRequestImage(requestImageListener, OnRequestImageListener.Type.GALLERY);
                break;
        }
    }

    /**
     * Binds the item to a component and stores the manager used for the example image. A null
     * compsRender stores the nulls and skips all binding. The price first shows price2, which
     * matches the yes choice in setmMaterielNoORYes.
     */
    public void setDataUI(CompsRender compsRender, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.compsRender = compsRender;
        if (null != this.compsRender) {

            // An item that is not optional shows the required marker; INVISIBLE keeps its space so
            // the title does not shift.
            requiredTv.setVisibility(this.compsRender.optional == false ? View.VISIBLE : View.INVISIBLE);
            compsNameTv.setText(this.compsRender.title);

            setPriceText(this.compsRender.price2, compsMoneyTv);
            compsDesTv.setText(this.compsRender.descInfo);

            // 设置文字描述
            if (hasFlagOptions()) {
                compsDesTv.setVisibility(GONE);
                seeExampleTv.setVisibility(GONE);
                scrollView.setVisibility(GONE);

            } else {
                compsDesTv.setVisibility(View.VISIBLE);
                seeExampleTv.setVisibility(TextUtils.isEmpty(this.compsRender.demoUrl) == true ? View.GONE : View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            }
            seeExampleTv.setOnClickListener(this);

            // 设置物料
            materielLayout.setVisibility(hasFlagOptions() == true ? View.VISIBLE : View.GONE);
            updateFlagOptions();
            materielNoTv.setOnClickListener(this);
            materielYesTv.setOnClickListener(this);
            materielYesImageView.setOnClickListener(this);
            materielNoImageView.setOnClickListener(this);

            // 设置图片
            paiImageView.setOnClickListener(this);
            xiangceImageView.setVisibility(!TextUtils.isEmpty(this.compsRender.localPicLabel) == true ? View.VISIBLE : View.GONE);
            xiangceImageView.setOnClickListener(this);

            // The text field and its hint only appear for compId 12.
            tellphotoLayout.setVisibility(this.compsRender.compId == 12 ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(this.compsRender.defaultValue)) {
                tellPhotoEditText.setHint(this.compsRender.defaultValue);
            }
            // Each call to setDataUI adds another watcher. The listener field is read on every
            // edit, so a listener set after binding still receives the callbacks.
            tellPhotoEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (editChangedListener != null) {
                        editChangedListener.onEditChanged();
                    }
                }
            });
        }
    }

    /**
     * Stores the price as price2 and shows it with the same zero rule as setPriceText; requires
     * compsRender to be set.
     */
    public void setPriceTv(double price) {
        compsRender.price2 = price;
        if (price != 0) {
            compsMoneyTv.setText(DataConversionUtils.getFormatPrice(compsRender.price2) + "元");
        } else {
            compsMoneyTv.setText("");
        }
    }

    /**
     * Only toggles visibility: the url is not stored, and a tap still opens compsRender.demoUrl.
     */
    public void setSeeExample(String url) {
        seeExampleTv.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    public void setType(int bizType) {
        compsRender.bizType = bizType;
    }

    public void setmCurFlagOption(FlagOption curFlagOption) {
        this.curFlagOption = curFlagOption;
    }

    public void setmEidtChangedListener(EidtChangedListener eidtChangedListener) {
        this.editChangedListener = eidtChangedListener;
    }

    /**
     * Replaces the list wholesale; the caller must keep it parallel to viewList, index for index,
     * or removals and replacements will act on mismatched entries.
     */
    public void setmImgInfoList(List<ImageInfo> imgInfoList) {
        this.imgInfoList = imgInfoList;
    }

    public void setmOnImageCountChangedListener(OnImageCountChangedListener imageCountChangedListener) {
        this.imageCountChangedListener = imageCountChangedListener;
    }

    public void setmOnRequestImageListener(OnRequestImageListener requestImageListener) {
        this.requestImageListener = requestImageListener;
    }

    public void setmOnReviewImageListener(OnReviewImageListener reviewImageListener) {
        this.reviewImageListener = reviewImageListener;
    }

    public void setmUICompsRender(CompsRender compsRender) {
        this.compsRender = compsRender;
    }

    /**
     * Same rule as setmImgInfoList: the list must match imgInfoList and the layout's children in
     * order and size.
     */
    public void setmViewList(List<View> viewList) {
        this.viewList = viewList;
    }

    /**
     * Describes one image in the strip. imageId is what findImageIndex matches on, and url is what
     * loadImage shows.
     */
    public static class ImageInfo implements Parcelable {

        private long imageId;
        private String url;
        private String localPath;
        private boolean selected = false;
        private double price;
        private double totalPrice;
        private float scale;
        private long timestamp;

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * The place and the path are kept where the first commit's readers read them: the latitude
         * in price, the longitude in totalPrice, the accuracy in scale, the photo's path in url and
         * localPath.
         */
        public void setLatitude(double latitude) {
            this.price = latitude;
        }

        public void setLongitude(double longitude) {
            this.totalPrice = longitude;
        }

        public void setAccuracy(float accuracy) {
            this.scale = accuracy;
        }

        public void setPath(String path) {
            this.url = this.localPath = path;
        }

        public long getImageId() {
            return imageId;
        }

        public double getLatitude() {
            return price;
        }

        public double getLongitude() {
            return totalPrice;
        }

        public float getAccuracy() {
            return scale;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setImageId(long imageId) {
            this.imageId = imageId;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setTotalPrice(double totalPrice) {
            this.totalPrice = totalPrice;
        }

        public void setUrl(String url) {
            this.url = url;
        }


        public ImageInfo() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; any field added to one side
         * must be added at the same position in the other.
         */
        protected ImageInfo(Parcel in) {
            imageId = in.readLong();
            url = in.readString();
            localPath = in.readString();
            price = in.readDouble();
            totalPrice = in.readDouble();
            scale = in.readFloat();
            // The boolean goes through the parcel as a byte: 1 for true, 0 for false.
            selected = in.readByte() != 0;
        }

        public boolean getSelected() {
            return selected;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public double getPrice() {
            return price;
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        public float getScale() {
            return scale;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(imageId);
            dest.writeString(url);
            dest.writeString(localPath);
            dest.writeDouble(price);
            dest.writeDouble(totalPrice);
            dest.writeFloat(scale);
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
            @Override
            public ImageInfo createFromParcel(Parcel in) {
                return new ImageInfo(in);
            }

            @Override
            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };
    }

    public interface OnImageCountChangedListener {
        public void onImageCountChanged(int newCount);
    }

    public interface OnRequestImageListener {
        /**
         * CAMERALARGEBUILD is sent instead of CAMERA when the component has a localPicLabel.
         */
        public static enum Type {
            CAMERA,
            CAMERALARGEBUILD,
            GALLERY;
        }

        public void onRequestImage(Type type);
    }

    public interface OnReviewImageListener {
        /**
         * position is the image's current index in the strip, and imageId is taken from its
         * ImageInfo.
         */
        public void onReviewImage(int position, long imageId);
    }

    public interface EidtChangedListener {
        public void onEditChanged();
    }

    /**
     * Each of these may stay null; every notify helper checks before calling.
     */
    private OnImageCountChangedListener imageCountChangedListener;
    private OnRequestImageListener requestImageListener;
    private OnReviewImageListener reviewImageListener;

}
