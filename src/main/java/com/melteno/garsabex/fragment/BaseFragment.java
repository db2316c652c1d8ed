/*
 * Base fragment that turns a ConnectionCode into an inflated status page, such as network error,
 * server error, no data or not signed in, and wires that page's buttons to login, the map,
 * configured web pages, tips dialogs or the reconnect hooks. getErrorView takes the layout id from
 * the model and sends the inflated view to the matching setup method. The reconnect and location
 * hooks those buttons call are empty here, for subclasses to fill in; subclasses can also change
 * the title bar height, the referrer id and the empty-order text. Most buttons use SPMListener and
 * report this fragment's referrer id. Two helpers parse a cookie string and URL query parameters.
 */
package com.melteno.garsabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.MapActivity;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.IStatistics;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.SDialog;

public class BaseFragment extends Fragment implements IStatistics, ErrorGuard {
    /**
     * 页面被点击时不作任何事件，在加载页面的状态UI时使用
     */
    protected View.OnClickListener emptyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Height the error view is shifted up by; 0 here, so there is no shift unless a subclass
     * overrides it.
     */
    public int getTitleBarHeight() {
        return 0;
    }

    @Override
    public View getErrorView(ConnectionCode model) {
        // Returns null when the fragment has no activity or no model is given; otherwise the view
        // is returned even for a layout id with no case below, and that view then gets no button
        // wiring.
        if (getActivity() != null && model != null) {
            int layoutId = model.getResourceId();
            View errorView = View.inflate(getActivity(), layoutId, null);
            if (errorView != null) {
                int titleHeight = getTitleBarHeight();
                // Negative top padding pulls the content up by the title bar height; for example a
                // height of 48 px gives a top padding of -48.
                errorView.setPadding(0, -titleHeight, 0, 0);
                errorView.setOnClickListener(emptyListener);
                // Dispatches on the layout id the model chose, so a new status layout needs both a
                // case here and its own setup method.
                switch (layoutId) {
                    case R.layout.state_network_error:
                        setupNetWorkError(errorView);
                        break;
                    case R.layout.state_service_error:
                        setupServiceError(errorView);
                        break;
                    case R.layout.state_no_one_hour_service:
                        setupOneHourService(errorView);
                        break;
                    case R.layout.state_no_data:
                        setupNoData(errorView);
                        break;
                    case R.layout.state_city_not_service:
                        setupCityNotService(errorView);
                        break;
                    case R.layout.state_locate_error:
                        setupLocateError(errorView);
                        break;
                    case R.layout.state_order_sign_in:
                        setupNotSignIn(errorView);
                        break;
                    case R.layout.state_order_empty:
                        setupOrderEmpty(errorView);
                        break;
                    case R.layout.state_service_not_offer:
                        setupServiceNoOffer(errorView);
                        break;
                }
            }
            return errorView;
        }
        return null;
    }

