/*
 * Shows a category screen through CategoryPresenter, forwarding lifecycle and visibility calls to
 * it and reloading categories through the shared Director after a reconnect. updateArguments
 * stores a category id parsed from a url's "firstId=" parameter in the arguments, and the next
 * time the fragment becomes visible that id is selected once and reset to -1.
 */
package com.melteno.garsabex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.presenter.CategoryPresenter;
import com.melteno.garsabex.provider.UrlProvider;

/**
 * The class is marked deprecated but still has a working instance() factory.
 */
@Deprecated
public class UnKnowFragment extends BaseFragment {

    private CategoryPresenter categoryPresenter;
    private Director director;

    public static BaseFragment instance() {
        BaseFragment fragment = new UnKnowFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryPresenter = new CategoryPresenter(getActivity());
        categoryPresenter.setErrorGuard(this);

        Context context = getActivity().getApplicationContext();
        OneApplication oneApplication = (OneApplication) context;
        director = oneApplication.getDirector();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View categoryContainer = categoryPresenter.getCategoryContainer(inflater, container, savedInstanceState);
        return categoryContainer;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A stored id is applied only when the fragment is being shown; while it is hidden the id
        // waits in the arguments.
        Bundle arguments = getArguments();
        if (arguments != null && !hidden) {
            long categoryId = arguments.getLong("category_id", -1);
            if (categoryId != -1) {
                // The second argument is passed as false here; it is not a setting on this
                // fragment.
                categoryPresenter.setCategoryListSelection(categoryId, false);
                // Resetting to -1 means each updateArguments selects at most once, not on every
                // later show.
                arguments.putLong("category_id", -1);
            }
        }
        // The presenter is told about every visibility change, whether showing or hiding.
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
    public void updateArguments(String shopUrl) {
        Bundle bundle = getArguments();
        // getCatId returns a value on every path, so unboxing to long here never gets null; with
        // no "firstId=" digits the stored id is -1, which onHiddenChanged skips.
        long catId = getCatId(shopUrl);
        // Without arguments the id is dropped, because onHiddenChanged reads it only from this
        // bundle.
        if (bundle != null) {
            bundle.putLong("category_id", catId);
        }
    }

    /**
     * Reads the "firstId=" parameter. A missing or non-numeric value gives -1. A digit string
     * beyond the long range, or an empty value, also gives -1.
     */
    private Long getCatId(String shopUrl) {
        String content = "firstId=";
        String catValue = getParam(shopUrl, content);
        if (catValue != null && TextUtils.isDigitsOnly(catValue)) {
            try {
                return Long.valueOf(catValue);
            } catch (NumberFormatException e) {
                return Long.valueOf(-1);
            }
        }
        return Long.valueOf(-1);
    }

    @Override
    public void onReconnectNetwork() {
        // Both reconnect paths do the same thing: ask the Director to fetch categories again; the
        // BaseFragment implementation is not called.
        director.loadCategory();
    }

    @Override
    public void onReconnectServer() {
        director.loadCategory();
    }

    @Override
    public void onResume() {
        super.onResume();
        categoryPresenter.onResume();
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
}
