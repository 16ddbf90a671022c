/*
 * First screen of a voiceprint verification flow that runs inside a parent
 * VoicePrintVerifyFragment. It shows a tip and a start button. Tapping the button checks
 * microphone permission, then asks the parent's fragmentRouter to swap in VoicePrintSubFragment2.
 * Arguments travel from newInstance to onCreate through a Bundle. onAttach caches the parent, and
 * onViewCreated and both permission paths depend on it. If the user refuses the permission, a
 * dialog from OpenDetailPageUtil is shown, with a snackbar as fallback.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseTextView;

@SuppressLint("NewApi")
public class VoicePrintSubFragment1 extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onAttach by casting getParentFragment, so this fragment must be nested in a
     * VoicePrintVerifyFragment; otherwise the cast throws or the field stays null and later uses
     * fail.
     */
    private VoicePrintVerifyFragment verifyFragment;

    private static final String TAG = "VoicePrintSubFragment1";

    private BaseTextView tipsView;

    private BaseButton startButton;

    private String firstParam;
    private String secondParam;

    /**
     * The values go into the arguments Bundle so they survive fragment re-creation. firstParam
     * replaces the default tip text, while secondParam is only stored in a field here.
     */
    public static VoicePrintSubFragment1 newInstance(String firstParam, String secondParam) {
        VoicePrintSubFragment1 fragment = new VoicePrintSubFragment1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, firstParam);
        args.putString(ARG_PARAM2, secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the bare constructor has no arguments, so both fields stay null and
        // the default tip is used.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_print_sub_fragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startButton = view.findViewById(R.id.btn_start_verify);
        tipsView = view.findViewById(R.id.tips);
        // A null or empty firstParam falls back to the resource string. With no context, neither
        // branch runs and the layout's own text stays.
        if (!TextUtils.isEmpty(firstParam)) {
            tipsView.setText(firstParam);
        } else if(getContext() != null) {
            tipsView.setText(Utils.getStringSafe(R.string.yoda_voice_verify_tips1));
        }
        startButton.setOnClickListener(this);

        // "choose other type" entry: no click listener, only an event callback that logs
        verifyFragment.bindViewClick(view, R.id.yoda_voiceprint_choose_other_type, null, () -> logEvent());
    }

    static void logEvent(){
        Log.d(TAG, "onEvent: ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onViewCreated, so verifyFragment is set by the time
        // the view binds clicks.
        verifyFragment = (VoicePrintVerifyFragment) getParentFragment();

    }

    @Override
    public void onClick(View v) {
        // If permission is already granted, the flow goes straight to step two. Otherwise the
        // fragment's own requestPermissions sends the answer to onRequestPermissionsResult below,
        // tagged with request code 100.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            verifyFragment.fragmentRouter.replaceFragment(new VoicePrintSubFragment2(), "voice_fragment2");
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the code used in onClick. Only grantResults[0] is read because exactly one
        // permission was requested.
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Both branches build and show the same dialog, so the rationale flag does not
                // change what the user sees.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    try {
                        String title = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_title);
                        String msg = Utils.getStringSafe(R.string.yoda_voice_verify_permission_request_message);
                        String positiveBtnText = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_positive_text);
                        String negativeBtnText = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showOpenDetailPageDialog(getActivity(), title, msg, positiveBtnText, negativeBtnText);
                    } catch (Exception e) {
                        // Used if fetching the strings or showing the dialog throws; it shows the
                        // same message as the dialog.
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }
                } else {
                    try {
                        String title = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_title);
                        String msg = Utils.getStringSafe(R.string.yoda_voice_verify_permission_request_message);
                        String positiveBtnText = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_positive_text);
                        String negativeBtnText = Utils.getStringSafe(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showOpenDetailPageDialog(getActivity(), title, msg, positiveBtnText, negativeBtnText);
                    } catch (Exception e) {
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }

                }
            } else {
                // Same transition and tag as the granted path in onClick, so step two opens the
                // same way either way.
                verifyFragment.fragmentRouter.replaceFragment(new VoicePrintSubFragment2(), "voice_fragment2");
            }
        }
    }
}
