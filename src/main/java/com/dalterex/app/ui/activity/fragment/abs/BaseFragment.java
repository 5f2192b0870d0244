package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.dialog.CommonDialog;
import toast.ToastHelper;

/**
 * Base of the app's fragments. onCreateView builds the view through the hooks below, then runs
 * initViews and bindData; a subclass overrides whichever name of each hook it uses.
 */
public class BaseFragment extends Fragment {

    public final String TAG = getClass().getSimpleName();
    public final String tag = TAG;
    public final String logTag = TAG;

    /** The screen this fragment works for, handed on by the screen that creates it. */
    public BaseActivity activity;
    public View rootView;
    public CommonDialog loadingDialog;
    public InputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = onCreateView(inflater, container);
        initViews();
        bindData();
        return rootView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return createContentView(inflater, container);
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return createView(inflater, container);
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void initViews() {
        initView();
    }

    public void initView() {
    }

    public void bindData() {
        initData();
    }

    public void initData() {
        initEvents();
    }

    public void initEvents() {
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    public Resources getAppResources() {
        return getResources();
    }

    public boolean isPageDestroyed() {
        return !isAdded() || activity == null || activity.isPageDestroyed();
    }

    /** Toasts post to the UI thread, so workers may call them. */
    public void showToast(int resId) {
        ToastHelper.show(resId);
    }

    public void showErrorToast(int resId) {
        showToast(resId);
    }

    public void showLongToast(int resId) {
        ToastHelper.showLong(resId);
    }

    /** True when the fragment handles Back itself. */
    public boolean interceptBack() {
        return false;
    }
}
