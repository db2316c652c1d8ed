/*
 * Base fragment that turns a ConnectionCode into a full-screen state view and wires its buttons.
 * getErrorView inflates the layout the code names, shifts it up by getTitleBarHeight, and calls
 * the setup method matching that layout. Retry buttons end in the onReconnectNetwork,
 * onReconnectServer and onStartSystemLocation hooks, which are empty here for subclasses to
 * override, as are getOrderEmptyText and getTitleBarHeight. Several button listeners are
 * SPMListener instances that report this fragment's referrer id. A few helpers build a web view,
 * store cookies and read a URL parameter.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.HeadsGetter;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.MapActivity;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.webview.WebviewCreator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.tencent.smtt.sdk.WebView;

public class BaseFragment extends com.raldavik.sjlh.common.base.BaseFragment implements ErrorGuard {

    /**
     * android的View执行setOnClickListener(null)方法后，这个
     * View的是否能点击属性(clickable)会被置成false，即这个View再
     * 也接受不到任何点击操作了。业务中有先遮盖住错误View的需求,
     * 所以准备了一个什么都不做的监听器
     */
    protected View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    /**
     * Service-not-offered state: one control opens the configured searchAddress page with request
     * code 101, and the other shows the hotline and dials it through ACTION_VIEW.
     */
    protected void setupServiceNoOffer(View view) {
        view.findViewById(R.id.state_change_place).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                String url = UrlProvider.getConfigUrl(getActivity(), "searchAddress");
                startActivity(getActivity(), url, 101);
            }

            // Forwarding the fragment's referrer id makes the click statistics carry this page's
            // id instead of whatever SPMListener returns by itself.
            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });

        TextView tvTel = (TextView) view.findViewById(R.id.state_tel);
        tvTel.setText(UrlProvider.getHotLine(getActivity()));

        tvTel.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, UrlProvider.getHotLineUri(getActivity()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(getActivity(), i);
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
    }

    /**
     * The right button of the network-error state calls onReconnectNetwork, so what a retry does
     * is left to the subclass.
     */
    protected void setupNetWorkError(View view) {
        view.findViewById(R.id.id_iv_left).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                new SDialog(getActivity(), 100).setCanceledOnTouchOutside(true);
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });

        view.findViewById(R.id.id_iv_right).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                onReconnectNetwork();
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
    }

    /**
     * The service-error button calls onReconnectServer, which is empty unless a subclass overrides
     * it.
     */
    protected void setupServiceError(View view) {
        view.findViewById(R.id.state_ok).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                onReconnectServer();
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
    }

    /**
     * Locate-error state: manual search opens MapActivity, and the second button goes through
     * startSystemLocation. The tips button uses a plain listener, so that click reports no
     * referrer id.
     */
    protected void setupLocateError(View view) {
        view.findViewById(R.id.state_manual_search_address).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(getActivity(), intent);
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });

        view.findViewById(R.id.state_open_locate_service).setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                startSystemLocation();
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });

        view.findViewById(R.id.state_open_locate_service_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SDialog(getActivity(), 101).setCanceledOnTouchOutside(true);
            }

        });
    }

    /**
     * Opens the system page through NewPageGenerator first, then gives the subclass its
     * onStartSystemLocation hook.
     */
    protected void startSystemLocation() {
        NewPageGenerator.startSystemLocation(getActivity());
        onStartSystemLocation();
    }

    @Override
    public void onReconnectNetwork() {

    }

    @Override
    public void onReconnectServer() {

    }

    @Override
    public void onStartSystemLocation() {

    }


    @Override
    public View getErrorView(ConnectionCode connectionCode) {
        // Returns null when the fragment is detached or no code is given, so callers must cope
        // with a null view.
        if (getActivity() == null || connectionCode == null) {
            return null;
        }

        int id = connectionCode.getResourceId();
        // The layout id comes from the code. A layout not matched below still gets the padding and
        // the click-absorbing listener, but no buttons.
        View view = View.inflate(getActivity(), id, null);
        if (view != null) {
            // Negative top padding pulls the content up by the title bar height. With the default
            // of 0 nothing moves; HomeContainer overrides the height.
            view.setPadding(0, -getTitleBarHeight(), 0, 0);
            // A click listener, even an empty one, keeps the whole state view clickable, so taps
            // on it do not reach the views it covers.
            view.setOnClickListener(emptyListener);

            if (id == R.layout.state_service_not_offer) {
                setupServiceNoOffer(view);
            } else if (id == R.layout.state_network_error) {
                setupNetWorkError(view);
            } else if (id == R.layout.state_service_error) {
                setupServiceError(view);
            } else if (id == R.layout.state_locate_error) {
                setupLocateError(view);
            } else if (id == R.layout.state_city_not_service) {
                setupCityNotService(view);
            } else if (id == R.layout.state_no_data) {
                setupNoData(view);
            }else if (id == R.layout.state_no_one_hour_service){
                setupOneHourService(view);
            } else if (id == R.layout.state_order_sign_in) {
                setupNotSignIn(view);
            } else if (id == R.layout.state_order_empty) {
                setupOrderEmpty(view);
            }
        }
        return view;
    }

    private void setupNotSignIn(View view) {
        Button signIn = (Button) view.findViewById(R.id.state_ok);
        signIn.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, getActivity());
            }
        });
    }

    /**
     * Builds the sign-in state directly, without a ConnectionCode, the padding or the
     * click-absorbing listener.
     */
    public View getNoLoginView() {
        View result = View.inflate(getActivity(), R.layout.state_order_sign_in, null);
        setupNotSignIn(result);
        return result;
    }

    private void setupOrderEmpty(View view) {
        // The layout's own text stays unless a subclass returns non-empty text.
        if (!TextUtils.isEmpty(getOrderEmptyText())) {
            TextView txt = (TextView) view.findViewById(R.id.order_empty_content);
            txt.setText(getOrderEmptyText());
        }
    }

    /**
     * 设置city_not_service视图
     *
     * @param view
     */
    protected void setupCityNotService(View view) {
        // This listener and the other SPMListener-based ones below do not override getReferrerId.
        Button btn = (Button) view.findViewById(R.id.ok_button);
        btn.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });
    }

    /**
     * 设置state_no_data视图
     *
     * @param view
     */
    protected void setupNoData(View view) {
        Button btn = (Button) view.findViewById(R.id.state_no_date_ok);
        btn.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });
    }

    protected void setupOneHourService(View view) {
        ImageView qiu = (ImageView) view.findViewById(R.id.image_ok);
        qiu.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                SActionMessage msg = new SActionMessage();
                msg.arg1 = 1;
                // Triggers the set_home_page action through SActionManager, with arg1 set to 1.
                SActionManager.getInstance().triggerAction("set_home_page", msg);
            }
        });

        // h5 feedback page
        TextView text = (TextView) view.findViewById(R.id.no_location_service_ask);
        text.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View view) {
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });

    }

    protected View setupOneHourServiceV2(String urlStr) {
        // Returns null for an empty URL; otherwise the caller gets a web view that is not yet
        // attached but is already loading.
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        WebView webView;
        // The force-system-core preference picks the platform web view; otherwise the X5 web view
        // from the Tencent SDK is used.
        if (PreferenceProvider.instance(getContext()).getForceSysCore()) {
            webView = WebviewCreator.getInstance().getSysWebview(getContext());
        } else {
            webView = WebviewCreator.getInstance().getX5Webview(getContext());
        }
        DeviceInfo deviceInfo = DeviceInfo.instance(getActivity());
        webView.getSettings().setUserAgentString(deviceInfo.getUserAgent());
        // The device user agent and the headers from HeadsGetter go with the first load.
        webView.loadUrl(urlStr, HeadsGetter.getHeaders(getActivity(), urlStr));
        return webView;
    }


    /**
     * Turns a bracketed list string into one cookie value and stores it. For example, "[a=1, b=2]"
     * loses its first and last characters, splits on ", " into a=1 and b=2, and becomes "a=1;
     * b=2". Null or empty input stores nothing. Input must hold at least the two bracket
     * characters, or substring throws.
     */
    protected void addToProvider(String cookieString) {
        String cookies = null;
        if (!TextUtils.isEmpty(cookieString)) {
            String[] cookie = cookieString.substring(1, cookieString.length() - 1).split(", ");
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < cookie.length; i++) {
                buffer.append(cookie[i]);
                if (i < cookie.length - 1) {
                    buffer.append("; ");
                }
            }
            cookies = buffer.toString();
            PreferenceProvider.instance(getActivity()).setCookies(cookies);
        }
    }

    /**
     * Returns the text after key in the first '&'-separated part that starts with key, so key
     * should include '='. For "x/y?city=sh&id=7" and key "id=", the parts are city=sh and id=7,
     * and the result is "7". Without a '?', indexOf gives -1, so the whole URL is split. A part no
     * longer than the key, such as "id=", is skipped, and no match gives null.
     */
    protected String getParam(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return null;
        }
        // Drops anything up to the first '?', such as the path, then splits only on '&'.
        String[] uris = url.substring(url.indexOf('?') + 1).split("&");
        if (uris == null) {
            return null;
        }

        try {
            for (String thisKey : uris) {
                if (thisKey.startsWith(key) && thisKey.length() > key.length()) {
                    thisKey = thisKey.substring(key.length());
                    return thisKey;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Null keeps the order-empty layout's own text; subclasses return their own text.
     */
    protected String getOrderEmptyText() {
        return null;
    }

    /**
     * 返回标题栏高度
     *
     * @return
     */
    public int getTitleBarHeight() {
        // Zero means error views are not shifted; a subclass with a title bar returns its height.
        return 0;
    }

}
