/*
 * A capture step form for adding a store: name, floor, category, up to two facade photos and up to
 * two telephone photos. onCreate takes the saved point from the arguments and the prices and
 * categories from the MallActivity host; onViewCreated wires the listeners and fills defaults.
 * Photos arrive through onPhotoCaptured (requests 101 and 102) and leave through the album
 * screen's result. After each change updateButtons recomputes the enabled buttons,
 * updatePhotoVisibility hides a capture row once both its slots are full, and syncPhotosToHost
 * writes the paths into the host's task. Submit packs the form through buildSaveBundle into a
 * COMMIT action, and paths, category index and album path are kept across state saves.
 */
package com.sankuai.meituan.pai.mall.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.mall.MallAction;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreCategory;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSavePoi;
import com.sankuai.meituan.pai.model.datarequest.street.model.PriceRequirement;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPhotoList;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPhotoList.Photo;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;
import com.sankuai.meituan.pai.steps.AlbumActivity;
import com.sankuai.meituan.pai.steps.CaptureStepFragment;
import com.sankuai.meituan.pai.steps.CaptureHost;

import java.util.List;

import roboguice.inject.InjectView;

public class StoreStepFragment extends CaptureStepFragment {

	// page 间数据传递
	StoreSavePoi savePoi; // initial from original poi
	/**
	 * May be null; then showPrices leaves the default hints, submit stays disabled and
	 * buildSaveBundle sends a fresh StreetPoiPrice instead.
	 */
	private StreetPoiPrice prices;

	// views
	@InjectView(R.id.btn_commit)
	Button submitButton;
	@InjectView(R.id.capture_btn_next)
	private Button quitButton;
	@InjectView(R.id.street_name)
	private TextView titleView;
	@InjectView(R.id.street_price)
	private TextView priceView;

	// 第二行：name/category/floor
	@InjectView(R.id.street_poi_name_text)
	EditText nameEdit;
	@InjectView(R.id.street_floor_text)
	EditText countEdit;
	@InjectView(R.id.route_catelogue_text)
	private TextView categoryNameView;
	@InjectView(R.id.store_poi_category_text)
	private TextView categoryView;
	@InjectView(R.id.store_poi_category)
	private TextView categoryClickView;
	@InjectView(2131296553)
	private LinearLayout categoryRow;
	// 第三行：门脸照
	@InjectView(R.id.street_takepic_2_hint)
	private TextView photoHintView;
	@InjectView(R.id.street_takepic_2_price)
	private TextView telephonePriceLabel;

	@InjectView(R.id.store_facade_pic)
	private LinearLayout facadeLayout;
	@InjectView(R.id.btn_commit_one)
	private Button facadeButton;
	@InjectView(R.id.store_phone_one)
	private Button telephoneButton;
	@InjectView(R.id.picture_one)
	private ImageView facadePhoto1;
	/**
	 * Facade photo slots: slot 1 is filled first and slot 2 only while slot 1 holds a path; null
	 * marks an empty slot.
	 */
	String facadeFilePath1;
	@InjectView(R.id.picture_two)
	private ImageView facadePhoto2;
	String facadeFilePath2;
	// 第四行 电话照
	@InjectView(R.id.street_takepic_3_hint)
	private TextView phoneHintView;
	@InjectView(R.id.street_takepic_3_price)
	private TextView phonePriceView;

	@InjectView(R.id.store_phone_pic)
	private LinearLayout telephoneLayout;
	@InjectView(R.id.phone_picture_one)
	private ImageView telephonePhoto1;
	/**
	 * Telephone photo slots, with the same fill order and null meaning empty as the facade slots.
	 */
	String telephoneFilePath1;
	@InjectView(R.id.phone_picture_two)
	private ImageView telephonePhoto2;
	String telephoneFilePath2;

	/**
	 * Path last opened in the album screen; onActivityResult compares it with each slot to find
	 * the one to clear.
	 */
	private String pendingUri;

	/**
	 * Index into categories and categoryNames; -1 means no category is chosen, which keeps submit
	 * and telephone capture disabled.
	 */
	private int categoryIndex = -1;
	/**
	 * Set by onCategorySelected from the chosen category, or 0 when none is valid, and sent as the
	 * saved store's type id.
	 */
	private int typeId;
	private List<StoreCategory> categories;
	/**
	 * Parallel to categories, one display name per entry, used as the dialog's items.
	 */
	private String[] categoryNames;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("新增门店");

