/*
 * Keeps the shopping cart as a JSON map from item id to an object holding a count and a shop id,
 * stored under the "shopcart" key through DataProcess. From that map it derives the total
 * quantity, the number of entries and comma-joined shop and item id strings, and saves those too.
 * One shared instance holds these totals. Cart observers get the new total through setCartsCount,
 * and goods listeners get the parsed item map through updateGoodsState. addCart and addCartV2
 * check the cart, stock and purchase caps, raise a GoodsCell's count and call setCartData.
 * updateCart posts the local cart to a sync endpoint and replaces it with the server's items when
 * the call succeeds.
 */
package com.melteno.garsabex.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.cornerstone.module.AsyncResultNotice;
import com.raldavik.cornerstone.module.DBWorkshop;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.req.CommonRequest;
import com.raldavik.customnetwork.response.CommonError;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.widgets.CustomToast;
import com.raldavik.network.NetworkController;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.melteno.garsabex.adapter.GoodsListAdapterV2;
import com.melteno.garsabex.adapter.HomeListAdapter;
import com.melteno.garsabex.anim.GoodsToCartAnimation;
import com.melteno.garsabex.model.CartResponse;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.model.GoodsInfo;
import com.melteno.garsabex.model.ResponseInfo;
import com.melteno.garsabex.model.ShopLandmarkRelation;
import com.melteno.garsabex.module.connection.ServiceInterface.MainNetworkUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.ResponseListener;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.BridgeProvider;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.EventToast;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CartManager
{
	/**
	 * syncLogin is used by the overload that takes only a listener; syncLocation is used by the
	 * overloads that also take newShopIds.
	 */
	private static final String syncLogin = UrlProvider.getUrlPrefix() + "shopcart/sync/login";
	private static final String syncLocation = UrlProvider.getUrlPrefix() + "shopcart/sync/location";
	/**
	 * Created lazily by getInstance; the context given on later calls is ignored.
	 */
	private static CartManager instance;
	private static final String KEY_GOODS_SUM = "goodssum";
	private static final String KEY_SHOP_CART = "shopcart";
	private static final String KEY_SHOP_IDS = "shopids";
	private static final String KEY_ITEM_IDS = "itemids";
	/**
	 * MAXGROUP caps the number of cart entries, checked against groupSum in isBeyondGroup;
	 * MAXSINGLE caps the count of one item in addCart and addCartV2.
	 */
	private static final int MAXGROUP = 80;
	private static final int MAXSINGLE = 99;
	private BridgeProvider bridgeProvider;
	private Context context;
	private GoodsInfo goodsInfo;
	/**
	 * Set by setCurrentAnimation; addCart and addCartV2 only call setCartData while this is
	 * non-null.
	 */
	private GoodsToCartAnimation goodsToCartAnimation;
	// 商品状态监听集合
	private List<GoodsStateListener> goodsListeners = new ArrayList<GoodsStateListener>();
	// 购物车观察者集合
	private List<CartObserver> mCarObserverList = new Vector<CartObserver>();

	/**
	 * Parsed legacy cart from preferences, filled on the first successful getExpiredCartData call
	 * and reused after that.
	 */
	private Map<String, Object> mExpiredCartData;

	/**
	 * sum is the total quantity and groupSum the number of map entries; both are written from
	 * worker and async callbacks and read by callers on other threads.
	 */
	private volatile int sum;
	private volatile int groupSum;
	/**
	 * Cached forms such as "12,34" for shops and "501-2,502-1" for item-count pairs; an empty
	 * value makes the getters reload the stored copy.
	 */
	private String shopIds;
	private String itemIds;

	/**
	 * update receives the total quantity; setCartVisibility casts every observer to ImageView, so
	 * observers must be ImageView instances.
	 */
	public interface CartObserver
	{
		public void update(int sum);

		public String getParentType();
	}

	private CartManager(Context context)
	{
		// The application context is kept so that the singleton does not hold on to an Activity.
		this.context = context.getApplicationContext();
		goodsInfo = new GoodsInfo();
		bridgeProvider = BridgeProvider.instance(context);
		if (Boolean.FALSE)
		{
			System.out.println(AntilazyLoad.class);
		}
	}

	public static synchronized CartManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CartManager(context);
		}
		return instance;
	}

	public interface SyncListener
	{
		public void onFinishSync(boolean state);
	}

	/**
	 * Login sync: no new shop ids are sent, so the current shop ids decide whether the request
	 * goes out.
	 */
	public void updateCart(final String userId, final String currentShopIds, final SyncListener listener)
	{
		updateCart(syncLogin, userId, currentShopIds, null, listener);
	}

	/**
	 * Location sync with no callback; a non-empty newShopIds marks a city change.
	 */
	public void updateCart(final String userId, final String currentShopIds, final String newShopIds)
	{
		updateCart(syncLocation, userId, currentShopIds, newShopIds, null);
	}

	public void updateCart(final String userId, final String currentShopIds, final String newShopIds, final SyncListener listener)
	{
		updateCart(syncLocation, userId, currentShopIds, newShopIds, listener);
	}

	/**
	 * @param newShopIds  参数不为空说明是更换城市
	 * */
	private void updateCart(final String url, final String userId, final String currentShopIds, final String newShopIds, final SyncListener listener)
	{
		// With no user id, no sync request is sent; check() may clear the local cart, and the
		// listener is told false.
		if (TextUtils.isEmpty(userId))
		{
			check();
			if (listener != null)
			{
				listener.onFinishSync(false);
			}
		}
		else
		{
			DataProcess dataProcess = DataProcess.getInstance();
			// Reads the stored cart asynchronously; a null result falls back to the preference
			// copy from getHistory.
			dataProcess.getAsync(context, KEY_SHOP_CART, new AsyncResultNotice()
			{
				{
					if (Boolean.FALSE)
					{
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void processFinish(Object result)
				{
					Map<String, Object> tempData = new HashMap<String, Object>();
					String shopCart = "";
					if (result != null)
					{
						shopCart = (String) result;
					}
					else
					{
						shopCart = getHistory();
					}

					tempData.put("userId", userId);
					// An empty cart is sent as an empty items object, while the literal "false"
					// leaves the items key out altogether.
					if (TextUtils.isEmpty(shopCart))
					{
						tempData.put("items", new JSONObject());
					}
					else if (!shopCart.equals("false"))
					{
						Map<String, Object> tempMap = (Map<String, Object>) JSON.parse(shopCart);
						if (tempMap != null)
						{
							// itemCount is dropped so that only item entries go to the server.
							if (tempMap.containsKey("itemCount"))
							{
								tempMap.remove("itemCount");
							}

							tempData.put("items", tempMap);
						}
					}

					if (!TextUtils.isEmpty(currentShopIds))
					{
						tempData.put("currentShopIds", currentShopIds);
					}
					if (!TextUtils.isEmpty(newShopIds))
					{
						tempData.put("newShopIds", newShopIds);
					}

					// The body is a JSON object with userId, items and, when present,
					// currentShopIds and newShopIds.
					String requestBody = JSON.toJSONString(tempData);
					if (!TextUtils.isEmpty(requestBody))
					{
						// On a city change the new shop ids decide whether to sync, otherwise the
						// current ones; the ids themselves travel in the body.
						syncCart(url, TextUtils.isEmpty(newShopIds) ? currentShopIds : newShopIds, requestBody, listener);
					}
				}
			});
		}

	}

	private void syncCart(String url, String currentShopIds, String body, SyncListener listener)
	{
		// With no shop ids, the local cart is cleared instead of being synced, and the listener
		// gets false.
		if (TextUtils.isEmpty(currentShopIds))
		{
			clearCartData();
			if (listener != null)
			{
				listener.onFinishSync(false);
			}
		}
		else
		{
			syncRemote(url, body, listener);
		}
	}

	/**
	 * Posts the body; when the response code is success, the server's items replace the local cart
	 * and the listener gets true.
	 */
	private void syncRemote(String url, String body, final SyncListener listener)
	{
		SLog.i("TAG", "syncRemote body------------" + body);
		NetworkController networkController = NetworkController.getInstance();
		// 1 为 POST 请求
		CommonRequest<CartResponse> request = new CommonRequest<CartResponse>(context, 1, url, body.toString(),
				CartResponse.class, new NetworkResponseListener<CartResponse>()
				{
					{
						if (Boolean.FALSE)
						{
							System.out.println(AntilazyLoad.class);
						}
					}

					@Override
					public void onResponse(CartResponse response)
					{
						boolean status = false;
						if (response != null)
						{
							response.checkContent();
							if (ConnectionCode.CODE_SUCCESS == response.getConnectionCode().getCode())
							{
								// Status is true on a success code even when the entry is empty or
								// holds no items.
								status = true;
								String content = response.getEntry();
								SLog.i("TAG", "sync response : " + content);
								if (!TextUtils.isEmpty(content))
								{
									Map<String, Object> tempData = (Map<String, Object>) JSON.parse(content);
									if (tempData != null)
									{
										JSONObject cartObj = (JSONObject) tempData.get("items");
										if (cartObj != null)
										{
											String cart = JSON.toJSONString(cartObj);
											// An empty items object from the server clears the
											// local cart and its totals.
											if (!TextUtils.equals(cart, "{}"))
											{
												// Totals are recomputed from the server cart right
												// away, and the cart itself is saved asynchronously
												// afterwards.
												updateCartShow(cart);
												DataProcess.getInstance().saveAsync(context, KEY_SHOP_CART, cart, null);
											}
											else
											{
												clearCartData();
											}
										}
									}

								}

							}

						}

						if (listener != null)
						{
							listener.onFinishSync(status);
						}
					}

					@Override
					public void onErrorResponse(RaldavikNetworkError raldavikNetworkError)
					{
						// Only a CommonError carries a parsed response, whose code and message are
						// logged.
						if (raldavikNetworkError instanceof CommonError)
						{
							CartResponse response = (CartResponse) ((CommonError) raldavikNetworkError).getResponse();
							SLog.e("TAG", "response code : " + response.getResponseCode());
							SLog.e("TAG", "response msg : " + response.getMessage());
						}

						if (listener != null)
						{
							listener.onFinishSync(false);
						}
					}
				});

		networkController.addToRequestQueue(context, request);
	}

	public void registerGoodsListener(GoodsStateListener goodsStateListener)
	{
		// Null and already registered listeners are ignored.
		if (goodsStateListener != null && goodsListeners != null && !goodsListeners.contains(goodsStateListener))
		{
			goodsListeners.add(goodsStateListener);
		}
	}

	public void unRegisterGoodsListener(GoodsStateListener goodsStateListener)
	{
		if (goodsStateListener != null && goodsListeners != null && goodsListeners.contains(goodsStateListener))
		{
			goodsListeners.remove(goodsStateListener);
		}
	}

	// 注册购物车观察者
	public void registerCartObserver(CartObserver cartObserver)
	{
		if (cartObserver != null && mCarObserverList != null && !mCarObserverList.contains(cartObserver))
		{
			mCarObserverList.add(cartObserver);
		}
	}

	// 删除购物车观察者
	public void unregisterCartObserver(CartObserver cartObserver)
	{
		// Removes by identity and stops at the first match.
		if (cartObserver != null && mCarObserverList != null)
		{
			for (Iterator<CartObserver> iterator = mCarObserverList.iterator(); iterator.hasNext();)
			{
				if (iterator.next() == cartObserver)
				{
					iterator.remove();
					return;
				}
			}
		}
	}

	/**
	 * The totals, the stored cart and the listener notification all happen later in a worker
	 * task, which reads, updates and writes the stored cart under the same lock.
	 */
	synchronized public void setCartData(final String itemId, final int count, final long shop_id, final GoodsStateListener which)
	{

		// Only count and shop id go into the stored entry; a count of 0 means remove the item.
		final GoodsInfo newInfo = new GoodsInfo();
		newInfo.setCount(count);
		newInfo.setShop_id(shop_id);

		DBWorkshop.instance().postWorkerTask(new Runnable()
		{
			{
				if (Boolean.FALSE)
				{
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void run()
			{
				// Locks on the instance, like the synchronized add methods, so that each read,
				// modify and write of the stored cart finishes before the next starts.
				synchronized (CartManager.this)
				{
				StringBuilder sb_shopids = new StringBuilder();
				StringBuilder sb_itemids = new StringBuilder();
				List<Long> shopidsList = new ArrayList<Long>();
				Map<String, Object> tempData = null;
				String shopCart = "";
				String stored = DataProcess.getInstance().get(context, KEY_SHOP_CART);
				if (stored != null)
				{
					shopCart = stored;
				}
				Object object = JSONObject.toJSON(newInfo);

				if (!TextUtils.isEmpty(shopCart) && !shopCart.equals("false"))
				{
					tempData = (Map<String, Object>) JSON.parse(shopCart);
				}
				if (tempData == null)
				{
					tempData = new HashMap<String, Object>();
				}
				// A new item is inserted before the loop so it is counted; an existing one is
				// replaced inside the loop.
				if (!tempData.containsKey(itemId))
				{
					tempData.put(itemId, object);
				}

				sum = 0;
				shopIds = "";
				itemIds = "";
				for (Iterator<Map.Entry<String, Object>> iter = tempData.entrySet().iterator(); iter.hasNext();)
				{
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					if (key.equals(itemId))
					{
						// Count 0 removes the entry, so an absent item with count 0 is inserted
						// and then dropped, which leaves the cart unchanged.
						if (count == 0)
						{
							iter.remove();
							continue;
						}
						else
						{
							// Replacing the value of an existing key leaves the key set unchanged
							// while the loop runs.
							tempData.put(itemId, object);
						}
					}

					// Entries that are not objects add nothing to sum or the id strings, yet still
					// count in groupSum through size().
					if (tempData.get(key) != null && tempData.get(key) instanceof JSONObject)
					{
						try
						{
							JSONObject jsonObject = (JSONObject) tempData.get(key);
							// The shared goodsInfo field is overwritten for each entry and ends up
							// holding the last one parsed.
							goodsInfo = JSON.parseObject(jsonObject.toJSONString(), GoodsInfo.class);
							sum += goodsInfo.getCount();
							// For example, item 501 with count 2 adds "501-2," here.
							sb_itemids.append(key).append("-").append(goodsInfo.getCount()).append(",");
							if (!shopidsList.contains(goodsInfo.getShop_id()))
							{
								shopidsList.add(goodsInfo.getShop_id());
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				{
					// A zero total is saved as an empty string, which hasGoodsData treats as no
					// goods.
					if (sum > 0)
					{
						DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
					}
					else
					{
						DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
					}
				}
				groupSum = tempData.size();
				// Observers are called from the worker thread with the new total.
				setCartsCount(sum);

				for (Long shopid : shopidsList)
				{
					sb_shopids.append(shopid).append(",");
				}
				if (sb_shopids.length() > 0)
				{
					// Drops the trailing comma; with no shops, shopIds stays "" and "" is saved.
					sb_shopids.deleteCharAt(sb_shopids.length() - 1);
					shopIds = sb_shopids.toString();
				}
				DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);

				if (sb_itemids.length() > 0)
				{
					sb_itemids.deleteCharAt(sb_itemids.length() - 1);
					itemIds = sb_itemids.toString();
				}
				DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);

				String json = JSON.toJSONString(tempData, false);
				DataProcess.getInstance().save(context, KEY_SHOP_CART, json);
				}

				// Runs after the lock is released and notifies every goods listener except which.
				updateGoodsState(false, which);
			}
		});
	}

	/**
	 * Recomputes the totals from the stored cart without changing the cart itself.
	 */
	public void updateCartShow()
	{
		DataProcess dataProcess = DataProcess.getInstance();
		dataProcess.getAsync(context, KEY_SHOP_CART, new AsyncResultNotice()
		{
			{
				if (Boolean.FALSE)
				{
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void processFinish(Object result)
			{
				sum = 0;
				shopIds = "";
				itemIds = "";
				Map<String, Object> tempData;
				if (result == null)
				{
					// If there is no stored cart and no legacy cart either, observers are told 0
					// and the saved totals are left as they are.
					Map<String, Object> expiredData = getExpiredCartData(context);
					if (expiredData == null)
					{
						setCartsCount(sum);
						return;
					}
					else
					{
						tempData = expiredData;
					}

				}
				else if (result instanceof String)
				{
					String originData = (String) result;
					if (!TextUtils.isEmpty(originData) && !originData.equals("false"))
					{
						tempData = (Map<String, Object>) JSON.parse(originData);
					}
					else
					{
						// An empty or "false" cart becomes an empty map, so the totals are saved
						// as empty strings.
						tempData = new HashMap<String, Object>();
					}
				}
				else
				{
					// A result that is not a String also just resets observers to 0.
					setCartsCount(sum);
					return;
				}

				StringBuilder sb_itemids = new StringBuilder();
				StringBuilder sb_shopids = new StringBuilder();
				List<Long> shopidsList = new ArrayList<Long>();
				for (Iterator<Map.Entry<String, Object>> iter = tempData.entrySet().iterator(); iter.hasNext();)
				{
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					if (tempData.get(key) instanceof JSONObject)
					{
						try
						{
							JSONObject jsonObject = (JSONObject) tempData.get(key);
							goodsInfo = JSON.parseObject(jsonObject.toJSONString(), GoodsInfo.class);
							sum += goodsInfo.getCount();

							sb_itemids.append(key).append("-").append(goodsInfo.getCount()).append(",");
							if (!shopidsList.contains(goodsInfo.getShop_id()))
							{
								shopidsList.add(goodsInfo.getShop_id());
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				{
					if (sum > 0)
					{
						DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
					}
					else
					{
						DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
					}
				}
				groupSum = tempData.size();
				setCartsCount(sum);

				for (Long shopid : shopidsList)
				{
					sb_shopids.append(shopid).append(",");
				}
				if (sb_shopids.length() > 0)
				{
					sb_shopids.deleteCharAt(sb_shopids.length() - 1);
					shopIds = sb_shopids.toString();
				}

				DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);

				if (sb_itemids.length() > 0)
				{
					sb_itemids.deleteCharAt(sb_itemids.length() - 1);
					itemIds = sb_itemids.toString();
				}
				DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);
			}
		});
	}

	/**
	 * Runs synchronously from syncRemote; empty data or a map that does not parse changes nothing.
	 */
	private void updateCartShow(String data)
	{
		if (!TextUtils.isEmpty(data))
		{
			groupSum = 0;
			sum = 0;
			shopIds = "";
			itemIds = "";
			Map<String, Object> tempData = (Map<String, Object>) JSON.parse(data);
			if (tempData != null)
			{
				StringBuilder sb_itemids = new StringBuilder();
				StringBuilder sb_shopids = new StringBuilder();
				List<Long> shopidsList = new ArrayList<Long>();
				for (Iterator<Map.Entry<String, Object>> iter = tempData.entrySet().iterator(); iter.hasNext();)
				{
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					if (tempData.get(key) != null && tempData.get(key) instanceof JSONObject)
					{
						try
						{
							JSONObject jsonObject = (JSONObject) tempData.get(key);
							goodsInfo = JSON.parseObject(jsonObject.toJSONString(), GoodsInfo.class);
							sum += goodsInfo.getCount();

							sb_itemids.append(key).append("-").append(goodsInfo.getCount()).append(",");
							if (!shopidsList.contains(goodsInfo.getShop_id()))
							{
								shopidsList.add(goodsInfo.getShop_id());
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				if (sum > 0)
				{
					DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
				}
				else
				{
					DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
				}

				// groupSum includes entries that are not objects, as in setCartData.
				groupSum = tempData.size();
				setCartsCount(sum);

				for (Long shopid : shopidsList)
				{
					sb_shopids.append(shopid).append(",");
				}
				if (sb_shopids.length() > 0)
				{
					sb_shopids.deleteCharAt(sb_shopids.length() - 1);
					shopIds = sb_shopids.toString();
				}
				DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);

				if (sb_itemids.length() > 0)
				{
					sb_itemids.deleteCharAt(sb_itemids.length() - 1);
					itemIds = sb_itemids.toString();
				}
				DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);
			}
		}

	}

	public void updateGoodsState()
	{
		// Notifies all goods listeners, since which is null.
		updateGoodsState(true, null);
	}

	private void updateGoodsState(boolean all, final GoodsStateListener which)
	{
		// With no listeners registered, the stored cart is not even read.
		if (goodsListeners.isEmpty())
		{
			return;
		}
		if (all || goodsListeners != null || which != null)
		{
			DataProcess dataProcess = DataProcess.getInstance();
			dataProcess.getAsync(context, KEY_SHOP_CART, new AsyncResultNotice()
			{
				{
					if (Boolean.FALSE)
					{
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void processFinish(Object result)
				{
					// Listeners still get this map, possibly empty, when the stored cart cannot be
					// parsed.
					Map<String, GoodsInfo> map = new HashMap<String, GoodsInfo>();

					try
					{
						Map<String, Object> tempData = null;
						if (result instanceof String)
						{
							String originData = (String) result;
							if (!TextUtils.isEmpty(originData) && !originData.equals("false"))
							{
								tempData = (Map<String, Object>) JSON.parse(originData);
							}
						}
						else if (result == null)
						{
							// Falls back to the legacy preference cart when the store has no
							// value.
							Map<String, Object> expiredData = getExpiredCartData(context);
							if (expiredData != null)
							{
								tempData = expiredData;
							}
						}
						if (tempData != null && !tempData.keySet().isEmpty())
						{
							for (String key : tempData.keySet())
							{
								if (tempData.get(key) instanceof JSONObject)
								{
									JSONObject jsonObject = (JSONObject) tempData.get(key);
									GoodsInfo goodsInfo = JSON.parseObject(jsonObject.toJSONString(), GoodsInfo.class);
									map.put(key, goodsInfo);
								}
							}
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					for (GoodsStateListener goodsStateListener : goodsListeners)
					{

						// Compared by identity; with which set to null, every listener is
						// notified.
						if (goodsStateListener != which)
						{
							goodsStateListener.goodsStateChanged(map);
						}
					}
				}
			});

		}

	}

	public interface GoodsStateListener
	{
		public void goodsStateChanged(Map<String, GoodsInfo> map);
	}

	private Map<String, Object> getExpiredCartData(Context context)
	{
		Map<String, Object> mExpiredCartData;
		// A failed or empty read leaves the cache null, so the next call tries preferences again.
		if (this.mExpiredCartData != null)
		{
			mExpiredCartData = this.mExpiredCartData;
		}
		else
		{
			try
			{
				String originData = getHistory();
				if (!TextUtils.isEmpty(originData) && !originData.equals("false"))
				{
					this.mExpiredCartData = (Map<String, Object>) JSON.parse(originData);
					mExpiredCartData = this.mExpiredCartData;
				}
				else
				{
					mExpiredCartData = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mExpiredCartData = null;
			}
		}
		return mExpiredCartData;
	}

	private String getHistory()
	{
		// Reads the cart kept under the "shopcart" JS parameter in preferences.
		String cart = PreferenceProvider.instance(context).getJSParamsString("shopcart");
		return cart;
	}

	public void clearCartData()
	{
		DataProcess dataProcess = DataProcess.getInstance();
		// The cart is saved as "{}" rather than deleted, so later reads parse an empty map; the
		// stores are async but the in-memory totals reset at once.
		dataProcess.saveAsync(context, KEY_SHOP_CART, "{}", null);
		dataProcess.deleteBykeyAsync(context, KEY_GOODS_SUM, null);
		dataProcess.deleteBykeyAsync(context, KEY_ITEM_IDS, null);
		dataProcess.deleteBykeyAsync(context, KEY_SHOP_IDS, null);

		sum = 0;
		groupSum = 0;
		shopIds = "";
		itemIds = "";
		setCartsCount(sum);
	}

	// 是否有存储的商品数据
	public boolean hasGoodsData()
	{
		// True if the in-memory total is positive or a non-empty stored total exists, so it works
		// before any recompute has run.
		return sum > 0 || !TextUtils.isEmpty(DataProcess.getInstance().get(context, KEY_GOODS_SUM));
	}

	public String getShopids()
	{
		if (TextUtils.isEmpty(shopIds))
		{
			// Reloads the saved ids when the cache is empty and keeps them for later calls.
			shopIds = DataProcess.getInstance().get(context, KEY_SHOP_IDS);
		}
		return shopIds;
	}

	public String getItemids()
	{
		if (TextUtils.isEmpty(itemIds))
		{
			itemIds = DataProcess.getInstance().get(context, KEY_ITEM_IDS);
		}
		// Never returns null; a missing stored value becomes "".
		return TextUtils.isEmpty(itemIds)?"":itemIds;
	}

	private void setCartsCount(int num)
	{
		for (CartObserver cartObserver : mCarObserverList)
		{
			cartObserver.update(num);
		}
	}

	public void setCartVisibility(String parentType, int visibility)
	{
		if (mCarObserverList != null)
		{
			// An empty parentType applies the visibility to every observer; otherwise only to
			// observers whose getParentType matches.
			if (TextUtils.isEmpty(parentType))
			{
				for (CartObserver cartObserver : mCarObserverList)
				{
					((ImageView) cartObserver).setVisibility(visibility);
				}
			}
			else
			{
				for (CartObserver cartObserver : mCarObserverList)
				{

					if (TextUtils.equals(parentType, cartObserver.getParentType()))
					{
						((ImageView) cartObserver).setVisibility(visibility);
					}
				}
			}

		}
	}

	private void check()
	{
		// Runs only when the cart has goods; the server is asked how the cart's shops relate to
		// the current landmark id.
		if (hasGoodsData())
		{
			String landmarkId = bridgeProvider.getJSLandmarkId();
			MainNetworkUtil.getShopLandmarkRelation(context, getShopids(), landmarkId, new ResponseListener()
			{
				{
					if (Boolean.FALSE)
					{
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onResponse(ResponseInfo response)
				{
					if (response != null && response.success())
					{
						String content = response.getData();
						if (!TextUtils.isEmpty(content))
						{
							// The response data is JSON whose "data" string holds the
							// ShopLandmarkRelation object.
							String data = JSONObject.parseObject(content).getString("data");
							if (!TextUtils.isEmpty(data))
							{
								ShopLandmarkRelation relation = JSON.parseObject(data, ShopLandmarkRelation.class);
								// A relation type of 0 or less clears the local cart.
								if (relation != null && relation.getDoc().getRelationType() <= 0)
								{
									//clear cart data
									clearCartData();
								}
							}
						}

					}

				}
			});
		}
	}

	public int getSum()
	{
		return sum;
	}

	/**
	 * Returns true only when groupSum has reached MAXGROUP and the item is not already a key. For
	 * example, with 80 entries, item 501 already in the cart is allowed and item 777 is blocked.
	 * An unreadable stored cart never blocks.
	 */
	private boolean isBeyondGroup(long itemId)
	{
		boolean is = false;
		if (groupSum >= MAXGROUP)
		{
			DataProcess dataProcess = DataProcess.getInstance();
			String result = dataProcess.get(context, KEY_SHOP_CART);
			Map<String, Object> tempData = null;
			if (!TextUtils.isEmpty(result) && !result.equals("false"))
			{

				tempData = (Map<String, Object>) JSON.parse(result);
			}

			if (tempData != null)
			{
				is = true;
				for (Iterator<Map.Entry<String, Object>> iter = tempData.entrySet().iterator(); iter.hasNext();)
				{
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					// The numeric id is compared with the keys as a decimal string.
					if (key.equals(itemId + ""))
					{
						is = false;
						break;
					}
				}
			}

		}

		return is;
	}

	public void setCurrentAnimation(GoodsToCartAnimation goodsToCartAnimation)
	{
		this.goodsToCartAnimation = goodsToCartAnimation;
	}

	public GoodsStateListener getHomeListGoodsStateListener()
	{
		// Returns the first HomeListAdapter listener, which addCart passes as which so that it is
		// not notified of its own change.
		GoodsStateListener homeGoodsStateListener = null;
		if (goodsListeners != null)
		{
			for (GoodsStateListener goodsStateListener : goodsListeners)
			{
				if (goodsStateListener instanceof HomeListAdapter)
				{
					homeGoodsStateListener = goodsStateListener;
					break;
				}
			}
		}

		return homeGoodsStateListener;
	}

	public GoodsStateListener getGategoryListGoodsStateListener()
	{
		// Returns the first GoodsListAdapterV2 listener, or null, which makes setCartData notify
		// every listener.
		GoodsStateListener categoryListener = null;
		if (goodsListeners != null)
		{
			for (GoodsStateListener goodsStateListener : goodsListeners)
			{
				if (goodsStateListener instanceof GoodsListAdapterV2)
				{
					categoryListener = goodsStateListener;
					break;
				}
			}
		}

		return categoryListener;
	}

	public static interface AddCartListener
	{
		void onFinish(int[] location, GoodsCell mGoodsCell);
	}

	synchronized public void addCart(Context activityCtx, View holderView, View anchorView, GoodsCell mGoodsCell, AddCartListener mAddCartListener)
	{

		// Checks run in this order: cart entries, stock, login and remaining purchase limit for
		// limited goods, then MAXSINGLE; each failure shows a tip.
		int stock = mGoodsCell.getStock();
		int goodsCount = mGoodsCell.getGoodsCount();

		if (!isBeyondGroup(mGoodsCell.getItemId()))
		{
			if (goodsCount < stock)
			{
				if (mGoodsCell.isLimit())
				{
					boolean isLogin = PreferenceProvider.instance(context).getIsLogin();

					if (!isLogin)
					{
						// When not logged in, it opens captcha login and logs a click event, and
						// the count is left unchanged; activityCtx must be an Activity.
						LoginContext.getInstance(context).startActivity((Activity) activityCtx, new GetByCaptcha(), new Bundle());
						STAgent.onClickEvent(context, UrlProvider.getLoginReferrer(), UrlProvider.getCategoryReferrer());
					}
					else
					{
						// Remaining allowance: with a limit of 5 and 3 already bought, limitNum is
						// 2, so a current count of 1 may add and a count of 2 shows the limit tip.
						int limitNum = mGoodsCell.getLimitNum() - mGoodsCell.getBuyCount();
						if (limitNum < 1)
						{
							new EventToast(activityCtx).showTips(holderView, "已超限购数");
						}
						else
						{
							if (goodsCount < limitNum)
							{
								if (goodsCount < MAXSINGLE)
								{

									long shopId = mGoodsCell.getShopId();
									long itemId = mGoodsCell.getItemId();
									// A zero shop or item id makes the call do nothing and show no
									// tip.
									if (shopId != 0 && itemId != 0)
									{
										int[] start_location = new int[2];
										anchorView.getLocationInWindow(start_location);
										// Moves x to the horizontal centre of the anchor; y stays
										// at its top edge.
										start_location[0] += anchorView.getWidth() / 2;
										// The count is raised before the callback and setCartData,
										// so both see the new value.
										mGoodsCell.setGoodsCount(mGoodsCell.getGoodsCount() + 1);
										// 开放接口，基本流程响应结束
										if (mAddCartListener != null)
										{
											mAddCartListener.onFinish(start_location, mGoodsCell);
										}

										SLog.d("nyb", "addcart count : " + mGoodsCell.getGoodsCount() + "-item :" + itemId + "-shopId : " + shopId);
										// Without an animation set, only the cell's count changes
										// and the stored cart is not written.
										if (goodsToCartAnimation != null)
										{
											setCartData("" + itemId, mGoodsCell.getGoodsCount(), shopId, getHomeListGoodsStateListener());
											goodsToCartAnimation.setAnim(mGoodsCell, start_location, String.valueOf(mGoodsCell.getItemId()),
													mGoodsCell.getShopId());
										}
									}
								}
								else
								{
									new EventToast(activityCtx).showTips(holderView, "最多可购买" + MAXSINGLE + "件");
								}
							}
							else
							{
								new EventToast(activityCtx).showTips(holderView, "已超限购数");
							}
						}
					}
				}
				else
				{
					// Goods that are not limited skip the login and limit checks.
					if (goodsCount < MAXSINGLE)
					{
						long shopId = mGoodsCell.getShopId();
						long itemId = mGoodsCell.getItemId();
						if (shopId != 0 && itemId != 0)
						{
							int[] start_location = new int[2];
							anchorView.getLocationInWindow(start_location);
							start_location[0] += anchorView.getWidth() / 2;
							mGoodsCell.setGoodsCount(mGoodsCell.getGoodsCount() + 1);
							// 开放接口，基本流程响应结束
							if (mAddCartListener != null)
							{
								mAddCartListener.onFinish(start_location, mGoodsCell);
							}
							SLog.d("nyb", "addcart count : " + mGoodsCell.getGoodsCount() + "-item :" + itemId + "-shopId : " + shopId);
							if (goodsToCartAnimation != null)
							{
								setCartData("" + itemId, mGoodsCell.getGoodsCount(), shopId, getHomeListGoodsStateListener());
								goodsToCartAnimation.setAnim(mGoodsCell, start_location, String.valueOf(mGoodsCell.getItemId()), mGoodsCell.getShopId());
							}
						}
					}
					else
					{
						new EventToast(activityCtx).showTips(holderView, "最多可购买" + MAXSINGLE + "件");
					}
				}
			}
			else
			{
				new EventToast(activityCtx).showTips(holderView, "仅剩 " + stock + " 件");
			}
		}
		else
		{
			CustomToast.show(context, CustomToast.TYPE_NOTICE, "购物车已满\n建议先去结算或清理");
		}

	}

	// 将setCartData和addcart的方法合并
	synchronized public void addCartV2(Context activityCtx, View holderView, View anchorView, final GoodsCell mGoodsCell, Commodity.CommodityCell mcommodityCell,
			boolean promotionStatus, String message, AddCartListener mAddCartListener)
	{
		// A false promotionStatus only shows message; otherwise entries, stock and MAXSINGLE are
		// checked, with no login or purchase-limit check.
		if (promotionStatus)
		{
			int goodsCount = mGoodsCell.getGoodsCount();

			if (!isBeyondGroup(mGoodsCell.getItemId()))
			{
				int stock = mGoodsCell.getStock();
				if (goodsCount < stock)
				{
					if (goodsCount < MAXSINGLE)
					{

						long shopId = mGoodsCell.getShopId();
						long itemId = mGoodsCell.getItemId();
						if (shopId != 0 && itemId != 0)
						{
							int[] start_location = new int[2];
							anchorView.getLocationInWindow(start_location);
							start_location[0] += anchorView.getWidth() / 2;
							mGoodsCell.setGoodsCount(mGoodsCell.getGoodsCount() + 1);
							// The commodity cell gets the same new count as the goods cell.
							mcommodityCell.setGoodsCount(mGoodsCell.getGoodsCount());
							// The category listener is excluded from the change notice only when
							// an AddCartListener is given; otherwise all listeners are notified.
							GoodsStateListener goodsStateListener = null;
							// 开放接口，基本流程响应结束
							if (mAddCartListener != null)
							{
								mAddCartListener.onFinish(start_location, mGoodsCell);
								goodsStateListener = getGategoryListGoodsStateListener();

							}
							if (goodsToCartAnimation != null)
							{
								setCartData("" + itemId, mGoodsCell.getGoodsCount(), shopId, goodsStateListener);
								goodsToCartAnimation.setAnim(mGoodsCell, start_location, String.valueOf(mGoodsCell.getItemId()), mGoodsCell.getShopId());

							}
						}
					}
					else
					{
						new EventToast(activityCtx).showTips(holderView, "最多可购买" + MAXSINGLE + "件");
					}
				}
				else
				{
					new EventToast(activityCtx).showTips(holderView, "仅剩 " + stock + " 件");
				}
			}
			else
			{
				// Shown when isBeyondGroup blocks a new item because the cart already has MAXGROUP
				// entries.
				CustomToast.show(context, CustomToast.TYPE_NOTICE, "购物车已满\n建议先去结算或清理");
			}
		}
		else
		{
			new EventToast(activityCtx).showTips(holderView, message);
		}
	}

}
