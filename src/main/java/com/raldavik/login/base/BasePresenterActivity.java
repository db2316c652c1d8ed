/*
 * Base Activity that builds its screen from a view constructor class chosen by the subclass, binds
 * data to it, and passes lifecycle events to the app's IBase hooks obtained through LoginHelper.
 * onCreate, onPause, onResume, onDestroy and onBackPressed are final. Subclasses plug in through
 * afterCreate, beforePause, beforeResume, afterResume, beforeDestroy, onDestroyVu and
 * handleBackPressed. It can also watch the SMS content provider and pass the text of a received
 * message to setSmsToEditText.
 */
package com.raldavik.login.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.raldavik.login.base.inf.IBase;
import com.raldavik.login.base.inf.IStatistics;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.receiver.SmsObserver;

public abstract class BasePresenterActivity<V extends BaseViewConstructor> extends Activity
    implements IStatistics {

  /**
   * Created in onCreate from getVcClass and set to null in onDestroy; it stays null if
   * instantiation throws.
   */
  protected V vc;
  protected SmsObserver observer;

  private static final int MY_PERMISSION_REQUEST_CODE = 10000; // 设置一个运行时权限的请求码

  /**
   * 获得布局对应的CL。child class 必须实现
   */
  protected abstract Class<? extends V> getVcClass();

  /**
   * 当view构造完毕，需要绑定数据时，在这个函数，进行数据绑定。注意，没有必要进行判空操作
   */
  protected abstract void onBindVc();

  /**
   * The vc is instantiated, inflated with no parent, given its progress dialog, set as the content
   * view, and then bound. If newInstance throws InstantiationException or IllegalAccessException,
   * the trace is printed and the content view and binding are skipped. afterCreate still runs in
   * that case.
   */
  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      vc = getVcClass().newInstance();
      vc.init(getLayoutInflater(), null);
      vc.createProgressDialog();
      setContentView(vc.getView());
      onBindVc();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    afterCreate(savedInstanceState);
  }

  protected void afterCreate(Bundle savedInstanceState) {
  }

  @Override
  protected final void onPause() {
    beforePause();
    super.onPause();
  }

  /**
   * The IBase onResume hook runs after super.onResume and before afterResume. It is skipped when
   * the app set no hook.
   */
  @Override
  protected final void onResume() {
    beforeResume();
    super.onResume();
    IBase base = LoginHelper.getBaseImpl(this);
    if (base != null) {
      base.onResume(this);
    }
    afterResume();
  }

  /**
   * Unlike the other lifecycle methods this one is not final, so an override must call super to
   * keep the IBase onStop hook, which receives getReferrerId.
   */
  @Override
  protected void onStop() {
    super.onStop();
    IBase base = LoginHelper.getBaseImpl(this);
    if (base != null) {
      base.onStop(this, getReferrerId());
    }
  }

  /**
   * Subclass cleanup runs before the loading dialog is destroyed and vc is cleared, so
   * beforeDestroy and onDestroyVu can still use vc.
   */
  @Override
  protected final void onDestroy() {
    beforeDestroy();
    onDestroyVu();
    if (vc != null) {
      vc.destroyLoading();
    }
    vc = null;
    super.onDestroy();
  }

  /**
   * The system back behaviour runs only when handleBackPressed returns false.
   */
  @Override
  public final void onBackPressed() {
    if (!handleBackPressed()) {
      super.onBackPressed();
    }
  }

  protected void beforePause() {
  }

  protected void beforeResume() {
  }

  protected void afterResume() {
  }

  protected void beforeDestroy() {
  }

  protected void onDestroyVu() {
  }

  /**
   * 按下返回键，所需要做的额外操作
   *
   * @return 是否拦截返回事件
   */
  public boolean handleBackPressed() {
    return false;
  }

  /**
   * Both statistics values default to the empty string.
   */
  @Override
  public String getSPM() {
    return "";
  }

  @Override
  public String getReferrerId() {
    return "";
  }

  public void sendReceivedSmsBroadcast() {

    if (observer != null) {
      getContentResolver().unregisterContentObserver(observer);
    }
    observer = new SmsObserver(new Handler(), this);
    observer.setOnReceivedMessageListener(new SmsObserver.MessageListener() {
      @Override
      public void onReceived(String message) {
        if (!TextUtils.isEmpty(message)) {
          setSmsToEditText(message);
        }
        //尝试取消广播
        if (observer != null) {
          getContentResolver().unregisterContentObserver(observer);
        }
      }
    });

    //观察短信
    getContentResolver()
        .registerContentObserver(Uri.parse("content://sms/"),
            true, observer);
  }

  /**
   * Receives the SMS text delivered by the observer that sendReceivedSmsBroadcast registers.
   */
  public abstract void setSmsToEditText(String message);

  /**
   * 动态请求读取短信权限
   */
  private void requestPermission() {
    //判断是否开启了接收短信权限，如果没有，动态获取
    if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS")
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{
          "android.permission.READ_SMS", "android.permission.RECEIVE_SMS"}, MY_PERMISSION_REQUEST_CODE);
    }

  }

}