		View v = inflater.inflate(R.layout.street_single_indicator, container, false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("StoreStepFragment", "onCreate()");

		Bundle args = getArguments();
		if (args != null) {
			savePoi = (StoreSavePoi) args.getSerializable("save_poi");
		}

		// The host must be a MallActivity; the cast fails otherwise.
		prices = ((MallActivity) this.getActivity()).getStreetPoiPrice();

		categories = ((MallActivity) this.getActivity()).getStoreCategories();
	}

	/**
	 * Clears name, category and all four photo slots but leaves the floor text; the final sync
	 * pushes the emptied paths to the host task.
	 */
	public void resetForm() {
		nameEdit.setText("");
		categoryNameView.setText("");
		setCategoryIndex(-1);

		facadePhoto1.setImageResource(R.drawable.related_pic);
		facadePhoto2.setImageResource(R.drawable.related_pic);
		telephonePhoto1.setImageResource(R.drawable.related_pic);
		telephonePhoto2.setImageResource(R.drawable.related_pic);

		facadeFilePath1 = null;
		facadeFilePath2 = null;
		telephoneFilePath1 = null;
		telephoneFilePath2 = null;

		updatePhotoVisibility();
		updateButtons();
		syncPhotosToHost();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		nameEdit.setOnEditorActionListener(new EditorActionListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
		quitButton.setOnClickListener(new QuitStepClickListener(this));

		categoryView.setOnClickListener(new CategoryViewClickListener(this));
		categoryClickView.setOnClickListener(new CategoryClickListener(this));
		facadeButton.setOnClickListener(new FacadeButtonClickListener(this));
		categoryRow.setOnClickListener(new CategoryRowClickListener(this));

		// The category kept by this fragment (none at first) decides whether submit and telephone
		// capture are enabled.
		onCategorySelected();

		telephoneButton.setOnClickListener(new TelephoneButtonClickListener(this));

		facadePhoto1.setOnClickListener(new FacadePhoto1ClickListener(this));
		facadePhoto2.setOnClickListener(new FacadePhoto2ClickListener(this));
		telephonePhoto1.setOnClickListener(new TelephonePhoto1ClickListener(this));
		telephonePhoto2.setOnClickListener(new TelephonePhoto2ClickListener(this));

		// Title comes from the host's current poi, which must be a MallPoi.
		titleView.setText(((MallPoi) ((CaptureHost) getActivity()).getPoi()).getPointName());

		// Default floor 1, matching the fallback in buildSavePoi.
		countEdit.setText("1");
		photoHintView.setText("请拍门图");
		phoneHintView.setText("请拍电话");

		showPrices();
		updateButtons();
		// A recreated view has fresh ImageViews, so paths still held by this instance are decoded
		// into them again.
		restorePhotos();

		// init category names
		buildCategoryNames();
	}

	/**
	 * Decodes each stored path back into its ImageView, then refreshes buttons and row visibility
	 * from the same paths.
	 */
	private void restorePhotos() {
		if (facadeFilePath1 != null) {
			facadePhoto1.setImageBitmap(BitmapFactory.decodeFile(facadeFilePath1));
		}
		if (facadeFilePath2 != null) {
			facadePhoto2.setImageBitmap(BitmapFactory.decodeFile(facadeFilePath2));
		}
		if (telephoneFilePath1 != null) {
			telephonePhoto1.setImageBitmap(BitmapFactory.decodeFile(telephoneFilePath1));
		}
		if (telephoneFilePath2 != null) {
			telephonePhoto2.setImageBitmap(BitmapFactory.decodeFile(telephoneFilePath2));
		}

		updateButtons();
		updatePhotoVisibility();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys read back in onViewStateRestored; the category index is saved, not the type id,
		// which is rebuilt from it.
		outState.putString("deleteuri", pendingUri);
		outState.putString("file_three_one", facadeFilePath1);
		outState.putString("file_three_two", facadeFilePath2);
		outState.putString("file_four_one", telephoneFilePath1);
		outState.putString("file_four_two", telephoneFilePath2);
		outState.putInt("category_index", categoryIndex);
	}

	/**
	 * Runs after onViewCreated, so restored values override the defaults set there.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			pendingUri = savedInstanceState.getString("deleteuri");
			// The index must be set before onCategorySelected, which reads it to restore the
			// category name and type id.
			setCategoryIndex(savedInstanceState.getInt("category_index", -1));
			onCategorySelected();

			facadeFilePath1 = savedInstanceState.getString("file_three_one");
			if (facadeFilePath1 != null) {
				facadePhoto1.setImageBitmap(BitmapFactory.decodeFile(facadeFilePath1));
			}

			facadeFilePath2 = savedInstanceState.getString("file_three_two");
			if (facadeFilePath2 != null) {
				facadePhoto2.setImageBitmap(BitmapFactory.decodeFile(facadeFilePath2));
			}

			telephoneFilePath1 = savedInstanceState.getString("file_four_one");
			if (telephoneFilePath1 != null) {
				telephonePhoto1.setImageBitmap(BitmapFactory.decodeFile(telephoneFilePath1));
			}

			telephoneFilePath2 = savedInstanceState.getString("file_four_two");
			if (telephoneFilePath2 != null) {
				telephonePhoto2.setImageBitmap(BitmapFactory.decodeFile(telephoneFilePath2));
			}

			updatePhotoVisibility();
			updateButtons();
			syncPhotosToHost();
		}
	}

	/**
	 * An empty path is ignored, so tapping a placeholder with no photo does nothing; request code
	 * 10 is what onActivityResult checks.
	 */
	private void openAlbum(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			pendingUri = uri;
			Intent intent = new Intent(getActivity(), AlbumActivity.class);
			intent.putExtra("path", uri);
			startActivityForResult(intent, 10);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 200 from the album request changes the slots; any other result leaves
		// every photo in place.
		if (requestCode == 10 && resultCode == 200) {
			// Keeps slot 1 filled first: with slots a and b and pendingUri a, slot 1 takes b's
			// image and path and slot 2 becomes empty.
			if (TextUtils.equals(pendingUri, facadeFilePath1)) {
				if (!TextUtils.isEmpty(facadeFilePath2)) {
					facadePhoto1.setImageDrawable(facadePhoto2.getDrawable());
					facadePhoto2.setImageResource(R.drawable.related_pic);

					facadeFilePath1 = facadeFilePath2;
					facadeFilePath2 = null;
				} else {
					facadePhoto1.setImageResource(R.drawable.related_pic);

					facadeFilePath1 = null;
				}
			} else if (TextUtils.equals(pendingUri, facadeFilePath2)) {
				facadePhoto2.setImageResource(R.drawable.related_pic);

				facadeFilePath2 = null;
			} else if (TextUtils.equals(pendingUri, telephoneFilePath1)) {
				if (!TextUtils.isEmpty(telephoneFilePath2)) {
					telephonePhoto1.setImageDrawable(telephonePhoto2.getDrawable());
					telephonePhoto2.setImageResource(R.drawable.related_pic);

					telephoneFilePath1 = telephoneFilePath2;
					telephoneFilePath2 = null;
				} else {
					telephonePhoto1.setImageResource(R.drawable.related_pic);

					telephoneFilePath1 = null;
				}
			} else if (TextUtils.equals(pendingUri, telephoneFilePath2)) {
				telephonePhoto2.setImageResource(R.drawable.related_pic);

				telephoneFilePath2 = null;
			}

			updatePhotoVisibility();
			updateButtons();
			syncPhotosToHost();
		}
	}

	/**
	 * A capture row stays visible only while its second slot is empty, so at most two photos of
	 * each kind can be taken.
	 */
	private void updatePhotoVisibility() {
		facadeLayout.setVisibility(this.facadeFilePath2 == null ? View.VISIBLE : View.GONE);
		telephoneLayout.setVisibility(this.telephoneFilePath2 == null ? View.VISIBLE : View.GONE);
	}

	// 绑定价格
	private void showPrices() {
		// With no prices, the plain hints set in onViewCreated stay and no price text is shown.
		if (prices != null) {
			// title price
			int price = prices.getAddress().getPrice();
			// A price of 0 hides the title price; otherwise it is divided by 100, so 250 shows as
			// 2.5元.
			if (price == 0) {
				priceView.setVisibility(View.GONE);
			} else {
				priceView.setText(String.valueOf(price / 100.0) + "元");
			}

			// facade price
			PriceRequirement required = prices.getPointName().getRequiredType();
			price = prices.getPointName().getPrice();
			// An OPTIONAL requirement adds a red (可选) marker to the hint; any other requirement
			// shows the plain hint.
			if (required == PriceRequirement.OPTIONAL) {
				photoHintView.setText(Html.fromHtml("请拍门图 <font color=\"#ff0000\">" + "(可选)" + "</font>"));
			} else {
				photoHintView.setText("请拍门图");
			}
			// This label, in the facade row, shows the facade price.
			telephonePriceLabel.setText(String.valueOf(price / 100.0) + "元");

			// telephone price
			required = prices.getPhone().getRequiredType();
			price = prices.getPhone().getPrice();
			if (required == PriceRequirement.OPTIONAL) {
				phoneHintView.setText(Html.fromHtml("请拍电话 <font color=\"#ff0000\">" + "(可选)" + "</font>"));
			} else {
				phoneHintView.setText("请拍电话");
			}

			phonePriceView.setText(String.valueOf(price / 100.0) + "元");
		}
	}

	/**
	 * Submit needs a category plus a first photo of each kind whose price is not OPTIONAL; for
	 * example, facade required, phone optional, category chosen and one facade photo is enough.
	 */
	final void updateButtons() {
		boolean saveEnable = false;

		facadeButton.setEnabled(true);

		// Telephone capture needs both a chosen category and a first facade photo.
		telephoneButton.setEnabled(getCategoryIndex() != -1 && facadeFilePath1 != null);

		// Without prices there is no way to judge the requirements, so submit stays disabled.
		if (prices == null) {
			saveEnable = false;
		} else {
			boolean facadeOptional = prices.getPointName().getRequiredType() == PriceRequirement.OPTIONAL;
			boolean phoneOptional = prices.getPhone().getRequiredType() == PriceRequirement.OPTIONAL;
			boolean facadeReady = facadeOptional || facadeFilePath1 != null;
			boolean phoneReady = phoneOptional || telephoneFilePath1 != null;
			boolean categoryReady = getCategoryIndex() != -1;
			saveEnable = facadeReady && phoneReady && categoryReady;
		}
		submitButton.setEnabled(saveEnable);

		quitButton.setEnabled(true);

		if (!facadeButton.isEnabled()) {
			facadePhoto1.setImageResource(R.drawable.related_pic);
			facadePhoto2.setImageResource(R.drawable.related_pic);

			facadeFilePath1 = null;
			facadeFilePath2 = null;
		}

		// Whenever telephone capture is disabled its photos are dropped, so removing the only
		// facade photo also clears the telephone photos; callers sync to the host after this.
		if (!telephoneButton.isEnabled()) {
			telephonePhoto1.setImageResource(R.drawable.related_pic);
			telephonePhoto2.setImageResource(R.drawable.related_pic);

			telephoneFilePath1 = null;
			telephoneFilePath2 = null;
		}
	}

	// page 内逻辑
	@Override
	public void onPhotoCaptured(int requestCode, Bitmap bitmap, String path, LatLng latLng) {
		// 101 and 102 match the startCapture calls of the facade and telephone buttons; any other
		// code is ignored.
		switch (requestCode) {
			case 101:
				// The first empty slot takes the photo; once slot 2 is filled its row is hidden,
				// so no third photo arrives.
				if (TextUtils.isEmpty(this.facadeFilePath1)) {
					facadePhoto1.setImageBitmap(bitmap);
					this.facadeFilePath1 = path;
				} else {
					facadePhoto2.setImageBitmap(bitmap);
					this.facadeFilePath2 = path;
				}
				// updateButtons runs before the sync, so any telephone photos it clears are also
				// cleared in the host task.
				updateButtons();
				updatePhotoVisibility();
				syncPhotosToHost();
				break;
			case 102:
				if (TextUtils.isEmpty(telephoneFilePath1)) {
					telephonePhoto1.setImageBitmap(bitmap);
					telephoneFilePath1 = path;
				} else {
					telephonePhoto2.setImageBitmap(bitmap);
					telephoneFilePath2 = path;
				}
				updateButtons();
				updatePhotoVisibility();
				syncPhotosToHost();
				break;
		}
	}

	/**
	 * Joins each kind's paths with ";" into the host task: slots a.jpg and b.jpg give
	 * "a.jpg;b.jpg", one photo gives "a.jpg", none gives null.
	 */
	private void syncPhotosToHost() {
		// Does nothing when the fragment is detached or the host is not a CaptureHost.
		if (getActivity() != null && getActivity() instanceof CaptureHost) {
			CaptureHost host = (CaptureHost) getActivity();
			String facadePics = TextUtils.isEmpty(facadeFilePath1) ? null : facadeFilePath1;
			if (!TextUtils.isEmpty(facadeFilePath2)) {
				if (!TextUtils.isEmpty(facadePics)) {
					facadePics += ";";
				}
				facadePics += facadeFilePath2;
			}
			host.getTask().setFacadePics(facadePics);

			String phonePics = TextUtils.isEmpty(telephoneFilePath1) ? null : telephoneFilePath1;
			if (!TextUtils.isEmpty(telephoneFilePath2)) {
				if (!TextUtils.isEmpty(phonePics)) {
					phonePics += ";";
				}
				phonePics += telephoneFilePath2;
			}
			host.getTask().setTelephonePics(phonePics);
		}
	}

	/**
	 * Bundle keys: save_poi (null without a save_poi argument), prices, and photo_list_json
	 * holding building, facade and telephone photos.
	 */
	final Bundle buildSaveBundle() {
		StoreSavePoi poi = buildSavePoi();
		Bundle poiBundle = new Bundle();
		poiBundle.putSerializable("save_poi", poi);

		StreetPoiPrice price = (prices == null) ? StreetPoiPrice.newInstance() : prices;
		poiBundle.putParcelable("prices", price);

		// photo types: 1 building, 2 facade, 3 telephone
		StreetPoiPhotoList photos = StreetPoiPhotoList.newInstance();
		// Building photos are read from the host task as a ";"-joined string; when it holds a ";",
		// the first two pieces are used.
		String buildingPics = ((CaptureHost) getActivity()).getTask().getBuildingPics();
		if (!TextUtils.isEmpty(buildingPics)) {
			if (buildingPics.contains(";")) {
				String[] pics = buildingPics.split(";");
				photos.addNotEmpty(new Photo(1, pics[0]));
				photos.addNotEmpty(new Photo(1, pics[1]));
			} else {
				photos.addNotEmpty(new Photo(1, buildingPics));
			}
		}

		photos.addNotEmpty(new Photo(2, facadeFilePath1));
		photos.addNotEmpty(new Photo(2, facadeFilePath2));
		photos.addNotEmpty(new Photo(3, telephoneFilePath1));
		photos.addNotEmpty(new Photo(3, telephoneFilePath2));

		poiBundle.putString("photo_list_json", photos.toJsonStr());
		return poiBundle;
	}

	/**
	 * Copies location, address, accuracy and parent id from the original point, and takes name and
	 * floor from the form; phone is blank, type is 1 and the type id comes from the category.
	 */
	private StoreSavePoi buildSavePoi() {
		StoreSavePoi poi = null;
		if (savePoi == null) {
			return null;
		}

		// 0 when no valid category is chosen, as set by onCategorySelected.
		int typeId = getTypeId();

		poi = new StoreSavePoi();

		poi.setPointName(nameEdit.getText().toString());
		poi.setLongitude(savePoi.getLongitude());
		poi.setLatitude(savePoi.getLatitude());
		poi.setAddress(savePoi.getAddress());
		poi.setPhone("");
		poi.setAccuracy(savePoi.getAccuracy());
		// An empty or non-numeric floor falls back to the default of 1.
		int floor = 1;
		try {
			floor = Integer.parseInt(countEdit.getText().toString());
		} catch (NumberFormatException e) {
		}
		poi.setFloor(floor);
		poi.setType(1);
		poi.setTypeId(typeId);
		poi.setParentId(savePoi.getParentId());

		return poi;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.d("StoreStepFragment", "onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("StoreStepFragment", "onDestroy()");
	}

	// Category 选择框的选项
	private void buildCategoryNames() {
		// Without categories the names stay null, and showCategoryDialog then shows an empty list.
		if (categories == null) {
			categoryNames = null;
		} else {
			categoryNames = new String[categories.size()];
			int index = 0;
			for (StoreCategory category : categories) {
				String name = category.getName();
				// A null category name becomes "" so the dialog has a row for every category.
				name = name == null ? "" : name;
				categoryNames[index++] = name;
			}
		}
	}

	/**
	 * With index -1 or no categories, the lookup throws inside the try, leaving an empty name and
	 * type id 0.
	 */
	final void onCategorySelected() {
		int index = getCategoryIndex();
		StoreCategory category = null;
		int typeId = 0;
		String name = "";

		try {
			category = categories.get(index);
			typeId = category.getTypeId();
			name = category.getName();
		} catch (Exception e) {

		}
		categoryNameView.setText(name);
		setTypeId(typeId);
	}

	final void showCategoryDialog() {
		// An empty array gives a dialog with no items instead of failing on null.
		if (categoryNames == null) {
			categoryNames = new String[0];
		}

		// -1 shows the dialog with no item checked.
		int checked = getCategoryIndex();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setSingleChoiceItems(categoryNames, checked, new CategoryChoiceListener(this)).show();
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}

	public void setCategoryIndex(int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	/** Done on the name's keyboard: the buttons follow the form. */
	static class EditorActionListener implements TextView.OnEditorActionListener {
		private final StoreStepFragment fragment;

		EditorActionListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action refreshes the buttons; returning false leaves the editor's
			// default handling running.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				fragment.updateButtons();
			}
			return false;
		}
	}

	/** Submit: the store is saved and its photos committed. */
	static class SubmitClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		SubmitClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			((MallActivity) fragment.getActivity()).onAction(MallAction.COMMIT, fragment.buildSaveBundle());
		}
	}

	/** Next: this store is left, the form starts again. */
	static class QuitStepClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		QuitStepClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			((MallActivity) fragment.getActivity()).onAction(MallAction.QUIT_AND_NEXT, null);
		}
	}

	/** The category row: its choice. */
	static class CategoryViewClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		CategoryViewClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showCategoryDialog();
		}
	}

	/** The category row: its choice. */
	static class CategoryClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		CategoryClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showCategoryDialog();
		}
	}

	/** The category row: its choice. */
	static class CategoryRowClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		CategoryRowClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.showCategoryDialog();
		}
	}

	/** A facade photo (request 101). */
	static class FacadeButtonClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		FacadeButtonClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// startCapture comes from CaptureStepFragment; the photo comes back through
			// onPhotoCaptured with the same code 101.
			fragment.startCapture(101);
		}
	}

	/** A telephone photo (request 102). */
	static class TelephoneButtonClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		TelephoneButtonClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The photo comes back through onPhotoCaptured with code 102, which fills the
			// telephone slots.
			fragment.startCapture(102);
		}
	}

	/** The photo's review. */
	static class FacadePhoto1ClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		FacadePhoto1ClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The path is read at click time, so the album opens the photo now in slot 1; an empty
			// slot is ignored by openAlbum.
			fragment.openAlbum(fragment.facadeFilePath1);
		}
	}

	/** The photo's review. */
	static class FacadePhoto2ClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		FacadePhoto2ClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.facadeFilePath2);
		}
	}

	/** The photo's review. */
	static class TelephonePhoto1ClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		TelephonePhoto1ClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.telephoneFilePath1);
		}
	}

	/** The photo's review. */
	static class TelephonePhoto2ClickListener implements View.OnClickListener {
		private final StoreStepFragment fragment;

		TelephonePhoto2ClickListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openAlbum(fragment.telephoneFilePath2);
		}
	}

	/** The category chosen: its name and type id, and the buttons follow. */
	static class CategoryChoiceListener implements DialogInterface.OnClickListener {
		private final StoreStepFragment fragment;

		CategoryChoiceListener(StoreStepFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Order matters: the index is set first, onCategorySelected reads it for the name and
			// type id, and updateButtons reads it to enable submit and telephone capture.
			fragment.setCategoryIndex(which);
			fragment.onCategorySelected();
			fragment.updateButtons();
			dialog.dismiss();
		}
	}
}
