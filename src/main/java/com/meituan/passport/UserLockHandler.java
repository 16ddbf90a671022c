/*
 * Queues account-lock events, shows an unlock dialog for each in turn and hands the resulting
 * token or error back to whoever raised the event. requestLock wraps dispatchLockEvent: on
 * subscription the caller is first attached to the shared messages stream, and only then is the
 * event pushed into the events subject. The subject's concatMap runs createLockObservable and so
 * showUnlockDialog one event at a time. Dialog results travel as Notification objects, so an error
 * reaches the caller through the map in the constructor instead of ending the shared chain.
 * showLockDialogWithCallback sits on top, writing the token into UserCenter or logging out, then
 * reporting through Callback.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.meituan.passport.pojo.User;

import java.lang.ref.WeakReference;

import rx.Notification;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class UserLockHandler {
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_LOCKED = 402;
    public static final int CODE_FROZEN = 403;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_FORBIDDEN = 405;

    /**
     * Entry point of the pipeline; a PublishSubject replays nothing, so an event pushed while
     * nobody is subscribed to messages is lost.
     */
    private final PublishSubject<UserLockEvent> events;
    /**
     * Shared result stream; because take(1) follows share(), each subscriber receives at most one
     * value or error and then completes.
     */
    private final Observable<String> messages;

    private static UserLockHandler instance;

    private UserLockHandler() {
        events = PublishSubject.create();
        // concatMap waits for one event's dialog stream to complete before subscribing to the
        // next, so lock dialogs are shown one after another.
        Observable<Notification<String>> notifications = events.concatMap(this::createLockObservable);
        // Turns the unlock notifications back into token values or errors
        messages = notifications.share().take(1).map(n -> {
            // Completion notifications are filtered out upstream, so this branch sees only error
            // notifications, which are rethrown so the subscriber gets onError.
            if (!n.isOnNext()) {
                throw OnErrorThrowable.from(n.getThrowable());
            } else {
                return n.getValue();
            }
        });
    }

    /**
     * Lazily created process-wide instance; synchronized so concurrent first calls build only one.
     */
    public synchronized static UserLockHandler getInstance() {
        if (instance == null) {
            instance = new UserLockHandler();
        }
        return instance;
    }

    private Observable<Notification<String>> showUnlockDialog(UserLockEvent event) {
        Activity activity = event.activityRef.get();
        // The event holds the activity weakly; if it has been collected, nothing is shown and the
        // stream completes without a notification.
        if (activity == null) {
            return Observable.empty();
        } else {
            if (activity instanceof FragmentActivity) {
                final UserLockDialogFragment fragment = new UserLockDialogFragment();
                Bundle args = new Bundle();
                args.putString("username", event.username);
                args.putInt("code", event.code);
                args.putString("message", event.message);
                fragment.setArguments(args);
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "userlock").commitAllowingStateLoss();
                // materialize turns the fragment's error into an ordinary item and the filter
                // drops its completion item, so a failed unlock does not terminate the concatMap
                // used for later events.
                return fragment.getUnlockObservable().materialize().filter(n -> {
                            return n.isOnNext() || n.isOnError();
                        }
                );
            } else {
                // Dialogs need a support FragmentManager; any other activity yields an error
                // notification that messages rethrows to the caller.
                return Observable.just(Notification.createOnError(new IllegalArgumentException("Activity not an instance of FragmentActivity")));
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Observable<String> requestLock(int code, String message, String username, Activity activity) {
        final UserLockEvent event = new UserLockEvent(code, message, username, activity);
        // Deferred: nothing is queued until the returned Observable is subscribed, and each
        // subscription queues its own event.
        return Observable.create(subscriber -> dispatchLockEvent(event, subscriber));
    }

    Observable createLockObservable(final UserLockEvent event) {
        // Raw Observable of Notification items for concatMap; subscribing to it is what shows the
        // dialog.
        return Observable.create(subscriber -> dispatchUnlockEvent(event, subscriber));
    }

    public void showLockDialog(final Activity activity, @IntRange(from = CODE_UNAUTHORIZED, to = CODE_FORBIDDEN) int code, String message) {
        showLockDialogWithCallback(activity, code, message, null);
    }

    public void showLockDialogWithCallback(final Activity activity, @IntRange(from = CODE_UNAUTHORIZED, to = CODE_FORBIDDEN) final int code, String message, final Callback callback) {
        // if not logged in, show dialog only
        final UserCenter center = UserCenter.getInstance((Context) activity);
        // A username is only passed while a user is logged in; otherwise the dialog gets null.
        final Observable<String> tokens = requestLock(code, message, (center.isLogin() ? center.getUser().username : null), activity);
        // One-element array so the lambdas can record that the callback already fired from onNext,
        // keeping onCompleted from calling it again.
        final boolean[] handled = {false};
        tokens.subscribe(token -> {
                            // Code 401 or a logged-out state leaves the stored user untouched, and
                            // the callback then fires only from onCompleted. Example: code 402
                            // while logged in with token t stores t, reports success here and sets
                            // handled, so onCompleted stays silent.
                            if (code != CODE_UNAUTHORIZED && center.isLogin()) {
                                User user = center.getUser();
                                user.token = token;
                                center.setUser(user);

                                if (callback != null) {
                                    handled[0] = true;
                                    callback.onResult(true, null);
                                }
                            }
                        }
                , e -> {
                    // Any failure ends the active session before the callback reports false with
                    // the error.
                    if (center.isLogin()) {
                        center.logout();
                    }
                    if (callback != null) {
                        callback.onResult(false, e);
                    }
                }, () -> {
                    if (callback != null && !handled[0]) {
                        callback.onResult(true, null);
                    }
                }
        );
    }

    void dispatchLockEvent(UserLockEvent event, Subscriber subscriber) {

        Observable<String> source;
        Action1<String> onNext;
        Action1<Throwable> onError;
        Action0 onCompleted;
        Subscription subscription;
        // The caller must be attached to messages before the event is pushed: subscribing connects
        // share() to events, and without that subscriber the event would be dropped.
        source = messages;
        onNext = (Action1<String>) subscriber::onNext;
        onError = (Action1<Throwable>) subscriber::onError;
        onCompleted = () -> {
            subscriber.onCompleted();
        };

        subscription = source.subscribe(onNext, onError, onCompleted);
        // Tying the inner subscription to the outer subscriber means unsubscribing from
        // requestLock's Observable also detaches from messages.
        subscriber.add(subscription);


        events.onNext(event);

    }

    void dispatchUnlockEvent(UserLockEvent event, Subscriber subscriber) {
        final Observable<Notification<String>> source;
        final Action1<Notification<String>> onNext;
        final Action1<Throwable> onError;
        final Action0 onCompleted;
        final Subscription subscription;
        // Subscribing here shows the dialog; its notifications are forwarded unchanged to
        // concatMap's inner subscriber.
        source = showUnlockDialog(event);
        onNext = (Action1<Notification<String>>) subscriber::onNext;
        onError = (Action1<Throwable>) subscriber::onError;
        onCompleted = () -> {
            subscriber.onCompleted();
        };

        subscription = source.subscribe(onNext, onError, onCompleted);
        subscriber.add(subscription);
    }

    static class UserLockEvent {
        final int code;
        final String message;
        final String username;
        /**
         * Weak so a queued event does not keep an activity alive while earlier dialogs are still
         * open.
         */
        final WeakReference<Activity> activityRef;

        UserLockEvent(int code, String message, String username, Activity activity) {
            this.code = code;
            this.message = message;
            this.username = username;
            this.activityRef = new WeakReference<>(activity);
        }
    }

    public interface Callback {
        /**
         * Success is reported as true with a null error, failure as false with the error that
         * ended the stream.
         */
        void onResult(boolean isSuccess, Throwable e);
    }
}
