/*
 * Drives a two-pane category screen: a category list on one side and a long goods list on the
 * other, both fed by one CategoryBean that arrives through the Director callbacks. Tapping a
 * category scrolls the goods list to that category's first item, and scrolling the goods list
 * moves the highlight back to the category of the top visible row. Goods pages are fetched on
 * demand when the adapter finds an empty row, and repeated requests for the same page are
 * suppressed. The call order is constructor, then onCreate (director, cart manager and
 * parentType), then getCategoryContainer, with onDestroy last.
 */
package com.melteno.garsabex.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.sdk.webview.view.WebWaitingView;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.pulltorefresh.PullToRefreshBase;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.adapter.CategoryListAdapter;
import com.melteno.garsabex.adapter.GoodsListAdapter;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.fragment.ErrorGuard;
import com.melteno.garsabex.model.CategoryBean;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.parser.CategoryCode;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.CartView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;

/**
 * Receives category data, extra goods pages and shop ids through Director.CategoryCallbacks, and
 * is told by the goods adapter when a row has no commodity loaded yet.
 */
public class CategoryPresenter implements Director.CategoryCallbacks, GoodsListAdapter.GoodsListListener {
	protected ListView categoryList, goodsList;//分类列表 与 商品列表
	protected CategoryListAdapter categoryAdapter;
	protected GoodsListAdapter goodsAdapter;
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Starting at -1 makes the first scroll event always differ from the stored value, so it is
	 * always processed.
	 */
	protected int lastFirstVisible = -1;
	protected int countTotal;
	/**
	 * Only shrinks, to the smallest positive visible-row count seen so far; for example, 100, then
	 * 9 visible gives 9, and a later 12 leaves it at 9.
	 */
	protected int countVisibleMin = 100;
	protected Director director;

	private ViewGroup categoryContainer;
	private static final int TYPE = 0;//直接显示 不分栏显示

	private WebWaitingView mLoading;
	private View goodsListFooter;

	private View backContainer, mSearch;//标题栏后退 搜索
	private View categoryListContainer;

	private View categoryDivider;//分割

	private FrameLayout errorViewHolder;//错误界面

	private TextView categoryTitle;
	//购物车
	protected CartView mCart;//悬浮购物车
	protected CartManager cartController;
	protected String parentType;
	protected CategoryBean categoryBean;
	private ErrorGuard errorGuard;

	public CategoryPresenter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		categoryAdapter = new CategoryListAdapter(context, inflater);
		goodsAdapter = instanceGoodsAdapter(context, inflater);
		goodsAdapter.setGoodsListListener(this);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public void onCreate() {
		onCreate(false);
	}


