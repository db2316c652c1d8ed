/*
 * Feeds a list view with rows of goods, letting the row factory pick a workshop that builds or
 * recycles each row's view by row type. The row list is rebuilt from home-page responses, from
 * recommendation responses spliced in before the first shop-goods row, and from appended extra
 * pages, with one empty row always kept last. The adapter registers with CartManager on creation
 * and must be removed through onDestroy. On each cart state change it copies the counts from the
 * cart into every cell and redraws.
 */
package com.melteno.garsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.EmptyRow;
import com.melteno.garsabex.model.GoodsInfo;
import com.melteno.garsabex.model.MartShow;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.Recommend;
import com.melteno.garsabex.module.connection.parser.HomeBean;
import com.melteno.garsabex.module.connection.parser.HomeMore;
import com.melteno.garsabex.module.connection.parser.RecommendBean;
import com.melteno.garsabex.module.factory.AbstractViewWorkshop;
import com.melteno.garsabex.module.factory.MartShowFactory;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述： 首页商品列表适配器
 * 
 */
public class HomeListAdapter extends BaseListAdapter<MartShowRow> implements CartManager.GoodsStateListener{

	protected Context context = null;
	protected MartShowFactory martShowFactory = null;
	private String currentSid = null;

	public HomeListAdapter(Context context, MartShowFactory factory) {
		this.context = context;
		this.martShowFactory = factory;
		this.contentList = new ArrayList<MartShowRow>();
		CartManager.getInstance(context).registerGoodsListener(this);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	//重写getView，解析
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MartShowRow martShow = contentList.get(position);
		AbstractViewWorkshop workshop = martShowFactory.getWorkshop(martShow);
		View view = workshop.getView(martShow, convertView);

		return view;
	}

	//view的类型数量中若有n个则必须包含大于这n个的整数。
	@Override
	public int getViewTypeCount() {
		// Every row's getViewType must fall in 0..21 for the list's view recycling to work.
		return 22;
	}

	/**
	 * 不同的 view type 类型返回不同值, 有助于系统对 view 的缓存处理 getItemViewType 取值范围应处于
	 * 0~getViewTypeCount-1
	 */
	//重写getItemViewType，返回不同的view类型方便不同类型的view的缓存
	@Override
	public int getItemViewType(int position) {
		MartShowRow martShow = contentList.get(position);
		return martShow.getViewType();
	}

	//获取内容
	public List<MartShowRow> getContents() {
		return contentList;
	}

	//清除内容
	public void clear() {
		contentList.clear();
		notifyDataSetChanged();
	}

	//退出销毁，取消注册
	public void onDestroy() {
		CartManager.getInstance(context).unRegisterGoodsListener(this);
	}


	//绑定Info
	public void onBindHomeInfo(HomeBean response) {

		if (response != null) {
			// A fresh (not load-more) response clears the list and records its session id. A
			// load-more response is appended only when its id equals that recorded one, so pages
			// from an earlier session are dropped. For example, after a fresh load with id A, a
			// later load-more with id B is ignored.
			if(!response.isHomeLoadMore()){
				contentList.clear();
				currentSid = response.getsId();
			}

			if(TextUtils.equals(response.getsId(), currentSid)){
				contentList.addAll(response.getContent());
				// Cart counts are refreshed after new cells arrive; the result comes back through
				// goodsStateChanged.
				CartManager.getInstance(context).updateGoodsState();
				notifyDataSetChanged();
			}
		}
	}

	//绑定推荐信息
	public void onBindRecommendInfo(RecommendBean recommendBean) {
		if (recommendBean != null) {

			int i;
			// Walks backwards so removing a row does not shift rows not yet visited.
			for (i = contentList.size() - 1; i >= 0; i--) {
				MartShowRow martShowRow = contentList.get(i);
				MartShow parent = martShowRow.getParent();
				if (parent instanceof Recommend) {
					contentList.remove(i);
				}
			}
			
			int comingTag = recommendBean.getPageTag(); 
			//如果当前page存在,删除之，避免数据重复
			for (i = contentList.size() - 1; i >= 0; i--) {
				MartShowRow martShowRow = contentList.get(i);
				int page = martShowRow.getPageTag();
				// Pages tagged 0 or less are never removed by this step.
				if(page > 0 && page == comingTag ){
					contentList.remove(i);
				}
			}

			//找到推荐模块要插的位置：第一个商店商品行之前，没有则插入到contentList的最后面
			int recommendIndex = contentList.size();
			for (i = 0; i < contentList.size()-1; i++) {
				MartShowRow martShowRow = contentList.get(i);
				MartShow parent = martShowRow.getParent();
				if (parent instanceof Commodity) {
					recommendIndex = i;
					break;
				}
			}

			//将推荐模块插到正确的位置，完成数据的插入
			List<MartShowRow> connections = recommendBean.contentRows;
			for (MartShowRow row : connections) {
				// Post-increment keeps the incoming rows in their own order at the insertion
				// point.
				contentList.add(recommendIndex++, row);
			}

			//在末尾加入空行
			addEmptyRowAtLast();
			notifyDataSetChanged();
			CartManager.getInstance(context).updateGoodsState();
		}
	}

	//加载更多数据，完成绑定
	public void onBindMorePage(HomeMore response) {
		if (response != null) {

			List<MartShowRow> connections = response.contentRows;
			for (MartShowRow row : connections) {
				contentList.add(row);
			}

			addEmptyRowAtLast();
			notifyDataSetChanged();
			CartManager.getInstance(context).updateGoodsState();
		}
	}
	//加载空白row
	private void addEmptyRowAtLast(){
		// Removes every existing EmptyRow and then appends one, so exactly one empty row ends the
		// list.
		List<MartShowRow> connections = contentList;
		for(int i = connections.size()-1;i >= 0 ;i--){
			MartShowRow row = connections.get(i);
			if(row instanceof EmptyRow){
				connections.remove(row);
			}
		}
		MartShowRow row = new EmptyRow();
		connections.add(row);
	}

	
	//商品状态改变后实现
	@Override
	public void goodsStateChanged(final Map<String, GoodsInfo> goodsMap) {
		// The context must be an Activity, or the cast below fails; the update runs on the UI
		// thread because it touches the adapter's data and calls notifyDataSetChanged.
		SLog.d("nyb","HomeListAdapter_goodsStateChanged:");
		((Activity)context).runOnUiThread(new Runnable() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j <contentList.size() ; j++) {
					MartShowRow martShowRow = contentList.get(j);
					List<MartShowCell> martShowCells = martShowRow.getMartShowCells();
					for (MartShowCell martShowCell : martShowCells){
						// The map key is the cell id as text. Cells with no entry are set to 0, so
						// goods removed from the cart show no count.
						sb = sb.append(martShowCell.getId());
						if(goodsMap.get(sb.toString()) != null){
							SLog.d("nyb", "setGoodsCount:"+goodsMap.get(sb.toString()).getCount());
							martShowCell.setGoodsCount(goodsMap.get(sb.toString()).getCount());
						}else{
							martShowCell.setGoodsCount(0);
						}
						if(sb.length() > 0)
						sb.delete(0,sb.length());
					}
				}
				notifyDataSetChanged();
			}
		});
	}

}
