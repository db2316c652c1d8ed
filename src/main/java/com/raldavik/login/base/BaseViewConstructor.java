package com.raldavik.login.base;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view half of a login SDK page: builds the page's view tree and shows the loading dialog.
 * BasePresenterActivity creates it with the no-arg constructor, then calls init,
 * createProgressDialog and getView.
 */
public abstract class BaseViewConstructor {

  /**
   * Root of the page, set by init.
   */
  protected View parent;
  private ProgressDialog progressDialog;

  protected abstract void init(LayoutInflater inflater, ViewGroup container);

  protected abstract View getView();

  protected View findView(int id) {
    return parent.findViewById(id);
  }

  protected void createProgressDialog() {
    progressDialog = new ProgressDialog(parent.getContext());
    progressDialog.setMessage("请稍候...");
    progressDialog.setCancelable(false);
  }

  public void showLoading() {
    if (progressDialog != null && !progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  public void hideLoading() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  protected void destroyLoading() {
    hideLoading();
    progressDialog = null;
  }

  /**
   * Told when the send-captcha button is tapped.
   */
  public interface CaptchaListener {

    void clicked();
  }
}
