/*
 * Shows one row of goods as a horizontal strip with one cell per item, each holding an image,
 * name, size, brand, price and promotion price, a sold-out label, and minus and plus buttons. The
 * constructor sizes per-cell view arrays from the row and inflates every cell once. setData then
 * fills those same views from a row, so a caller can reuse one strip for another row with the same
 * number of cells. Taps on the image, minus or plus all go to one listener, which finds the cell
 * through the view's integer tag. The listener then opens the detail page, or changes the count
 * stored on that cell and passes it to CartManager.
 */
package com.melteno.garsabex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.anim.GoodsToCartAnimation;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.GoodsInfo;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.Recommend;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

/**
 * 
 * 类描述： 店内商品、推荐等的多格显示控件适配器
 * 
 */
public class GridWorkAdapter implements CartManager.GoodsStateListener {

	/**
	 * Static, so every instance shares it; each constructor overwrites it with its own row's cell
	 * count before the arrays are sized, and getLineView reads it right after.
	 */
	private static int lineNum = 3;
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	/**
	 * The row currently shown; the click handlers and the minus and plus methods read cells from
	 * it by tag index, so it must match what setData last drew.
	 */
	private MartShowRow rembMartShowItem; // 保存的数据
	
	private String itemGoodsViewUrl; // 商品图片地址
	private ImageView[] itemGoodsView; // 店内商品
	private TextView itemGoodsName[]; // 店内名字
	private TextView itemGoodsSell[]; // 用量大小
	private TextView itemGoodsPrice[]; // 单价
	private ImageView itemGoodsMinus[]; // 加减按钮
	private TextView itemGoodsNum[]; // 购买个数
	private ImageView itemGoodsPlus[]; // 加减按钮
	private TextView itemGoodsNone[]; // 已下架
	private TextView itemGoodsBrand[]; // 品牌
	private TextView itemGoodsCheapPrice[]; // 促销价
	private RelativeLayout itemCheapPriceFather[]; //促销
	
	private boolean isShowItemCheapPriceFather; //是否显示促销
	private boolean canPlus; //是否可以添加购物车
	/**
	 * The fields from here to itemGoodsNumString are scratch values that getEachView fills for one
	 * cell and then copies into that cell's views.
	 */
	private String itemGoodsNameString;
	private String itemGoodsSellString;
	private String itemGoodsPriceString = "";
	private String itemGoodsBrandString;
	private String itemGoodsCheapPriceString;
	private boolean isItemGoodsNone;
	private int itemGoodsNumString;
	private GoodsToCartAnimation goodsToCartAnimation;
	private GoodsOnClickListener goodsOnClickListener;
	private LinearLayout.LayoutParams params;
	private int goodsWidth;

	private LinearLayout linearLayout;

	private LinearLayout.LayoutParams itemGoodsViewLp;

	private View[] views;

