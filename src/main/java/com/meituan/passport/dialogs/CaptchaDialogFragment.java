/*
 * Shows an image-captcha dialog when a server call fails with one of four ApiException codes, and
 * turns the user's answer into a new attempt at that call. showCaptchaForError adds the fragment
 * and returns an Observable that waits for the first value on inputSubject, then runs the
 * continuation with it; if the continuation fails again, the same code check runs once more.
 * Inside onCreateDialog, Rx streams load the captcha bitmap, reload it when the image is tapped,
 * clear the input on each reload and swap a progress view with the image while a load runs. The
 * positive button feeds non-empty text into inputSubject, while onCancel feeds an empty string,
 * which ends the returned Observable without calling the continuation.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.passport.R;
import com.meituan.passport.RxDialogFragment;
import com.meituan.passport.api.CaptchaApi;
import com.meituan.passport.api.CaptchaApiFactory;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.plugins.UUIDHook;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.trello.rxlifecycle.FragmentEvent;

import rx.Notification;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Each instance owns its own inputSubject, and observeInput takes only its first value, so one
 * instance answers one captcha prompt.
 */
@Deprecated
public class CaptchaDialogFragment extends RxDialogFragment {

    private static String messageKey = "message";

    /**
     * Carries the answer from the dialog both to onCaptchaResult and to the Observable returned by
     * showCaptchaForError; an empty string stands for cancellation.
     */
    private final PublishSubject<String> inputSubject = PublishSubject.create();

    /**
     * Shows the captcha dialog only for ApiException codes 101039, 101040, 101091 and 101092. Any
     * other throwable, or any other code, is handed back through Observable.error without showing a
     * dialog.
     */
    public static <T> Observable<T> showCaptchaForError(Throwable throwable, FragmentActivity activity,
                                                                  Func1<String, Observable<T>> continuation) {
        if (!(throwable instanceof ApiException)) {
            return Observable.error(throwable);
        }
        ApiException apiException = (ApiException) throwable;
        switch (apiException.code) {
            case 101039:
            case 101040:
            case 101091:
            case 101092:
                CaptchaDialogFragment captchaDialogFragment = new CaptchaDialogFragment();

                // Codes 101039 and 101091 keep the tap-to-change prompt, while 101040 and 101092
                // replace it with the captcha error text.
                int message = R.string.passport_safety_verify_click_change_image;
                switch (apiException.code) {
                    case 101040:
                    case 101092:
                        message = R.string.passport_captcha_error;
                }
                Bundle args = new Bundle();
                args.putInt(messageKey, message);
                captchaDialogFragment.setArguments(args);

                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where a plain commit would throw.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(captchaDialogFragment, "captcha")
                        .commitAllowingStateLoss();

                // For example, the user enters an answer, the continuation repeats the request,
                // and if that fails with 101040 a fresh dialog opens showing the captcha error
                // text.
                return captchaDialogFragment.observeInput()
                        .flatMap(s -> callWithErrorHandler(continuation, activity, s));
            default:
                return Observable.error(throwable);
        }
    }

    private void bindDialogButtons(AlertDialog dialog, EditText editText, DialogInterface dialogInterface) {
        // Dialog buttons exist only once the dialog is shown, which is why this runs from the show
        // listener; share lets the two subscriptions below use one click source.
        Observable<Void> positiveButtonClicked = RxView.clicks(dialog.getButton(AlertDialog.BUTTON_POSITIVE)).share()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        // An empty field leaves the dialog open and shows a snackbar instead of sending an answer.
        positiveButtonClicked.filter(isTextEmpty(editText))
                .subscribe(ObservableUtils.createSubscriber(this::showCaptchaIsNull));

        // Only non-empty text reaches inputSubject, so an empty string there can only come from
        // onCancel.
        positiveButtonClicked.map(getTextValue(editText))
                .filter(CaptchaDialogFragment::hasText)
                .subscribe((Observer) inputSubject);
    }

    private void showCaptchaIsNull(Void v) {
        PassportSnackbarBuilder.make(this.getDialog().getWindow().getDecorView(), R.string.passport_captcha_is_null).show();
    }

    private static Func1<Object, Boolean> alwaysTrue() {
        return o -> true;
    }

    @NonNull
    private static Func1<Notification<Bitmap>, Boolean> alwaysFalse() {
        return o -> false;
    }

    @NonNull
    private static Func1<Boolean, Integer> invisibleIfTrue() {
        return b -> b ? View.INVISIBLE : View.VISIBLE;
    }

    @NonNull
    private static Func1<Boolean, Integer> visibleIfTrue() {
        return b -> b ? View.VISIBLE : View.INVISIBLE;
    }

    private static Observable callWithErrorHandler(
            Func1 func, FragmentActivity activity, String input) {
        // The empty string sent by onCancel completes the stream here, so the continuation is
        // never called.
        if (TextUtils.isEmpty(input)) {
            return Observable.empty();
        }
        // A failure from the continuation goes back through showCaptchaForError: a captcha code
        // opens a new dialog, and any other error is passed on unchanged.
        return ((Observable) func.call(input)).onErrorResumeNext(throwable -> handleCaptchaError(activity, func, (Throwable) throwable));
    }

    private static Observable handleCaptchaError(
            FragmentActivity activity, Func1 func, Throwable throwable) {
        return showCaptchaForError(throwable, activity, func);
    }

