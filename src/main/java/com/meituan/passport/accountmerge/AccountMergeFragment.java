/*
 * Runs a modal account-merge dialog for one user. The update button either opens an external merge
 * screen or calls the union API. Four point views then animate in a loop until the API outcome
 * sets a finish flag, after which a success or failure result appears. Boolean fields are shared
 * between Rx callbacks, animation listeners and Handler messages, and these carry control from
 * step to step. CloseAnimListener turns each animation end into an event that hides the view and
 * triggers the next step. Every close path goes through completeClose, and the user field must be
 * set before onCreate, or the fragment removes itself.
 */
package com.meituan.passport.accountmerge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.Utils;

import java.lang.ref.WeakReference;

import rx.Notification;
import rx.Observable;
import rx.subjects.PublishSubject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AccountMergeFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "accountmergefragment";

    private View rootView;
    private View windowCloseView;
    private View updateButton;
    private View window;
    private AppCompatTextView rocketView;
    private TextView resultText;
    private View background;
    private Animation updateButtonExitAnim;
    private Animation closeButtonExitAnim;
    private Animation rocketFlyAnim;
    private Animation windowExitAnim;
    private Animation backgroundExitAnim;
    private Animation pointStartAnim;
    private Animation pointResetAnim;

    /**
     * Read at the end of each point's middle animation: false keeps the points looping, true lets
     * them play their end animation. Setting it is what stops the waiting loop.
     */
    private boolean animateOnFinish = false;
    /**
     * Chooses the success or failure result text. Only when true does showWithDelay schedule the
     * window exit.
     */
    private boolean updateSuccess = true;
    /**
     * Set through markPendingResume and cleared by the next onResume, which then plays the success
     * sequence without calling the API.
     */
    private boolean pendingResume = false;
    /**
     * Guard that makes completeClose dismiss and emit at most once, whichever close path fires
     * first.
     */
    private boolean closeRequested = false;
    /**
     * Must be assigned before onCreate. Its token, needVerifyUnion, unionJumpUrl and mobile decide
     * the update button's path and the window text.
     */
    protected User user;
    /**
     * Receives the user once, when the dialog closes, whether the union succeeded or failed. Being
     * a PublishSubject, a subscriber that subscribes after that emission does not get it.
     */
    protected PublishSubject<User> resultSubject = PublishSubject.create();

    /**
     * Filled in layout order in onViewCreated. startPointAnimations indexes 0 to 3, and onResume
     * reads index 0.
     */
    private View [] pointViews;
    private AccountApi accountApi = AccountApiFactory.getInstance().create();

    /**
     * Replaces every occurrence of the placeholder with the user's mobile, or removes it when the
     * user or mobile is missing. For example, "Sent to ${user.mobile}" with mobile "555" gives
     * "Sent to 555", and with no user gives "Sent to ". An empty resource gives "".
     */
    private String getTextWithMobile(@StringRes int id, User user) {
        String text = getString(id);
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.contains("${user.mobile}")) {
            if (user == null || TextUtils.isEmpty(user.mobile)) {
                text = text.replace("${user.mobile}", "");
            } else {
                text = text.replace("${user.mobile}", user.mobile);
            }
        }
        return text;
    }

    private void performUnion(String mergeToken) {
        // materialize turns the request's value and error into Notification items, so an error
        // arrives as data instead of terminating the subscribers. cache makes all subscriptions
        // below share one request and see the same notifications.
        Observable<Notification<Result<User>>> unionNotifications = Observable
                .just(mergeToken)
                .flatMap(mergeToken1 -> createUnionObservable(mergeToken1))
                .materialize()
                .cache();

        // Only ApiException errors, cast so their code can be read.
        Observable<ApiException> unionErrors = unionNotifications
                .filter(notification -> notification.isOnError() && notification.getThrowable() instanceof ApiException)
                .map(notification -> notification.getThrowable())
                .cast(ApiException.class);

        // Every error that is not an ApiException.
        Observable<Throwable> unionOtherErrors = unionNotifications
                .filter(notification -> notification.isOnError() && !(notification.getThrowable() instanceof ApiException))
                .map(notification -> notification.getThrowable());

        // Despite the name, this holds ApiExceptions whose code is not 101178; they join the other
        // errors in onUnionFailure. Code 101178 goes to onApiError on the next line. Both handlers
        // call markFailed, so either way the points finish and a failure result shows.
        Observable<ApiException> unionTokenExpired = unionErrors.filter(user1 -> 101178 != user1.code);
        unionErrors.filter(user1 -> 101178 == user1.code).subscribe(ObservableUtils.actionSubscriber(apiException -> onApiError(apiException)));

        Observable<Throwable> unionErrorsCombined = Observable.merge(unionOtherErrors, unionTokenExpired);
        unionErrorsCombined.subscribe(ObservableUtils.actionSubscriber(throwable -> onUnionFailure(throwable)));

        // A successful value calls onUnionSuccess, which only flips the flags. The looping points
        // then play their end animation on their next cycle.
        unionNotifications.filter(unionResultNotification -> unionResultNotification.isOnNext()).map(unionResultNotification -> unionResultNotification.getValue()).subscribe(ObservableUtils.actionSubscriber(user -> onUnionSuccess(user)));
    }

    /**
     * Each call creates a fresh handler, so its completion count starts at zero. Delays are (reset
     * ? 0 : 1000) + i * 63: with reset they are 0, 63, 126 and 189 ms; without it, 1000, 1063,
     * 1126 and 1189 ms.
     */
    private void startPointAnimations(boolean reset) {
        PointAnimHandler mHandler = new PointAnimHandler(this);
        for (int i = 0; i < 4; ++i) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(0, pointViews[i]), (reset ? 0 : 1000) + i * 63);
        }
    }

    /**
     * Needs rootView's window token, so it must run after onCreateView.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Called when resultText's entrance ends; CloseAnimListener has just set it GONE, so it is
     * made visible again here. Only on success is the window exit posted after 800 ms; on failure
     * the text stays, showing its retry link.
     */
    final void showWithDelay(View view) {
        view.setVisibility(View.VISIBLE);
        if (updateSuccess) {
            new DelayHandler(this).sendEmptyMessageDelayed(0, 800);
        }
    }

    /**
     * Each listener hides its view when the animation ends, then triggers the next step. The close
     * button's exit starts the points, the result text's entrance calls showWithDelay, the close
     * button's reset entrance calls showCloseButton, and the background's exit closes the dialog.
     */
    private void setupAnimations() {
        CloseAnimListener updateButtonCloseAnimListener = new CloseAnimListener(updateButton, this);
        CloseAnimListener closeButtonCloseAnimListener = new CloseAnimListener(windowCloseView, this);
        CloseAnimListener backgroundCloseAnimListener = new CloseAnimListener(background, this);
        CloseAnimListener pointStartAnimListener = new CloseAnimListener(resultText, this);
        // Wraps windowCloseView because pointResetAnim is attached only to that view in
        // showResult.
        CloseAnimListener pointResetAnimListener = new CloseAnimListener(windowCloseView, this);

        // Clearing the click listener when the exit starts stops a second tap on a button that is
        // leaving.
        closeButtonCloseAnimListener.startEvents().subscribe(ObservableUtils.actionSubscriber(view -> view.setOnClickListener(null)));
        closeButtonCloseAnimListener.endEvents().subscribe(ObservableUtils.actionSubscriber(view -> onRetryPointsClick(view)));
        updateButtonCloseAnimListener.startEvents().subscribe(ObservableUtils.actionSubscriber(view -> view.setOnClickListener(null)));
        backgroundCloseAnimListener.endEvents().subscribe(ObservableUtils.actionSubscriber(view -> onBackClick(view)));
        pointStartAnimListener.endEvents().subscribe(ObservableUtils.actionSubscriber(view -> showWithDelay(view)));
        pointResetAnimListener.endEvents().subscribe(ObservableUtils.actionSubscriber(view -> showCloseButton(view)));
        updateButtonExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_update_button_exit);
        closeButtonExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_close_button_exit);
        rocketFlyAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_rocket_fly);
        windowExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_window_exit);
        // Same resource as closeButtonExitAnim, but a separate instance, because an Animation
        // holds a single listener.
        backgroundExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_close_button_exit);
        pointStartAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_point_start);
        // Separate instance of the point start resource, so the close button's reset entrance gets
        // its own listener apart from the result text's.
        pointResetAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_point_start);
        updateButtonExitAnim.setAnimationListener(updateButtonCloseAnimListener);
        closeButtonExitAnim.setAnimationListener(closeButtonCloseAnimListener);
        // The window's listener only hides the window; closing the dialog is driven by the
        // background exit ending.
        windowExitAnim.setInterpolator(new AnticipateInterpolator(2f));
        windowExitAnim.setAnimationListener(new CloseAnimListener(window, this));
        backgroundExitAnim.setAnimationListener(backgroundCloseAnimListener);
        pointStartAnim.setAnimationListener(pointStartAnimListener);
        pointResetAnim.setAnimationListener(pointResetAnimListener);
    }

    /**
     * Initial listeners. Tapping the close view closes at once; that listener is cleared when its
     * exit starts and is later replaced by showCloseButton.
     */
    private void bindClickListeners() {
        windowCloseView.setOnClickListener((view) -> onRetryClick(view));
        updateButton.setOnClickListener(view -> onUpdateClick(view));
    }

    /**
     * Dismisses first, then emits the user. Cancel, close, background exit and the close view's
     * first click all end here.
     */
    private void completeClose() {
        if (!closeRequested) {
            closeRequested = true;
            // dismiss the dialog
            dismiss();
            resultSubject.onNext(user);
        }
    }

    /**
     * Called by PointAnimHandler once all four points have finished their end animation.
     */
    private void showResult() {
        resultText.setVisibility(View.VISIBLE);
        if (updateSuccess) {
            resultText.setSelected(true);
            resultText.setText(R.string.passport_am_update_success);
        } else {
            resultText.setSelected(false);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(getString(R.string.passport_am_repart_update));
            spannableString.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Cleared so the restarted points loop until the new request's outcome
                            // sets it again.
                            animateOnFinish = false;
                            // Only needVerifyUnion 1 retries in place. For any other value, the
                            // link just clears the flag.
                            if (user.needVerifyUnion == 1) {
                                performUnion(user.token);
                                startPointAnimations(true);
                                windowCloseView.setVisibility(View.GONE);
                                resultText.setVisibility(View.GONE);
                            }
                        }
                    }, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.passport_am_union_failed)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(getString(R.string.passport_am_update_failed)).append(spannableString);
            resultText.setMovementMethod(LinkMovementMethod.getInstance());
            resultText.setText(builder);

            // setAnimation attaches pointResetAnim without an explicit start. Its listener later
            // calls showCloseButton, which gives the close view onCloseClick.
            windowCloseView.setVisibility(View.VISIBLE);
            windowCloseView.setAnimation(pointResetAnim);
        }
        // The result text's entrance; its end leads to showWithDelay.
        resultText.startAnimation(pointStartAnim);
    }

    /**
     * Needs a non-null user and token. needVerifyUnion 2 with a jump URL hands off to another
     * activity; 1 calls the API and starts the exit animations, whose close-button end starts the
     * points. Any other value does nothing.
     */
    private void handleUnionAction() {
        if (user == null || user.token == null) {
            return;
        }
        if (user.needVerifyUnion == 2 && !TextUtils.isEmpty(user.unionJumpUrl)) {
            launchMergeActivity();
        } else if (user.needVerifyUnion == 1) {
            performUnion(user.token);
            startCloseAnimations();
        }
    }

    /**
     * Request code 12 goes through the activity's startActivityForResult, so the result reaches
     * the host activity, not this fragment. markPendingResume lets the caller have the success
     * sequence played on the next onResume.
     */
    private void launchMergeActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("token", user.token);
        bundle.putString("jumpUrl", user.unionJumpUrl);
        Intent mergeIntent = new Intent("com.meituan.android.intent.action.accountmerge");
        mergeIntent.putExtras(bundle);

        getActivity().startActivityForResult(mergeIntent, 12);
    }

    /**
     * rocketFlyAnim has no listener, so only the two button exits drive later steps.
     */
    private void startCloseAnimations() {
        updateButton.startAnimation(updateButtonExitAnim);
        windowCloseView.startAnimation(closeButtonExitAnim);
        rocketView.startAnimation(rocketFlyAnim);
    }

    /**
     * Both setters make animateOnFinish true, so the looping points end either way; only
     * updateSuccess differs.
     */
    private void markFailed() {
        animateOnFinish = true;
        updateSuccess = false;
    }

    private void markSuccess() {
        animateOnFinish = true;
        updateSuccess = true;
    }

    /////////////////////////////////////////////
    // Observable creators
    /////////////////////////////////////////////

    Observable<Result<User>> createUnionObservable(String mergeToken) {
        // performUnion materializes the union's outcome itself, so its errors reach their handlers
        return ObservableUtils.observeWithDeviceIds((mtDeviceId, mtFingerprint) ->
                requestUnionUser(mergeToken, mtDeviceId, mtFingerprint));
    }

    /**
     * Performs the API call with the device id and fingerprint supplied by createUnionObservable.
     */
    Observable<Result<User>> requestUnionUser(String mergeToken, String mtDeviceId, String mtFingerprint) {
        return accountApi.unionUser(mergeToken, mtDeviceId, mtFingerprint);
    }


    /////////////////////////////////////////////
    // Various view events
    /////////////////////////////////////////////

    void onUpdateClick(View view) {
        handleUnionAction();
    }

    void onApiError(ApiException apiException) {
        markFailed();
    }

    void onUnionSuccess(Result<User> userResult) {
        markSuccess();
    }

    void onUnionFailure(Throwable throwable) {
        markFailed();
    }

    /**
     * Closes the dialog, like the other close handlers.
     */
    void onRetryClick(View view) {
        completeClose();
    }

    /**
     * Runs after the reset entrance ended and hid the view; it shows the view again with a close
     * action.
     */
    void showCloseButton(View view) {
        windowCloseView.setVisibility(View.VISIBLE);
        windowCloseView.setOnClickListener(view1 -> onCloseClick(view1));
    }

    void onCloseClick(View view) {
        completeClose();
    }

    void onBackClick(View view) {
        completeClose();
    }

    /**
     * Only sets the flag; the success sequence starts from onResume.
     */
    public void markPendingResume() {
        pendingResume = true;
    }

    /**
     * Reached when the close button's exit ends, which is how the points begin after a union
     * request.
     */
    void onRetryPointsClick(View view) {
        startPointAnimations(true);
    }

    /**
     * Called by DelayHandler. The background's exit end then closes the dialog through
     * onBackClick.
     */
    public void playWindowExit() {
        background.startAnimation(backgroundExitAnim);
        window.startAnimation(windowExitAnim);
    }

    /**
     * A cancel, such as a back press, closes the same way as the buttons.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        completeClose();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);

        // A fragment with no user removes itself; commitAllowingStateLoss lets this run even after
        // state was saved.
        if (user == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        if (getParentFragment() == null) {
            // A retained instance keeps user, flags and resultSubject across configuration
            // changes, while onViewCreated rebinds the new views.
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.passport_fragment_account_merge, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are set before the animations, so once the close button's exit starts the
        // points, each one plays its end animation after its first middle cycle.
        if (pendingResume) {
            animateOnFinish = true;
            updateSuccess = true;
            pendingResume = false;
            startCloseAnimations();
        }

        // restart the point animations if the points are showing
        if (pointViews[0].getVisibility() == View.VISIBLE) {
            // Reset delays start the four points again at 0 to 189 ms, under a new handler with a
            // zero count.
            startPointAnimations(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must come before bindClickListeners and setupAnimations, which dereference
        // the fields.
        windowCloseView = view.findViewById(R.id.passport_am_window_close);
        updateButton = view.findViewById(R.id.passport_am_update_button);
        window = view.findViewById(R.id.passport_am_window);
        rocketView = (AppCompatTextView) view.findViewById(R.id.passport_am_window_rocket);
        background = view.findViewById(R.id.passport_am_background);
        resultText = (TextView) view.findViewById(R.id.passport_am_result);
        pointViews = new View[]{
                view.findViewById(R.id.passport_am_point1),
                view.findViewById(R.id.passport_am_point2),
                view.findViewById(R.id.passport_am_point3),
                view.findViewById(R.id.passport_am_point4)
        };
        TextView planeTitle = (TextView) view.findViewById(R.id.passport_am_window_plane_title);
        planeTitle.setText(getString(R.string.passport_am_account_update));
        //show mobile num in the plane text when needed.
        String textWithMobile = getTextWithMobile(R.string.passport_am_plane_text, this.user);
        TextView planeText = (TextView) view.findViewById(R.id.passport_am_window_plane_text);
        planeText.setText(textWithMobile);

        // Both backgrounds are tinted with the theme color from Utils.
        ViewCompat.setBackgroundTintList(view.findViewById(R.id.passport_am_window_bg), ColorStateList.valueOf(Utils.getThemeColor(getContext())));
        ViewCompat.setBackgroundTintList(rocketView, ColorStateList.valueOf(Utils.getThemeColor(getContext())));
        hideKeyboard();
        bindClickListeners();
        setupAnimations();
    }

    /**
     * Starts one point's chain per message: start, then middle repeated while animateOnFinish is
     * false, then end. It counts the end animations and shows the result after the fourth.
     */
    static class PointAnimHandler extends Handler {

        /**
         * Per handler instance. Each startPointAnimations call begins a new count at zero.
         */
        Integer completedCount = 0;
        WeakReference<AccountMergeFragment> fragmentRef;

        PointAnimHandler(AccountMergeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        void onPointAnimEnd(AccountMergeFragment fragment, View ignored) {
            synchronized (completedCount) {
                ++completedCount;
                // Only the fourth completion triggers showResult; later ones exceed 4 and do
                // nothing.
                if (completedCount == 4) {
                    fragment.showResult();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View pointView = (View) msg.obj;
            AccountMergeFragment fragment = fragmentRef.get();
            // A message is dropped if the fragment is gone or not visible. That point then never
            // completes, so showResult does not run for that round.
            if (fragment != null && fragment.isVisible() && pointView != null) {
                // New Animation objects per point, because each point needs its own listeners.
                Animation pointStartAnim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.passport_am_point_start);
                Animation pointMiddleAnim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.passport_am_point_middle);
                Animation pointEndAnim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.passport_am_point_end);
                CloseAnimListener pointEndAnimListener = new CloseAnimListener(pointView, fragment);
                CloseAnimListener pointStartAnimListener = new CloseAnimListener(pointView, fragment);
                CloseAnimListener pointMiddleAnimListener = new CloseAnimListener(pointView, fragment);
                pointStartAnim.setAnimationListener(pointStartAnimListener);
                pointMiddleAnim.setAnimationListener(pointMiddleAnimListener);
                pointEndAnim.setAnimationListener(pointEndAnimListener);
                pointStartAnimListener.endEvents().subscribe(ObservableUtils.actionSubscriber(view -> {
                    // CloseAnimListener has just set the view GONE, so visibility is restored
                    // before the next phase.
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(pointMiddleAnim);
                }));
                pointMiddleAnimListener.endEvents()
                        .subscribe(ObservableUtils.actionSubscriber(view -> {
                            view.setVisibility(View.VISIBLE);
                            // animateOnFinish is read on every cycle, so a flag set by the Rx
                            // callbacks takes effect at the next middle end.
                            if (fragment.animateOnFinish) {
                                view.startAnimation(pointEndAnim);
                            } else {
                                view.startAnimation(pointMiddleAnim);
                            }
                        }));
                pointEndAnimListener.endEvents().subscribe(ObservableUtils.actionSubscriber(view -> onPointAnimEnd(fragment, view)));
                pointView.startAnimation(pointStartAnim);
                pointView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posted by showWithDelay; it plays the window exit only if the fragment is still visible.
     */
    private static class DelayHandler extends Handler {

        WeakReference<AccountMergeFragment> fragmentRef;

        DelayHandler(AccountMergeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AccountMergeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isVisible()) {
                fragment.playWindowExit();
            }
        }
    }

    /**
     * Holds weak references to its view and fragment. It ignores events once either is gone or the
     * fragment is no longer added, so a detached fragment's chain stops.
     */
    private static class CloseAnimListener implements Animation.AnimationListener {

        WeakReference<View> viewRef;
        WeakReference<Fragment> fragmentRef;
        private PublishSubject<View> endSubject;
        private PublishSubject<View> startSubject;

        CloseAnimListener(View view, Fragment fragment) {
            viewRef = new WeakReference<>(view);
            fragmentRef = new WeakReference<>(fragment);
            endSubject = PublishSubject.create();
            startSubject = PublishSubject.create();
        }

        Observable<View> endEvents() {
            return endSubject;
        }

        Observable<View> startEvents() {
            return startSubject;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            View view = viewRef.get();
            Fragment fragment = fragmentRef.get();
            if (view == null || fragment == null || !fragment.isAdded()) {
                return;
            }
            startSubject.onNext(view);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            View view = viewRef.get();
            Fragment fragment = fragmentRef.get();
            if (view == null || fragment == null || !fragment.isAdded()) {
                return;
            }
            // Subscribers always receive a view that has already been cleared and set to GONE, so
            // any step that continues must show it again.
            view.clearAnimation();
            view.setVisibility(View.GONE);
            endSubject.onNext(view);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }
    }
}
