/*
 * Category list page whose view and lifecycle are delegated to a CategoryPresenterV2, which
 * reports errors back through this fragment. The category to select arrives as a firstId
 * parameter, either in the category_url argument at creation or later through updateArguments,
 * which stores it as category_id for the next time the page is shown. Retrying after a network or
 * server error shows loading and asks the application's Director to load categories again.
 */
package com.melteno.garsabex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.presenter.CategoryPresenter;
import com.melteno.garsabex.presenter.CategoryPresenterV2;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;

/**
 * 列表页，统一状态处理及页面加载hideShow处理
 */
public class CategoryFragment extends BaseFragment {
    public static final int CATEGORY_VERSION_V1 = 1;
    public static final int CATEGORY_VERSION = 2;
    private CategoryPresenter categoryPresenter;
    private Director director;

    /**
     * Starts with an empty Bundle so updateArguments has arguments to write into.
     */
    public static BaseFragment instance() {
        BaseFragment unKnow = new CategoryFragment();
        unKnow.setArguments(new Bundle());
        return unKnow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryPresenter = new CategoryPresenterV2(getActivity());
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        int prePage = bundle.getInt("referrer", 0);
        categoryPresenter.setPrePage(prePage);
        // The error guard is set before the presenter's onCreate so that it is in place while
        // onCreate runs.
        categoryPresenter.setErrorGuard(this);
        // A referrer of 1 is passed as true; any other value, including the default 0, is passed
        // as false.
        categoryPresenter.onCreate(1 == prePage);

        OneApplication app = (OneApplication) getActivity().getApplicationContext();
        director = app.getDirector();

        // For example a category_url ending in ?firstId=12 selects category 12; with no usable id
        // getCatId gives -1 and the selection is left alone.
        String catUrl = bundle.getString("category_url", "");
        long catId = getCatId(catUrl);
        if (catId != -1) {
            categoryPresenter.setCategoryListSelection(catId, false);
        }
        // Clears the URL so that its selection is applied once, not again if onCreate reruns with
        // the same arguments.
        bundle.putString("category_url", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = categoryPresenter.getCategoryContainer(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Bundle arguments = getArguments();
        if (arguments != null && !hidden) {
            // Uses the id left by updateArguments only when the page is shown, then resets it to
            // -1 so that it is applied once.
            long categoryId = arguments.getLong("category_id", -1L);
            if (categoryId != -1L) {
                categoryPresenter.setCategoryListSelection(categoryId, false);
                arguments.putLong("category_id", -1L);
            }
        }
        // The presenter is told about both hiding and showing.
        categoryPresenter.onHiddenChanged();
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getCategoryReferrer();
    }

    @Override
    public String getSPM() {
        return "a_garsabex.b_index.c_bottom.d_1";
    }

    @Override
    public void updateArguments(String url) {
        Bundle bundle = getArguments();
        // A URL without an id stores -1, which onHiddenChanged ignores.
        long catId = getCatId(url);
        if (bundle != null) {
            bundle.putLong("category_id", catId);
        }
    }

    /**
     * "firstId=12&spm=x" gives 12. A missing, non-digit or over-long value gives -1.
     */
    private Long getCatId(String url) {
        String id = getParam(url, "firstId=");
        try {
            return id != null && TextUtils.isDigitsOnly(id)
                    ? Long.valueOf(id) : Long.valueOf(-1);
        } catch (NumberFormatException e) {
            return Long.valueOf(-1);
        }
    }

    private String getCatSPM(String url) {
        String id = getParam(url, "spm=");
        return id;
    }

    @Override
    public void onReconnectNetwork() {
        categoryPresenter.showLoading();
        director.loadCategory();
    }

    @Override
    public void onReconnectServer() {
        categoryPresenter.showLoading();
        director.loadCategory();
    }

    @Override
    public void onResume() {
        super.onResume();
        categoryPresenter.onResume();
        checkLoginStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        categoryPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        categoryPresenter.onDestroy();
    }

    private void checkLoginStatus() {
        // Only a cached logged-in flag triggers a live check through LoginContext.
        boolean loginStateCache = PreferenceProvider.instance(getActivity()).getIsLogin();
        if (loginStateCache) {
            LoginContext context = LoginContext.getInstance(getActivity());
            context.checkLoginStatus();
        }
    }
}