    private static Observable<Bitmap> fetchCaptcha(CaptchaApi captchaApi, String uuid) {
        // retry(0) adds no retries; any failure of the main API switches to the backup API with
        // the same UUID.
        return captchaApi.captcha(uuid)
                .retry(0L)
                .onErrorResumeNext(throwable -> fetchBackupCaptcha(uuid, throwable));
    }

    private static Observable<Bitmap> fetchBackupCaptcha(String uuid, Throwable ignore) {
        return CaptchaApiFactory.getInstance().createBackUp()
                .captchaBackup(uuid);
    }

    private static Observable<Notification<Bitmap>> fetchCaptchaWithUuid(
            UUIDHook uuidHook, CaptchaApi captchaApi, Object ignore) {
        // materialize turns an error into a Notification value, so a failed load does not
        // terminate the refresh chain that switchMap feeds.
        return uuidHook.getUUID()
                .flatMap(uuid -> fetchCaptcha(captchaApi, uuid))
                // the picture is shown, so it is handed on on the main thread
                .observeOn(AndroidSchedulers.mainThread())
                .materialize();
    }

    @NonNull
    private static Func1<Void, Boolean> isTextEmpty(EditText editText) {
        return _void -> TextUtils.isEmpty(editText.getText());
    }

    @NonNull
    private static Func1<Void, String> getTextValue(EditText editText) {
        return _void -> editText.getText().toString();
    }

    private static Boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    private static void clearText(EditText text, Object ignore) {
        text.setText("");
    }

    private static Boolean hasText(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Completion and error both mark the end of one load, and each of them hides the progress view
     * again.
     */
    private static Boolean isTerminal(Notification<Bitmap> notification) {
        return notification.isOnCompleted() || notification.isOnError();
    }

    /**
     * take(1) passes on only the first answer and then completes, so later values on the subject
     * are ignored.
     */
    private Observable<String> observeInput() {
        return inputSubject.take(1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.passport_entry_image_content);
        // Arguments are set only by showCaptchaForError; without them the dialog shows no message.
        if (getArguments() != null) {
            builder.setMessage(getArguments().getInt(messageKey));
        }

        UUIDHook uuidHook = PassportPlugins.getInstance().getUUIDHook();
        CaptchaApi captchaApi = CaptchaApiFactory.getInstance().create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.passport_dialog_captcha, null);

        // Converts 24dp to pixels for the side padding; at a density of 2.0 this gives 48 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        root.setPadding(padding, 0, padding, 0);
        // The null listeners leave button handling to bindDialogButtons, and dismissal on a valid
        // answer comes from onCaptchaResult.
        builder.setView(root)
                .setPositiveButton(R.string.passport_confirm, null)
                .setNegativeButton(R.string.passport_cancel, null);
        ImageView image = (ImageView) root.findViewById(R.id.captcha_image);
        View loading = root.findViewById(R.id.captcha_loading_progress);
        EditText editText = (EditText) root.findViewById(R.id.captcha);

        PublishSubject<Notification<Bitmap>> imageRequest = PublishSubject.create();

        Observable<Void> imageViewClicked = RxView.clicks(image).share();
        // startWith fires the first load as soon as the dialog is created, before any tap.
        Observable<Object> refreshImage = ObservableUtils.combine(imageViewClicked, imageRequest)
                .cast(Object.class)
                .startWith(new Object());  // Starts the first one
        // switchMap drops a load still in flight when a new refresh arrives, so only the newest
        // image is shown.
        refreshImage
                .switchMap(o -> fetchCaptchaWithUuid(uuidHook, captchaApi, o))
                .compose(bindToLifecycle())
                .subscribe((Observer) imageRequest);

        // Only onNext notifications carry a bitmap; completion and error notifications are skipped
        // here.
        Observable<Bitmap> imageBitmap = imageRequest.filter(o -> o.isOnNext())
                .map(o -> o.getValue())
                .compose(bindToLifecycle());
        imageBitmap.subscribe(ObservableUtils.createSubscriber(image::setImageBitmap));

        // Becomes true on each refresh and false when a load completes or fails.
        Observable<Boolean> disableImage = refreshImage.map(alwaysTrue())
                .mergeWith(imageRequest.filter(o -> isTerminal(o)).map(o -> alwaysFalse().call(o)));

        // Each new image needs a new answer, so the old text is cleared.
        refreshImage
                .compose(bindToLifecycle())
                .subscribe(ObservableUtils.createSubscriber(o -> clearText(editText, o)));

        // true shows the progress view while a load runs; false hides it.
        disableImage
                .map(visibleIfTrue())
                .compose(bindToLifecycle())
                .subscribe(ObservableUtils.createSubscriber(loading::setVisibility));

        // Mirror of the progress view: the image is hidden during a load and shown once the load
        // ends.
        disableImage.map(invisibleIfTrue())
                .compose(bindToLifecycle())
                .subscribe(ObservableUtils.createSubscriber(image::setVisibility));

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> bindDialogButtons(dialog, editText, dialogInterface));

        // Skips the empty string sent by onCancel, so only a real answer dismisses the dialog.
        inputSubject.filter(s -> isNotEmpty(s))
                .subscribe(ObservableUtils.createSubscriber(s -> onCaptchaResult(s)));

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The empty string completes the caller's waiting Observable without a new attempt.
        inputSubject.onNext("");
    }

    private void onCaptchaResult(String input) {
        // Runs only for a non-empty answer and closes the dialog once it has been sent.
        dismiss();
    }
}
