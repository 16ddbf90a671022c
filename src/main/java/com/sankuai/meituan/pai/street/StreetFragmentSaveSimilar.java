/*
 * Lists the points similar to a new point before it is saved, with the point's name on top.
 * Complete runs PoiSubmitTask with the fragment's arguments plus step 2. After a successful save
 * with is_commit set, the photos in photo_info are queued on the shared uploader under the
 * returned point id, and the page waits for that upload. Without is_commit, the save shows a toast
 * and goes back. Cancel and a finished save navigate BACK, which StreetActivity turns into the
 * new-point list. The progress dialog and the disabled button last from the tap until
 * SimilarSaveCallback or PhotoCommitCallback calls setSaving.
 */
package com.sankuai.meituan.pai.street;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.NewPoiSaveResult;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.street.task.PoiSubmitTask;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StreetFragmentSaveSimilar extends BaseFragment {

	/**
	 * Disabled while a save or upload runs; setSaving turns it back on.
	 */
	Button saveButton;
	/**
	 * A missing list in the arguments becomes an empty one.
	 */
	private ArrayList<StreetPoi> similarPois;

	public static Fragment newInstance() {
		return new StreetFragmentSaveSimilar();
	}

	/** The similar points of a new point being saved (or committed), with its photos. */
	public static Fragment newInstance(List<StreetPoi> similarPois, boolean isCommit, PoiInfo poiInfo, List<SavePhotoInfo> photos) {
		// Both lists must be non-null: each is copied into an ArrayList, the only list type the
		// bundle stores.
		Bundle args = new Bundle();
		args.putParcelableArrayList("save_similar_list", new ArrayList<StreetPoi>(similarPois));
		args.putBoolean("is_commit", isCommit);
		args.putParcelable("poi_info", poiInfo);
		args.putParcelableArrayList("photo_info", new ArrayList<SavePhotoInfo>(photos));
		Fragment fragment = new StreetFragmentSaveSimilar();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.lay_save_similar, null);

		TextView pointNameView=(TextView) rootView
				.findViewById(R.id.point_name);
		// Missing arguments, a missing poi_info or a null name all show an empty name.
		String pointName="";
		Bundle data = getArguments();
		if (data != null) {
			PoiInfo savePoi = data.getParcelable("poi_info");
			String address="";
			if(savePoi!=null) {
				pointName=savePoi.getPointName();
				address=savePoi.getAddress();
			}
			if(pointName==null) {
				pointName="";
			}
			similarPois = data.getParcelableArrayList("save_similar_list");
			if (similarPois == null) {
				similarPois = new ArrayList<StreetPoi>();
			}
		}
		pointNameView.setText(pointName);
		saveButton = (Button) rootView.findViewById(R.id.save);
		saveButton.setText(R.string.complete);
		saveButton.setOnClickListener(new SimilarConfirmClickListener(this));

		final Button cancelButton = (Button) rootView.findViewById(R.id.cancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new SimilarCancelClickListener(this));

		ListView content = (ListView) rootView.findViewById(R.id.listview);
		StreetPoiAdapter adapter = new StreetPoiAdapter(getActivity());
		// The similar points use the same adapter type as the new-point list.
		adapter.setItems(similarPois);
		content.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	final void confirm() {
		Bundle data = getArguments();
		boolean hasPhoto = false;
		if (data != null) {
			// is_commit decides whether photos are uploaded after the save, and it is false when
			// absent.
			hasPhoto = data.getBoolean("is_commit", false);
		}
		submitSave(hasPhoto);
	}

	/**
	 * BACK makes StreetActivity show the new-point list again.
	 */
	final void goBack() {
		((StreetNavigator) getActivity()).navigate(
				NavigationAction.BACK, null);
	}

	private Bundle prepareArguments() {
		Bundle data = getArguments();
		// Adds step 2 to the fragment's own arguments bundle, so arguments must exist; the same
		// bundle is sent and kept for the photo upload.
		data.putInt("step", 2);
		return data;
	}

	/**
	 * 保存提交新Poi
	 */
	private void submitSave(final boolean hasPhoto) {
		// Only works inside an activity that can navigate; otherwise the tap does nothing.
		if (this.getActivity() == null
				|| !(this.getActivity() instanceof StreetNavigator)) {
			return;
		}
		// The button is off before the task starts, so a second tap cannot start another save.
		updateButtons(hasPhoto);
		final Bundle data = prepareArguments();
		PoiSubmitTask task = new PoiSubmitTask(getActivity(),
				new SimilarSaveCallback(this,hasPhoto,data));
		task.submit(data);
	}

	final void onCommitResult(long poiId, Bundle data, boolean hasPhoto) {
		if (hasPhoto) {
			// The listener is added before the request and before start, so the end of this upload
			// cannot be missed.
			DataManager.getInstance().getUploader()
					.addListener(new PhotoCommitCallback(this, poiId));
			PhotoCommitRequest request = new PhotoCommitRequest();
			request.setPoiId(poiId);
			request.setType(2);
			List<PhotoInfo> photos = new LinkedList<PhotoInfo>();
			List<SavePhotoInfo>savePhotos = data
					.getParcelableArrayList("photo_info");
			if (savePhotos != null) {
				for (SavePhotoInfo savePhoto : savePhotos) {
					PhotoInfo photo = new PhotoInfo();
					photo.setType(savePhoto.getType());
					photo.setPath(savePhoto.getPath());
					photo.setHash(savePhoto.getHash());
					// Each saved photo becomes a PhotoInfo with its type, local path and hash and
					// an empty url; a missing photo_info list uploads none.
					photo.setUrl("");
					photos.add(photo);
				}
			}
			request.setPhotos(photos);
			DataManager.getInstance().getUploader().addRequest(request);
			DataManager.getInstance().getUploader()
					.start();
		} else {
			if (this.getActivity() instanceof StreetNavigator) {
				// Without photos the save is the end of the flow: progress off, a toast, and back
				// to the list.
				setSaving(false);
				Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
				((StreetNavigator) getActivity()).navigate(
						NavigationAction.BACK, null);
			}
		}

	
	}

	private void updateButtons(boolean hasPhoto) {
		if (hasPhoto) {
			// The progress text tells a commit with photos apart from a plain save.
			showProgress(R.string.submitting);
		} else {
			showProgress(R.string.saving);
		}

		saveButton.setEnabled(false);
	}

	final void setSaving(boolean saving) {
		// Ends the progress and turns the save button on again.
		hideProgress();
		saveButton.setEnabled(true);
	}

	private static class SimilarConfirmClickListener implements View.OnClickListener {
		private final StreetFragmentSaveSimilar fragment;

		SimilarConfirmClickListener(StreetFragmentSaveSimilar fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.confirm();
		}
	}

	private static class SimilarCancelClickListener implements View.OnClickListener {
		private final StreetFragmentSaveSimilar fragment;

		SimilarCancelClickListener(StreetFragmentSaveSimilar fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.goBack();
		}
	}

	/** The save's answer: the point is kept whatever is similar; its photos follow when there are some. */
	private static class SimilarSaveCallback implements PoiSubmitTask.Callback {
		private final StreetFragmentSaveSimilar fragment;
		private final boolean hasPhoto;
		private final Bundle data;

		SimilarSaveCallback(StreetFragmentSaveSimilar fragment, boolean hasPhoto, Bundle data) {
			this.fragment = fragment;
			this.hasPhoto = hasPhoto;
			this.data = data;
		}

		@Override
		public void onSuccess(NewPoiSaveResult result) {
			// The point id from the save result is the id the photos are uploaded under.
			fragment.onCommitResult(result.getZbPoiId(), data, hasPhoto);
		}

		@Override
		public void onFailure(String message) {
			fragment.setSaving(false);
			if (fragment.getActivity() != null) {
				// A null message falls back to a fixed text.
				Toast.makeText(fragment.getActivity(), message == null ? "保存失败" : message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The photos' upload ended: the page says how, and goes back after a success. */
	private static class PhotoCommitCallback implements DataManager.UploadListener {
		private final StreetFragmentSaveSimilar fragment;
		private final long poiId;

		PhotoCommitCallback(StreetFragmentSaveSimilar fragment, long poiId) {
			this.fragment = fragment;
			this.poiId = poiId;
		}

		@Override
		public void onFinish(PhotoCommitRequest request, boolean success) {
			// The uploader tells every listener of every request's end: only this point's counts.
			if (request.getPoiId() != poiId) {
				return;
			}
			// Removed once its own request ends, and before the activity check, so even a detached
			// fragment stops listening.
			DataManager.getInstance().getUploader().removeListener(this);
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.setSaving(false);
			Toast.makeText(fragment.getActivity(), success ? "提交成功" : "提交失败", Toast.LENGTH_SHORT).show();
			// A failed upload leaves the page open with the save button on again.
			if (success && fragment.getActivity() instanceof StreetNavigator) {
				((StreetNavigator) fragment.getActivity()).navigate(NavigationAction.BACK, null);
			}
		}
	}
}
