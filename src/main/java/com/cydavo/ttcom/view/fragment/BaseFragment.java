/*
 * Fragment base that inflates its root view once and keeps it when the fragment's view is created
 * again. It runs initViews after the view is created and initData once the host activity is
 * created, and caches child lookups by id. onDestroyView detaches the kept root from its parent so
 * the next onCreateView can return it and have it attached again. openActivity starts another
 * activity with optional extras.
 */
package com.cydavo.ttcom.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends ViewInitFragment {

    private String simpleName;
    private SparseArray<View> views = null;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simpleName = getClass().getSimpleName();
        if (views == null) {
            views = new SparseArray<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept after the first inflation, so inflateView runs once per fragment
        // instance and later calls return the same view. A null result fails at once with a
        // NullPointerException.
        if (rootView == null) {
            rootView = inflateView(inflater, container, savedInstanceState);
            if (rootView == null) {
                throw new NullPointerException("根布局的id非法导致根布局为空,请检查后重试!");
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the kept root is reused, so initViews may
        // meet views it already set up.
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity's onCreate has finished, once for each onActivityCreated
        // call.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The kept root must leave its old parent, because a view can have only one parent and
        // returning it from the next onCreateView would otherwise fail.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Throws if no root view exists yet. Found views are cached by id for the fragment's life,
     * which matches the root being reused. A missing id is logged under the fragment's tag and
     * returns null.
     */
    public View findView(int id) {

        if (rootView == null) {
            throw new NullPointerException("请检查你的根布局id合法性或view不为空后再调用此方法!");
        }

        View childView = views.get(id);
        if (childView != null) {
            return childView;
        }

        childView = rootView.findViewById(id);
        if (childView == null) {
            Log.e(getTag(), "no view that id is " + id);
            return null;
        }
        views.put(id, childView);
        return childView;
    }

    /**
     * 打开新activity的便捷方法
     *
     * @param cls    activity类名
     * @param bundle 传递参数
     */
    public void openActivity(Class<?> cls, Bundle bundle) {

        // Does nothing while the fragment is not added, since getActivity supplies the intent's
        // context.
        if (!isAdded()) {
            return;
        }

        Intent intent = new Intent();

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * 根据资源文件渲染View
     */
    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState);
}