    private void setupNotSignIn(View errorView) {
        Button button = (Button) errorView.findViewById(R.id.state_ok);
        // Opens the login flow with a new GetByCaptcha and an empty Bundle, then records the click
        // with the login and order referrers.
        button.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                LoginContext.getInstance(getActivity()).startActivity(getActivity(), new GetByCaptcha(), new Bundle());
                STAgent.onClickEvent(getActivity(), UrlProvider.getLoginReferrer(), UrlProvider.getOrderReferrer2());
            }
        });
    }

    /**
     * Builds the sign-in page directly, without the title-bar padding and the consuming click
     * listener that getErrorView adds.
     */
    public View getNoLoginView(){
        View errorView = View.inflate(getActivity(), R.layout.state_order_sign_in, null);
        setupNotSignIn(errorView);
        return errorView;
    }

    private void setupOrderEmpty(View errorView) {
        // Subclasses override getOrderEmptyText; a null or empty result keeps the layout's own
        // text.
        if (!TextUtils.isEmpty(getOrderEmptyText())) {
            TextView content = (TextView) errorView.findViewById(R.id.order_empty_content);
            content.setText(getOrderEmptyText());
        }
    }

    protected String getOrderEmptyText() {
        return null;
    }

    protected void setupServiceNoOffer(View errorView) {
        View button = errorView.findViewById(R.id.state_change_place);
        button.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "searchAddress");
                // Opens the configured searchAddress page, passing 101 as the third argument.
                startActivity(getActivity(), url, 101);
            }

            // Overriding getReferrerId makes the click report this fragment's referrer, which
            // subclasses may change.
            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
        TextView contact = (TextView) errorView.findViewById(R.id.state_tel);
        contact.setText(UrlProvider.getHotLine(getActivity()));
        contact.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                // The number shown and the URI opened come from separate UrlProvider calls;
                // FLAG_ACTIVITY_NEW_TASK lets the viewer start in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, UrlProvider.getHotLineUri(getActivity()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(getActivity(), intent);
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
    }

    protected void setupLocateError(View errorView) {
        View manual = errorView.findViewById(R.id.state_manual_search_address);
        manual.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(getActivity(), intent);
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });

        View open = errorView.findViewById(R.id.state_open_locate_service);
        open.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                // Goes through startSystemLocation so that subclasses get the
                // onStartSystemLocation callback.
                BaseFragment.this.startSystemLocation();
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });

        View openTips = errorView.findViewById(R.id.state_open_locate_service_tips);
        openTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the locate-error tips dialog and lets a touch outside cancel it.
                SDialog dialog = new SDialog(getActivity(), SDialog.DIALOG_TIPS_LOCATE_ERROR);
                dialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * Hands the activity to NewPageGenerator.startSystemLocation first, then fires the
     * onStartSystemLocation hook for subclasses.
     */
    protected void startSystemLocation() {
        NewPageGenerator.startSystemLocation(getActivity());
        onStartSystemLocation();
    }

    protected void setupNetWorkError(View errorView) {
        // The left view opens the no-network tips dialog; the right view asks the subclass to
        // reconnect through onReconnectNetwork.
        View left = errorView.findViewById(R.id.id_iv_left);
        left.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                new SDialog(getActivity(), SDialog.DIALOG_TIPS_NONETWORK).setCanceledOnTouchOutside(true);
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
        View right = errorView.findViewById(R.id.id_iv_right);
        right.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                BaseFragment.this.onReconnectNetwork();
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
    }

    protected void setupServiceError(View errorView) {
        // Retry delegates to onReconnectServer, which does nothing unless a subclass overrides it.
        View retry = errorView.findViewById(R.id.state_ok);
        retry.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                BaseFragment.this.onReconnectServer();
            }

            @Override
            public String getReferrerId() {
                return BaseFragment.this.getReferrerId();
            }
        });
    }

    protected void setupOneHourService(View errorView) {
        ImageView retry = (ImageView) errorView.findViewById(R.id.image_ok);
        retry.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                // Posts a set_home_page action with arg1 set to 1 through SActionManager, for
                // whatever watches that action to handle.
                SActionMessage msg = new SActionMessage();
                msg.arg1 = 1;
                SActionManager.getInstance().watchingAction("set_home_page", msg);
            }
        });
        TextView ask = (TextView) errorView.findViewById(R.id.no_location_service_ask);
        ask.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });
    }

    protected void setupNoData(View errorView) {
        Button checkPrice = (Button) errorView.findViewById(R.id.state_no_date_ok);
        checkPrice.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                // Opens the same configured feedback page as the one-hour-service and
                // city-not-served pages.
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });
    }

    protected void setupCityNotService(View errorView) {
        Button checkPrice = (Button) errorView.findViewById(R.id.ok_button);
        checkPrice.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(getActivity(), "feedback");
                startActivity(getActivity(), url);
            }
        });
    }

    @Override
    public void onStartSystemLocation() {
        // 给子类提供一个启动系统Location后的事件传递
    }

    @Override
    public String getReferrerId() {
        // The default referrer is the main page's, and getSPM defaults to an empty string.
        return UrlProvider.getMainPageReferrer();
    }

    @Override
    public String getSPM() {
        return "";
    }

    /**
     * Empty defaults: in a fragment without its own reload logic, the retry buttons do nothing.
     */
    @Override
    public void onReconnectNetwork() {

    }

    @Override
    public void onReconnectServer() {

    }

    /**
     * No-op here; subclasses override it to take values from a new URL after creation.
     */
    public void updateArguments(String url) {
    }

    /**
     * Drops the first and last characters, splits on ", " and rejoins with "; ", so "[a=1, b=2]"
     * becomes "a=1; b=2" and is saved as the cookies preference. Null or empty input saves
     * nothing.
     */
    protected void addToProvider(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            cookie = cookie.substring(1, cookie.length() - 1);
            String cookies[] = cookie.split(", ");
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < cookies.length; i++) {
                cookie = cookies[i];
                sbf.append(cookie);
                if (i < cookies.length - 1)
                    sbf.append("; ");
            }
            PreferenceProvider.instance(getActivity()).setCookies(sbf.toString());
        }
    }

    /**
     * 获取url中以target开头的参数值
     */
    protected String getParam(String url, String target) {
        // A null or empty url or target gives null.
        if (TextUtils.isEmpty(url))
            return null;
        if (TextUtils.isEmpty(target))
            return null;
        // Drops anything up to the first '?', such as the path, then splits only on '&'. The first
        // segment that starts with target wins, and its remainder is returned.
        String params[] = url.substring(url.indexOf('?') + 1).split("&");
        try {
            if (params != null) {
                for (String param : params) {
                    if (param.startsWith(target) && param.length() > target.length()) {
                        return param.substring(target.length());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