	public GridWorkAdapter(Context ctt, LayoutInflater inflater, MartShowRow martShowItem) {
		context = ctt;
		resources = ctt.getResources();
		this.inflater = inflater;
		rembMartShowItem = martShowItem;

		init();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	

	private void init() {
		// Every per-cell array and the strip itself are sized from this count, so the row must
		// already hold all its cells when the adapter is built.
		lineNum = rembMartShowItem.getMartShowCells().size(); //格子个数
		int width = Utilities.getScreenWidthPixels(context); //屏幕宽度
		int goods_margin = context.getResources().getDimensionPixelSize(R.dimen.item_goods_margin);
		int goods_margin_top = context.getResources().getDimensionPixelSize(R.dimen.item_goods_margin_top);
		// Each cell gets an equal share of the screen after its left and right margins, e.g. width
		// 1080, margin 10, three cells: (1080 - 60) / 3 = 340 pixels.
		goodsWidth = (width - goods_margin * 2 * lineNum) / lineNum; //每格宽度，减去左右边距

		// Square size for the image container, so pictures are goodsWidth by goodsWidth.
		itemGoodsViewLp = new LinearLayout.LayoutParams(goodsWidth, goodsWidth);
		params = new LinearLayout.LayoutParams(goodsWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(goods_margin, goods_margin_top, goods_margin, goods_margin_top);
		
		goodsOnClickListener = new GoodsOnClickListener();
		
		// Order matters: initViews must create the arrays before getLineView stores the inflated
		// views into them.
		initViews();
		getLineView();
	}
	
	private void initViews() {
		
		views = new View[lineNum]; //格子个数
		itemGoodsView = new ImageView[lineNum]; //店内商品
		itemCheapPriceFather = new RelativeLayout[lineNum];
		itemGoodsCheapPrice = new TextView[lineNum];
		itemGoodsBrand = new TextView[lineNum];
		itemGoodsName = new TextView[lineNum];
		itemGoodsSell = new TextView[lineNum];
		itemGoodsPrice = new TextView[lineNum];
		itemGoodsMinus = new ImageView[lineNum];
		itemGoodsNum = new TextView[lineNum];
		itemGoodsPlus = new ImageView[lineNum];
		itemGoodsNone = new TextView[lineNum];
		
	}

	/**
	 * 主要是用于设置行的数据
	 * 
	 * @param martShowItem
	 */
	public void setData(MartShowRow martShowItem) {
		// Precondition: the new row must have no more cells than the strip was built with, or
		// indexing the view arrays fails.
		rembMartShowItem = martShowItem;
		for (int i = 0; i < martShowItem.getMartShowCells().size(); i++) {
			getEachView(martShowItem.getMartShowCells().get(i),i);
		}
	}

	/**
	 * Reads the cell's fields into the scratch fields, then applies them to the views at index i.
	 * If the cell is neither a RecommendCell nor a CommodityCell, the scratch fields keep the
	 * previous cell's values.
	 */
	private void getEachView(com.melteno.garsabex.model.MartShowCell martShowCell,int i) {
		
		itemGoodsView[i].setOnClickListener(goodsOnClickListener);
		itemGoodsMinus[i].setOnClickListener(goodsOnClickListener);
		itemGoodsPlus[i].setOnClickListener(goodsOnClickListener);
		
		if (martShowCell instanceof Recommend.RecommendCell) { //推荐
			itemGoodsViewUrl = ((Recommend.RecommendCell) martShowCell).getBigPicUrl(); //商品图片
			itemGoodsNameString = ((Recommend.RecommendCell) martShowCell).getItemName(); //商品名称
			itemGoodsSellString = ((Recommend.RecommendCell) martShowCell).getProperty()
					+ "/" + ((Recommend.RecommendCell) martShowCell).getUnit(); //商品属性/单位
			// Prices are stored as integers and divided by 100 before being formatted through the
			// string resource, e.g. 1250 becomes 12.5.
			itemGoodsPriceString = resources.getString(R.string.item_goods_rmb_price,
					((float) ((Recommend.RecommendCell) martShowCell).getPrice() / 100.0)); //价格
			itemGoodsBrandString = ((Recommend.RecommendCell) martShowCell).getBrand(); //品牌
			itemGoodsCheapPriceString = resources.getString(R.string.item_goods_rmb_price, ((float) ((Recommend.RecommendCell) martShowCell).getPromotionPrice() / 100.0)); //推荐折扣价格
			// Concatenating with "" makes the check work whatever type the status has; only a
			// status whose text is exactly "1" shows the promotion block.
			if ("1".equals(""+((Recommend.RecommendCell) martShowCell).getPromotionStatus())) //如果促销状态为1，则显示促销价和商品价格双栏
				isShowItemCheapPriceFather = true;
			else 
				isShowItemCheapPriceFather = false;
			
			// A stock of zero marks the goods as sold out.
			if(((Recommend.RecommendCell) martShowCell).getQuantity()==0) { //如果库存为0 ，已下架
				isItemGoodsNone = true;
			}
			else {
				isItemGoodsNone = false;
			}
			
		} else if (martShowCell instanceof Commodity.CommodityCell) {
			itemGoodsViewUrl = ((Commodity.CommodityCell) martShowCell).getBigPicUrl();
			itemGoodsNameString = ((Commodity.CommodityCell) martShowCell).getItemName();
			itemGoodsSellString = ((Commodity.CommodityCell) martShowCell).getProperty()
					+ "/" + ((Commodity.CommodityCell) martShowCell).getUnit();
			itemGoodsPriceString = resources.getString(R.string.item_goods_rmb_price,
					((float) ((Commodity.CommodityCell) martShowCell).getPrice() / 100.0));
			itemGoodsBrandString = ((Commodity.CommodityCell) martShowCell).getBrand();
			itemGoodsCheapPriceString = resources.getString(R.string.item_goods_rmb_price, ((float) ((Commodity.CommodityCell) martShowCell).getPromotionPrice() / 100.0));
			if ("1".equals(""+((Commodity.CommodityCell) martShowCell).getPromotionStatus()))
				isShowItemCheapPriceFather = true;
			else 
				isShowItemCheapPriceFather = false;
			
			if(((Commodity.CommodityCell) martShowCell).getQuantity()==0) {
				isItemGoodsNone = true;
			}
			else {
				isItemGoodsNone = false;
			}
			
		}
		
		// The image URL is requested for goodsWidth, the cell's display width.
		ImageLoader.getInstance().displayImage(UrlProvider.getItemImageUrl(context,itemGoodsViewUrl,goodsWidth),itemGoodsView[i]);
		itemGoodsName[i].setText(itemGoodsNameString);
		itemGoodsSell[i].setText(itemGoodsSellString);
		itemGoodsPrice[i].setText(itemGoodsPriceString);
		itemGoodsBrand[i].setText(itemGoodsBrandString);
		itemGoodsCheapPrice[i].setText(itemGoodsCheapPriceString);
		
		if (isShowItemCheapPriceFather) {
			itemCheapPriceFather[i].setVisibility(View.VISIBLE);
			// setFlags replaces all paint flags, so both branches set anti-aliasing; the else
			// branch also clears a strike-through left over when a reused view showed a promotion
			// before.
			itemGoodsPrice[i].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //删除线
		}
		else {  
			itemCheapPriceFather[i].setVisibility(View.GONE);
			itemGoodsPrice[i].getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		
		// For sold-out goods the price and all cart controls are hidden and the count on the cell
		// is ignored.
		if (isItemGoodsNone) {
			itemGoodsNone[i].setVisibility(View.VISIBLE);
			itemGoodsPrice[i].setVisibility(View.GONE);
			itemGoodsMinus[i].setVisibility(View.GONE);
			itemGoodsNum[i].setVisibility(View.GONE);
			itemGoodsPlus[i].setVisibility(View.GONE);
		}
		else {
			itemGoodsNumString = martShowCell.getGoodsCount(); //商品个数
			setGoodsNums(i);
		}
		
	}
	
	/**
	 * Inflates one cell layout per slot and adds each to a new horizontal LinearLayout with the
	 * shared margins. It tags the image, minus and plus views with the slot index so the shared
	 * listener can tell which cell was tapped. The return value is unused by init; the strip is
	 * kept in the linearLayout field and exposed through getView.
	 */
	private View getLineView() {
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		for (int x = 0; x < lineNum; x++) {

			// Inflated with no parent; the layout params come from addView below.
			View view = inflater.inflate(R.layout.view_item, null);
			RelativeLayout itemGoodsViewFather = (RelativeLayout) view
					.findViewById(R.id.item_goods_view_father);
			itemGoodsViewFather.setLayoutParams(itemGoodsViewLp);
			int index = x;

			view.findViewById(R.id.item_goods_view).setTag(
					Integer.valueOf(index));
			view.findViewById(R.id.item_goods_minus).setTag(
					Integer.valueOf(index));
			view.findViewById(R.id.item_goods_plus).setTag(
					Integer.valueOf(index));

			views[index] = view;
			
			itemGoodsView[index] = (ImageView) views[index].findViewById(R.id.item_goods_view);
			itemCheapPriceFather[index] = (RelativeLayout) views[index].findViewById(R.id.item_cheap_price_father);
			itemGoodsCheapPrice[index] = (TextView) views[index].findViewById(R.id.item_goods_cheap_price);
			itemGoodsBrand[index] = (TextView) views[index].findViewById(R.id.item_goods_brand);
			itemGoodsName[index] = (TextView) views[index].findViewById(R.id.item_goods_name);
			itemGoodsSell[index] = (TextView) views[index].findViewById(R.id.item_goods_sell);
			itemGoodsPrice[index] = (TextView) views[index].findViewById(R.id.item_goods_price);
			
			itemGoodsMinus[index] = (ImageView) views[index].findViewById(R.id.item_goods_minus);
			itemGoodsNum[index] = (TextView) views[index].findViewById(R.id.item_goods_num);
			itemGoodsPlus[index] = (ImageView) views[index].findViewById(R.id.item_goods_plus);
			itemGoodsNone[index] = (TextView) views[index].findViewById(R.id.item_goods_none);

			linearLayout.addView(view, params);

		}
		
		return linearLayout;
	}
	/**
	 * 设置个数，判空，个数，减号，加号
	 * @param position
	 */
	private void setGoodsNums(int position) {
		// Only called for goods in stock, so the sold-out label is always hidden here.
		itemGoodsNone[position].setVisibility(View.GONE); //已下架不可见
		// With a count of, e.g., 2, the count, minus and plus show and the price hides. With 0,
		// only the price and plus show.
		if (itemGoodsNumString > 0) {
			itemGoodsNum[position].setVisibility(View.VISIBLE); //个数可见
			itemGoodsNum[position].setText("" + itemGoodsNumString); //设置购物数量
			itemGoodsMinus[position].setVisibility(View.VISIBLE); //减号可见
			itemGoodsPlus[position].setVisibility(View.VISIBLE); //加号可见
			itemGoodsPrice[position].setVisibility(View.GONE); //原价不可见
		} else { 
			itemGoodsNum[position].setVisibility(View.GONE); //数量不可见
			itemGoodsMinus[position].setVisibility(View.GONE); //减号不可见
			itemGoodsPlus[position].setVisibility(View.VISIBLE); //加号可见
			itemGoodsPrice[position].setVisibility(View.VISIBLE); //价格显示
		}
	}

	/**
	 * Does nothing at zero. Otherwise it lowers the cell's count by one, updates the views, and
	 * sends the new count to CartManager. For example, at 1 the count drops to 0, and the count
	 * and minus hide while the price comes back.
	 */
	private void minusGoods(int position) {
		MartShowCell martShowCell = rembMartShowItem.getMartShowCells().get(position);
		if (martShowCell.getGoodsCount() > 0) {
			martShowCell.setGoodsCount(martShowCell.getGoodsCount() - 1);
			itemGoodsPlus[position].setVisibility(View.VISIBLE);
			itemGoodsNum[position].setVisibility(View.VISIBLE);
			itemGoodsNum[position].setText("" + martShowCell.getGoodsCount());
			if (martShowCell.getGoodsCount() == 0) {
				itemGoodsNum[position].setVisibility(View.GONE);
				itemGoodsMinus[position].setVisibility(View.GONE);
				itemGoodsPrice[position].setVisibility(View.VISIBLE);
				itemGoodsPlus[position].setVisibility(View.VISIBLE);
				itemGoodsNone[position].setVisibility(View.GONE);
			}
			// The ids stay 0 if the cell is neither known subclass, and are sent to CartManager as
			// they are.
			long cartGoodsId = 0;
			long cartShopId = 0;
			int count = martShowCell.getGoodsCount();
			if (martShowCell instanceof Recommend.RecommendCell) {
				cartGoodsId = ((Recommend.RecommendCell) martShowCell).getId();
				cartShopId = ((Recommend.RecommendCell) martShowCell).getShopId();
			} else if (martShowCell instanceof Commodity.CommodityCell) {
				cartGoodsId = ((Commodity.CommodityCell) martShowCell).getId();
				cartShopId = ((Commodity.CommodityCell) martShowCell).getShopId();
			}

			CartManager.getInstance(context).setCartData(String.valueOf(cartGoodsId),count,cartShopId,this);
		}
	}

	/**
	 * Adds one only while the count is below stock and below the purchase limit, where a limit of
	 * 0 means no limit. For example, with stock 5 and limit 3, counts 0 through 2 can go up. At 3,
	 * a toast is shown and the plus button is set INVISIBLE, which keeps its space in the layout.
	 */
	private void plusGoods(int position,View v) {
		// Reset on every call; only a successful increment below sets it, and the ids it guards
		// are set in the same step.
		canPlus = false;
		MartShowCell martShowCell = rembMartShowItem.getMartShowCells().get(position);
		long cartGoodsId = 0;
		long cartShopId = 0;
		if (martShowCell instanceof Recommend.RecommendCell) { //如果是推荐
			if (martShowCell.getGoodsCount() < ((Recommend.RecommendCell) martShowCell).getQuantity()) { //如果库存足够
				if(((Recommend.RecommendCell) martShowCell).getBuylimit() == 0 || 
						(((Recommend.RecommendCell) martShowCell).getBuylimit() != 0 && 
								martShowCell.getGoodsCount() < ((Recommend.RecommendCell) martShowCell).getBuylimit())) { //如果限购数量未满
					//如果已购商品数量不超过库存且限购数量未满， 将加入购物车
					martShowCell.setGoodsCount(martShowCell.getGoodsCount() + 1);
					canPlus = true;
					cartGoodsId = ((Recommend.RecommendCell) martShowCell).getId();
					cartShopId = ((Recommend.RecommendCell) martShowCell).getShopId();
				}
			} 
		} else if (martShowCell instanceof Commodity.CommodityCell) { //如果是店内商品
			if (martShowCell.getGoodsCount() < ((Commodity.CommodityCell) martShowCell).getQuantity()) {
				if(((Commodity.CommodityCell) martShowCell).getBuylimit() == 0 || 
						(((Commodity.CommodityCell) martShowCell).getBuylimit() != 0 && 
								martShowCell.getGoodsCount() < ((Commodity.CommodityCell) martShowCell).getBuylimit())) {
					martShowCell.setGoodsCount(martShowCell.getGoodsCount() + 1);
					canPlus = true;
					cartGoodsId = ((Commodity.CommodityCell) martShowCell).getId();
					cartShopId = ((Commodity.CommodityCell) martShowCell).getShopId();
				}
			}
		}
		// Runs whether or not the count changed, showing the count and minus in place of the
		// price.
		itemGoodsMinus[position].setVisibility(View.VISIBLE);
		itemGoodsPrice[position].setVisibility(View.GONE);
		itemGoodsNum[position].setVisibility(View.VISIBLE);
		itemGoodsNum[position].setText("" + martShowCell.getGoodsCount());
		
		if (canPlus) {
			// The animation starts at the horizontal centre of the tapped button's top edge, in
			// window coordinates.
			int[] start_location = new int[2];
			v.getLocationInWindow(start_location);
			start_location[0] += v.getWidth() / 2;
			
			// On success the cart id and shop id go to the animation object rather than straight
			// to CartManager.
			goodsToCartAnimation.setAnim(martShowCell,start_location,String.valueOf(cartGoodsId),cartShopId);
		} else {
			//提示已达上限
			Toast.makeText(context,"购买数量已达上限",Toast.LENGTH_SHORT).show();
			itemGoodsPlus[position].setVisibility(View.INVISIBLE);
		}
	}

	public View getView() {
		return linearLayout;
	}
	
	class GoodsOnClickListener extends SPMListener {
		GoodsOnClickListener() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}

		@Override
		public void onClick(final View v) {
			
			// The tag is the slot index set in getLineView; views without an Integer tag would
			// fail this cast.
			int tag = (Integer) v.getTag();
			int vId = v.getId();

			MartShowCell martShowCell = rembMartShowItem.getMartShowCells().get(tag);
			if (vId == R.id.item_goods_view) { //跳转到商品详情
				// Stays empty if the cell is neither subclass. Recommended goods pass their id to
				// the URL builder, while shop goods pass only the detail URL and shop id.
				String url = "";
				if (martShowCell instanceof Recommend.RecommendCell)
					url = UrlProvider.getGoodDetailUrl(context, ((Recommend.RecommendCell) martShowCell).getDetailUrl(), ""+ ((Recommend.RecommendCell) martShowCell).getId(), (""+ ((Recommend.RecommendCell) martShowCell).getShopId()) );
				else if (martShowCell instanceof Commodity.CommodityCell)
					url = UrlProvider.getGoodDetailUrl(context, ((Commodity.CommodityCell) martShowCell).getDetailUrl(), ("" + ((Commodity.CommodityCell) martShowCell).getShopId()) );
				
				startActivity(context,url);
			} else if (vId == R.id.item_goods_minus) { //减号
				minusGoods(tag);
			} else if (vId == R.id.item_goods_plus) { //加号
				plusGoods(tag, v);
			}

		}

	}


	@Override
	public void goodsStateChanged(Map<String, GoodsInfo> goodsMap) {

	}
}
