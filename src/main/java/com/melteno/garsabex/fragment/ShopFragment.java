/*
 * Shows a shop screen whose view and logic live in ShopPresenter; the fragment forwards lifecycle
 * calls to it and gets the shared Director from the application. The shop id is taken once in
 * onCreate from the "shop_url" argument, which is then blanked, so a later onCreate with the same
 * arguments gets an empty id. After a network or server reconnect, the presenter shows its spinner
 * and is registered again with the Director as shop callbacks.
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
import com.melteno.garsabex.presenter.ShopPresenter;

public class ShopFragment extends BaseFragment{

    private Director mDirector;
    private ShopPresenter mShopPresenter;

    public static BaseFragment instance() {
        BaseFragment fragment = new ShopFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A fragment created without instance() has no arguments; a bundle is attached here so the
        // blanking at the end of onCreate has somewhere to write.
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }

        String shopUrl = arguments.getString("shop_url", "");
        String shopId = getShopId(shopUrl);

        mShopPresenter = new ShopPresenter(shopId, getActivity());
        // The error guard is set before the presenter's onCreate runs, so errors raised there can
        // reach this fragment.
        mShopPresenter.setErrorGuard(this);
        mShopPresenter.onCreate();

        Context applicationContext = getActivity().getApplicationContext();
        OneApplication application = (OneApplication) applicationContext;
        mDirector = application.getDirector();

        // Blanking the url means the same link is not applied again when the fragment is created
        // anew.
        arguments.putString("shop_url", "");
    }

    /**
     * Returns the "shopId=" value only if it is all digits; for example "123" passes, while "12a"
     * or a null value gives an empty string.
     */
    private String getShopId(String shopUrl) {
        String content = "shopId=";
        String shopValue = getParam(shopUrl, content);
        if (shopValue != null && TextUtils.isDigitsOnly(shopValue)) {
            return shopValue;
        }
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View categoryContainer = mShopPresenter.getCategoryContainer(inflater, container, savedInstanceState);
        return categoryContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShopPresenter != null) {
            mShopPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mShopPresenter != null) {
            mShopPresenter.onPause();
        }
    }

    @Override
    public String getReferrerId() {
        return super.getReferrerId();
    }

    @Override
    public String getSPM() {
        return super.getSPM();
    }

    @Override
    public void onReconnectNetwork() {
        super.onReconnectNetwork();
        // The presenter is registered again as shop callbacks, so the Director can redeliver shop
        // data after the connection returns.
        mShopPresenter.showLoading();
        mDirector.addShopCallbacks(mShopPresenter);
    }

    @Override
    public void onReconnectServer() {
        super.onReconnectServer();
        mShopPresenter.showLoading();
        mDirector.addShopCallbacks(mShopPresenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mShopPresenter.onDestroy();
    }
}