	/**
	 * When isHome is true the callback is registered but no category load is started here.
	 * parentType is a per-instance tag read by the cart view in getCategoryContainer, so this must
	 * run before that call.
	 */
	public void onCreate(boolean isHome) {
		OneApplication app = (OneApplication) context.getApplicationContext();
		director = app.getDirector();
		director.registerCategoryCallback(this, isHome);
		if (!isHome) {
			director.loadCategory();
		}
		cartController = CartManager.getInstance(context);
		parentType = String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Inflates and wires the views only on the first call. Later calls return the cached container
	 * after detaching it from its old parent, because ViewGroup.addView throws if the child still
	 * has a parent.
	 */
	public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup container,
										  @Nullable Bundle savedInstanceState) {
		if (categoryContainer == null) {
			categoryContainer = (ViewGroup) inflater.inflate(getCategoryResourceId(), container, false);
			mLoading = (WebWaitingView) categoryContainer.findViewById(R.id.category_loading);



			categoryDivider = categoryContainer.findViewById(R.id.category_divider);
			categoryListContainer = categoryContainer.findViewById(R.id.category_list_container);
			mSearch = categoryContainer.findViewById(R.id.search);
			if (mSearch != null) {
				mSearch.setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(AntilazyLoad.class);
						}
					}

					@Override
					public void onClick(View v) {
						String mbaseUrl = UrlProvider.getConfigUrl(context,
								"search");
						if (!TextUtils.isEmpty(mbaseUrl)) {
							// Uses '&' when the configured URL already has a query string and '?'
							// otherwise; an empty URL gets no shop ids.
							if (mbaseUrl.contains("?")) {
								mbaseUrl += "&shopIds="+director.getOneHourShopIds();
							} else {
								mbaseUrl += "?shopIds="+director.getOneHourShopIds();
							}
						}

						String spm = STAgent.spliceSpm(context, mbaseUrl, "a_garsabex.b_category.c_search.d_0");
						String refer = UrlProvider.getCategoryReferrer();
						NewPageGenerator.startNewPage(context, spm, refer, 102);
					}
				});
			}
			errorViewHolder = (FrameLayout) categoryContainer.findViewById(R.id.empty_holder);
			categoryList = (ListView) categoryContainer.findViewById(R.id.category_goods_selector);
			categoryList.setAdapter(categoryAdapter);
			backContainer = categoryContainer.findViewById(R.id.back);
			if (backContainer != null) {
				backContainer.setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(AntilazyLoad.class);
						}
					}

					@Override
					public void onClick(View v) {
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				});
			}
			// prePage is read only here, so setPrePage must be called before the first inflation.
			// A value of 1 hides the back button and gives the search box 15dp of horizontal
			// padding.
			if (backContainer != null) {
				if (1 == prePage) {
					backContainer.setVisibility(View.GONE);
					// 设置搜索框左右边距
					mSearch.setPadding(Utilities.dip2px(context, 15),0,Utilities.dip2px(context, 15),0);
				} else {
					backContainer.setVisibility(View.VISIBLE);
				}
			}
			categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setCategoryListPosition(position, true);
				}
			});
			goodsList = (ListView) categoryContainer.findViewById(R.id.category_goods_list);
			//footer
			goodsListFooter = inflater.inflate(R.layout.good_list_footer_view, null, false);
			// On older Android releases addFooterView must come before setAdapter, so this order
			// is kept.
			goodsList.addFooterView(goodsListFooter);
			goodsList.setAdapter(goodsAdapter);
			goodsList.setOnScrollListener(getGoodsScrollListener());
			goodsAdapter.setFooterView(goodsListFooter);
			categoryTitle = (TextView) categoryContainer.findViewById(R.id.category_title);
			mCart = (CartView) categoryContainer.findViewById(R.id.cart_category);
			mCart.setParentType(parentType);
			mCart.setOnClickListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onClick(View v) {
					cartST();
				}
			});
			// 购物车坐标
			ViewTreeObserver observer = mCart.getViewTreeObserver();
			// Runs on every layout pass and writes into the shared static Workspace.END_LOCATION:
			// the horizontal centre and a quarter of the height down. For example, a 80x120 cart
			// at (600,1000) gives (640,1030).
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onGlobalLayout() {
					mCart.getLocationOnScreen(Workspace.END_LOCATION);
					Workspace.END_LOCATION[0] = Workspace.END_LOCATION[0] + mCart.getWidth() / 2;
					Workspace.END_LOCATION[1] = Workspace.END_LOCATION[1] + mCart.getHeight() / 4;
				}
			});
			CartManager.getInstance(context).updateCartShow();
		} else {
			if (categoryContainer.getParent() != null) {
				ViewGroup parent = (ViewGroup) categoryContainer.getParent();
				parent.removeView(categoryContainer);
			}
		}
		return categoryContainer;
	}

	protected GoodsListAdapter instanceGoodsAdapter(Context context, LayoutInflater inflater) {
		return new GoodsListAdapter(context, inflater);
	}

	protected AbsListView.OnScrollListener getGoodsScrollListener() {
		return new GoodsListScrollListener();

	}

	protected int getCategoryResourceId() {
		return R.layout.fragment_category;

	}

	public void setErrorGuard(ErrorGuard errorGuard) {
		this.errorGuard = errorGuard;
	}

	/**
	 * lastBeginPage and lastCatId remember the last page requested, so that scroll and empty-row
	 * events don't request the same page twice; they are reset to -1 on each successful bind.
	 */
	private int lastBeginPage;
	private long lastCatId;

	public void showLoading() {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
			mLoading.startAnim();
		}

	}

	public void dismissLoading() {
		if (mLoading != null && mLoading.getVisibility() != View.GONE) {
			mLoading.setVisibility(View.GONE);
			mLoading.stopAnim();
		}
	}

	/**
	 * Goods position targeted by the last programmatic jump. updateCategorySelection leaves the
	 * title alone while the top row equals it.
	 */
	private int selection = -1;

	/**
	 * Before data arrives the id is parked in selectCatId, and onBindCategoryInfo applies it
	 * later. Ids with no index (negative) are ignored. selectTopItem is cleared so that
	 * onHiddenChanged won't jump back to the top afterwards.
	 */
	public void setCategoryListSelection(long catId, boolean fromSelection) {
		if (categoryBean == null) {
			selectCatId = catId;
		} else {
			int categoryPosition = categoryBean.getCategoryIndex(catId);
			// Any known category moves the lists, including position 0 once the user has
			// scrolled away from it.
			if (categoryPosition >= 0) {
				setCategoryListPosition(categoryPosition, fromSelection);
			}
			selectTopItem = false;
		}

	}

	/**
	 * bound[0] is the first goods position of the tapped category. If that is within the last
	 * screenful, the target is clamped and the current title is kept. For example, with countTotal
	 * 200, countVisibleMin 8 and bound[0] 195, 195 > 192, so selection becomes 192. The page
	 * holding bound[0] is then requested if it is not loaded.
	 */
	protected void setCategoryListPosition(int position, boolean fromSelection) {
		if (categoryBean != null) {
			long catId = categoryAdapter.getCatId(position);
			int[] bound = categoryBean.getCategoryBound(catId);
			if (bound != null) {
				String refreshTitle = categoryBean.getCategoryName(bound[0]);
				//处理用户在一次性到底部的情况
				if (bound[0] > countTotal - countVisibleMin) {
					selection = countTotal - countVisibleMin;
					if (!TextUtils.isEmpty(categoryTitle.getText())) {
						refreshTitle = categoryTitle.getText() + "";
					} else {
						refreshTitle = "";
					}
				} else {
					selection = bound[0];
				}
				onCategorySelect(position, refreshTitle, fromSelection);
				goodsList.setSelection(bound[0]);
				goodsAdapter.setSelection(bound[0]);
				loadSpecifiedPosition(bound[0]);
			}
		}
	}


	//选择分类
	protected void onCategorySelect(int index, String title, boolean fromSelection) {
		// The highlight changes only when the index differs, and the category list is scrolled
		// only when fromSelection is false. The title is set only when the text changes.
		int currentCategory = categoryAdapter.getSelectedPosition();
		if (currentCategory != index) {
			categoryAdapter.onItemSelected(index);
			if (!fromSelection) {
				categoryList.setSelection(index);
			}
		}
		if (categoryTitle!= null && !TextUtils.equals(categoryTitle.getText(), title)) {
			categoryTitle.setText(title);
		}
	}

	//选择商品分类
	private void onGoodsListSelect(int position) {
		goodsAdapter.setSelection(position);
		goodsList.setSelection(position);

	}

	//分类信息
	private CategoryCode errorCode;

	/**
	 * A null result is treated as a service error. An error view is built only when the code
	 * differs from the one already shown. If there is no errorGuard, an error falls to the else
	 * branch and the error view is cleared. Valid data is bound to both adapters, the first
	 * category is selected, the page memory is reset and any parked selectCatId is applied.
	 */
	@Override
	public void onBindCategoryInfo(CategoryBean category) {
		CategoryCode code;
		dismissLoading();
		if (category != null) {
			code = category.getCode();
		} else {
			code = new CategoryCode();
			code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
		}
		if (code != null && code.error() && errorGuard != null) {
			if (!code.equals(errorCode)) {
				View errorView = errorGuard.getErrorView(code);
				setErrorView(errorView);
				errorCode = code;
			}

		} else {
			setErrorView(null);
			errorCode = null;
			if (category != null && category.isValidation()) {
				categoryBean = category;
				categoryAdapter.bindCategoryList(categoryBean);
				goodsAdapter.bindGoodsList(categoryBean);
				onCategorySelect(0, categoryBean.getCategoryName(0), false);
				onGoodsListSelect(0);
				//更新商品状态
				cartController.updateGoodsState();
				selectTopItem = true;
				lastBeginPage = -1;
				lastCatId = -1L;
				if (selectCatId != -1L) {
					setCategoryListSelection(selectCatId, false);
					selectCatId = -1L;
				}
			}
		}
	}

	/**
	 * Both branches empty the holder first, so it holds at most one error view; a null view
	 * restores the category content.
	 */
	protected void setErrorView(View view) {
		if (view != null) {
			categoryListContainer.setVisibility(View.GONE);
			if (categoryDivider != null) {
				categoryDivider.setVisibility(View.GONE);
			}
			if (mSearch != null) {
				mSearch.setVisibility(View.GONE);
			}
			errorViewHolder.removeAllViews();
			errorViewHolder.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			errorViewHolder.addView(view, param);
		} else {
			categoryListContainer.setVisibility(View.VISIBLE);
			if (categoryDivider != null) {
				categoryDivider.setVisibility(View.VISIBLE);
			}
			if (mSearch != null) {
				mSearch.setVisibility(View.VISIBLE);
			}

			errorViewHolder.removeAllViews();
			errorViewHolder.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBindGoodsMore(CategoryBean.CategoryMore more) {
		// Only the first page in the entry is appended.
		if (more != null && more.getEntry() != null) {
			List<CategoryBean.ItemPage> page = more.getEntry();
			if (page != null && !page.isEmpty()) {
				goodsAdapter.addGoodsList(page.get(0));
				cartController.updateGoodsState();
			}
		}
	}

	@Override
	public String getShopIds() {
		return director.getOneHourShopIds();
	}

	@Override
	public int getCategoryType() {
		return TYPE;
	}

	/**
	 * Only acts when the top row changed. It refreshes the countTotal and countVisibleMin values
	 * used by setCategoryListPosition, and gives the adapter the visible window.
	 */
	protected void onGoodsListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (lastFirstVisible != firstVisibleItem) {
			countVisibleMin = (visibleItemCount > 0 && visibleItemCount < countVisibleMin) ? visibleItemCount : countVisibleMin;
			countTotal = totalItemCount;
			int lastVisibleItem = firstVisibleItem + visibleItemCount;
			goodsAdapter.refreshWindow(firstVisibleItem, visibleItemCount);
			if (lastFirstVisible < firstVisibleItem) {
				updateCategorySelection(firstVisibleItem, lastVisibleItem);
			} else if (lastFirstVisible > firstVisibleItem) {
				updateCategorySelection(firstVisibleItem, lastVisibleItem);
			}
		}
		lastFirstVisible = firstVisibleItem;
	}

	/**
	 * Highlights the category row that owns the top visible goods row. A top row equal to
	 * selection (a jump target) is skipped; any other row resumes tracking and resets selection to
	 * -1.
	 */
	protected void updateCategorySelection(int firstPosition, int lastPosition) {
		if (categoryBean != null) {
			String title = categoryBean.getCategoryName(firstPosition);
			long topCatId = categoryBean.getCategoryId(firstPosition);
			int topPosition = categoryAdapter.getCatPosition(topCatId);
			if (firstPosition != selection) {
				onCategorySelect(topPosition, title, false);
				selection = -1;
			}
		}
	}

	//加载指定位置所在的一页
	protected void loadSpecifiedPosition(int position) {
		// Requests a page only when the adapter has no cell at the position. For example, bound[0]
		// 10 and position 80 give indexInCat 70 and page 70/35+1 = 3.
		if (categoryBean != null) {
			long catId = categoryBean.getCategoryId(position);
			int bound[] = categoryBean.getCategoryBound(catId);
			Commodity.CommodityCell cell = goodsAdapter.getCommodity(position);
			if (cell == null) {
				int indexInCat = position - bound[0];
				int page = indexInCat / 35 + 1;
				if (catId != lastCatId || page != lastBeginPage) {
					director.loadMoreCategory(catId, page);
					lastCatId = catId;
					lastBeginPage = page;
				}
			}
		}
	}

	/**
	 * threshold holds a category id and a page number. If that page's first position, bound start
	 * + 35*(page-1), is already filled, nothing is requested. For example, a start of 40 and page
	 * 2 check position 75.
	 */
	private void onThresholdVisible(int firstVisibleItem) {
		long[] threshold = null;
		if (categoryBean != null) {
			threshold = categoryBean.getLoadThreshold(firstVisibleItem);
		}
		if (threshold != null) {
			int[] loadMore = categoryBean.getCategoryBound(threshold[0]);
			if (loadMore != null) {
				int position = (int) (loadMore[0] + 35L * (threshold[1] - 1));
				if (goodsAdapter.getCommodity(position) != null) {
					return;
				}
			}
			if (threshold[0] != lastCatId || (int) threshold[1] != lastBeginPage) {
				director.loadMoreCategory(threshold[0], (int) threshold[1]);
				lastCatId = threshold[0];
				lastBeginPage = (int) threshold[1];
			}

		}
	}


	//商品信息
	@Override
	public void onCommodityNotFound(int position) {
		// The adapter reports an unfilled row, and the page containing it is loaded.
		loadSpecifiedPosition(position);
	}

	/**
	 * Set by each successful bind and consumed once by onHiddenChanged, which scrolls both lists
	 * to the top.
	 */
	private boolean selectTopItem = false;

	public void onHiddenChanged() {
		//自动定位页首
		if (selectTopItem) {
			goodsList.setSelection(0);
			categoryList.setSelection(0);
			selectTopItem = false;
		}
	}

	/**
	 * Shows the spinner only while no data has arrived and shop ids are non-empty. It needs
	 * onCreate to have run first for director and cartController.
	 */
	public void onResume() {
		if (categoryBean == null && !TextUtils.isEmpty(getShopIds())) {
			showLoading();
		}
		cartController.updateGoodsState();

	}

	public void onPause() {

	}

	protected long selectCatId = -1L;

	/**
	 * mCart is assigned in getCategoryContainer, so that call must have happened first. The
	 * pending selection and the footer reference are cleared here.
	 */
	public void onDestroy() {
		director.unregisterCategoryCallback(this);
		mCart.unregisterCartObserver();
		selectCatId = -1L;
		if (goodsAdapter != null) {
			goodsAdapter.onDestroy();
			goodsAdapter.setFooterView(null);
		}
		goodsListFooter = null;
	}

	/**
	 * Records the cart click, then opens the configured trade page with the spm-tagged URL.
	 */
	protected void cartST() {
		String mbaseUrl = UrlProvider.getConfigUrl(context,
				"trade");
		String spm = STAgent.spliceSpm(context, mbaseUrl, "a_garsabex.b_category.c_cart.d_0");
		String refer = UrlProvider.getCategoryReferrer();
		STAgent.onClickEvent(context, mbaseUrl, refer);
		NewPageGenerator.startNewPage(context, spm);
	}

	public void setPrePage(int prePage) {
		this.prePage = prePage;
	}

	/**
	 * Only onScroll does any work; it forwards to onGoodsListScroll so that subclasses can
	 * override the handling.
	 */
	private class GoodsListScrollListener implements AbsListView.OnScrollListener, PullToRefreshBase.OnScrollingListener {

		private GoodsListScrollListener() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			onGoodsListScroll(firstVisibleItem,visibleItemCount,totalItemCount);
		}

		@Override
		public void onScrolling(int l, int t) {
		}
	}

	/**
	 * The default of 0 keeps the back button visible; 1 hides it.
	 */
	protected int prePage = 0;
}
