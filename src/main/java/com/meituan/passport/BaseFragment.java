/*
 * Base fragment that links itself to its nearest host, a parent fragment or else the activity, for
 * back handling and shared arguments. In onViewCreated it registers its isReadyForBack callback
 * with the host and attaches its ArgumentsCompat to the host's arguments. In onResume it becomes
 * the host's current target, so the host's consumeBack asks this fragment. The fragment has its
 * own BackClickCompat, so its children register with it the same way. A back press thus moves down
 * the chain, and each level asks its current child before its own interceptBack. Lifecycle
 * callbacks print trace lines to standard output.
 */
package com.meituan.passport;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.base.argument.ArgumentsCompat;
import com.meituan.passport.base.argument.ArgumentsExtension;
import com.meituan.passport.base.argument.PassportArguments;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BaseFragment extends Fragment implements OnBackExtension, ArgumentsExtension {
    /**
     * Created in the constructor, so argument methods work before the view exists; cleared in
     * onDestroy.
     */
    private ArgumentsCompat arguments;
    /**
     * Created only in onViewCreated; setTarget, register and isBackHandled dereference it, so they
     * need the view to be created first.
     */
    private BackClickCompat backClick;
    /**
     * Found in onViewCreated and set to null in onDestroy.
     */
    private OnBackExtension parentBackExtension;
    /**
     * Kept in a field because the host holds it only through a WeakReference; a lambda passed
     * inline could be collected, and the host would then treat back as not consumed.
     */
    private BackClickCompat.OnBackClicked backClicked = this::isReadyForBack;
    public BaseFragment(){
        // An empty Bundle at construction means getArguments() returns non-null from the start.
        setArguments(new Bundle());
        arguments = new ArgumentsCompat(this.getClass().getName());
    }

    @Override
    @Nullable
    public <T> T getArgument(String key) {
        return arguments.getArgument(key);
    }

    @Override
    public <T> T getArgumentOrDefault(String key, T defaultValue) {
        return arguments.getArgumentOrDefault(key, defaultValue);
    }

    @Override
    public void setTarget(Object target) {
        backClick.setTarget(target);
    }

    @Override
    public void register(Object target, BackClickCompat.OnBackClicked listener) {
        backClick.register(target, listener);
    }

    /**
     * The raw Map's entries are copied into the arguments with putAll.
     */
    public void putArgumentMap(Map args) {
        arguments.putAll(args);
    }

    /**
     * 页面需要拦截back事件时需要重写
     * @return 返回true表示页面拦截back事件
     *         返回false表示页面不拦截back事件
     */
    public boolean interceptBack() {
        return false;
    }

    @Override
    public void removeArgument(String key) {
        arguments.removeArgument(key);
    }

    @Override
    public void putArgument(String key, Object value) {
        arguments.putArgument(key, value);
    }

    final public boolean isBackHandled() {
        // Short-circuits: interceptBack is consulted only if no registered child consumed the
        // event.
        return backClick.consumeBack() || interceptBack();
    }

    @Override
    public PassportArguments getPassportArguments() {
        return arguments.getPassportArguments();
    }

    public void setArgumentIfAbsent(String key, Object value) {
        arguments.setArgumentIfAbsent(key, value);
    }

    @Override
    public boolean hasArgument(String key){
        return arguments.hasArgument(key);
    }

    /**
     * The cast is unchecked under erasure, so a type mismatch shows up at the caller's assignment
     * rather than inside this method; null means there is no parent fragment.
     */
    public <T> T getParentFragmentTyped(){
        T parent = null;
        try {
            parent = (T) getParentFragment();
        }catch (Exception ignored){

        }
        return parent;
    }

    public <T> T getActivityTyped(){
        T parent = null;
        try {
            parent = (T) getActivity();
        }catch (Exception ignored){

        }
        return parent;
    }

    boolean isReadyForBack() {
        // A fragment that is no longer added returns false even if the host can still reach its
        // listener through the weak reference.
        return isAdded() && isBackHandled();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println(this.getClass().getName() + " createActivity " + isAdded());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.out.println(this.getClass().getName() + " attach " + isAdded());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(this.getClass().getName() + " create " + isAdded());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println(this.getClass().getName() + " createView " + isAdded());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println(this.getClass().getName() + " destory");
        arguments.clear();
        // Drops the host link so a destroyed fragment does not keep its host reachable; the host's
        // weak entry for this class stays until it is replaced or collected.
        parentBackExtension = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println(this.getClass().getName() + " detach");
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println(this.getClass().getName() + " pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println(this.getClass().getName() + " resume" + isAdded());
        // The fragment resumed most recently becomes the target. Example: if A resumes and then B,
        // the host's target is B's class name, so back goes to B.
        if (parentBackExtension!=null){
            parentBackExtension.setTarget(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println(this.getClass().getName() + " saveInstance");
        // Asks the arguments to save themselves whenever state is saved.
        arguments.save();
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println(this.getClass().getName() + " start " + isAdded());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        backClick = new BackClickCompat();
        Fragment fragment = getParentFragment();
        // A parent fragment is preferred; the activity is used only when there is no suitable
        // parent and the fragment is added.
        if (fragment != null && fragment instanceof OnBackExtension){
            parentBackExtension = (OnBackExtension) fragment;
        }else if (isAdded() && getActivity() instanceof OnBackExtension){
            parentBackExtension = (OnBackExtension) getActivity();
        }
        if (parentBackExtension!=null){
            parentBackExtension.register(this, backClicked);
        }
        ArgumentsExtension parentArgumentsExtension = null;
        if (fragment != null && fragment instanceof ArgumentsExtension){
            parentArgumentsExtension = (ArgumentsExtension) fragment;
        }else if (isAdded() && getActivity() instanceof ArgumentsExtension){
            parentArgumentsExtension = (ArgumentsExtension) getActivity();
        }
        if (parentArgumentsExtension != null){
            arguments.attachParent(parentArgumentsExtension);
        }

        // super runs only after the host links exist, so subclass code that runs after this can
        // rely on them.
        super.onViewCreated(view, savedInstanceState);
        System.out.println(this.getClass().getName() + " viewCreated " + isAdded() + "");
    }
}
