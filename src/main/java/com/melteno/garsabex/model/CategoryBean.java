/*
 * Models a categorised item-list response that fastjson parses. instance turns JSON into the bean.
 * fromJSONString then checks the category list and the first item page, drops empty categories,
 * and builds maps from each category id to the global item positions it covers, and from certain
 * positions to the next category and page to request in 35-item pages. The map-based lookups need
 * that pass to have succeeded first. Other queries walk the category list held in entry, covering
 * ids, indexes, item counts, secondary-category ids, filter lists for the presenter, and positions
 * inside secondary categories. The nested classes mirror the shape of the response and of the
 * pages returned when more items load.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.module.connection.parser.CategoryCode;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.connection.parser.ShopCode;
import com.melteno.garsabex.presenter.CategoryPresenterV2;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryBean extends BaseModel {

    private static final String LOG_VERIFY_FAILED = "Category verify failed";

    /**
     * Raw response code from the JSON. It reaches code only when fromJSONString succeeds; the
     * failure paths write a fixed error code instead.
     */
    private int responseCode;
    private String message;
    private boolean status;
    private CategoryEntry entry;
    /**
     * Starts as a CategoryCode and is replaced by a ShopCode when the response nests its data
     * under catInitPage. fromJSONString writes its outcome into whichever object is current at
     * that point.
     */
    private CategoryCode code = new CategoryCode();
    /**
     * Maps a category id to the inclusive first and last global item positions of that category.
     * Counts 80 then 20 give [0,79] and [80,99].
     */
    private Map<Long, int[]> categoryBoundMap;
    private Map<Long, String> categoryTitleMap;
    //商品列表索引标题
    private Map<Integer, String> boundTitleMap;
    /**
     * Number of categories still in the list after fromJSONString drops the empty ones.
     */
    private int categoryCount;
    /**
     * Sum of the kept categories' item counts, which is one past the last position stored in
     * categoryBoundMap.
     */
    private int commodityCount;
    /**
     * Maps a global position to a pair of category id and page number; fromJSONString decides
     * which positions get an entry.
     */
    private Map<Integer, long[]> loadNextThreshold;
    private Map<Long, long[]> loadPreviousThreshold;
    /**
     * True only after fromJSONString has passed every check and built the maps.
     */
    private boolean validation = false;

    /**
     * Boolean.FALSE unboxes to false, so the print never runs; the branch only makes the
     * constructor refer to AntilazyLoad. Every nested class constructor repeats the same pattern.
     */
    public CategoryBean() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Any exception from fastjson is printed and swallowed, so callers get null for input that
     * cannot be parsed. The derived maps stay null until fromJSONString runs on the result.
     */
    public static CategoryBean instance(String jsonStr){
        CategoryBean bean = null;
        try{
            bean = JSON.parseObject(jsonStr, CategoryBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 从JSON字符串解析数据后，应该立即调该方法 verify数据
     */
    @Override public void fromJSONString(String jsonStr) {
        // When the response nests the category list and the first page under catInitPage, both are
        // lifted into entry. The rest of the method can then read a single shape, and the outcome
        // goes into a ShopCode.
        if(entry != null && entry.getCatInitPage() != null){
            entry.setCats(entry.getCatInitPage().cats);
            entry.setItemPage(entry.getCatInitPage().getItemPage());
            code = new ShopCode();
        }
        // A missing category list counts as a service error. A list that is present but empty, or
        // a missing or empty first page, is reported as goods-empty below. Either way validation
        // stays false and the maps stay as they were.
        if(entry == null || entry.getCats() == null) {
            SLog.d(LOG_VERIFY_FAILED, new Object[]{"entry:", entry});
            validation = false;
            code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            return;
        }
        ItemPage itemPage = entry.getItemPage();
        if(entry.getCats().isEmpty() || itemPage == null || itemPage.getCatItemList() == null || itemPage.getCatItemList().isEmpty()) {
            SLog.d(LOG_VERIFY_FAILED, new Object[]{"itemPage:", itemPage});
            validation = false;
            code.setCode(ConnectionCode.CODE_GOODS_EMPTY);
            return;
        }
        // Reset because this is an instance field; without it, a second call would add on top of
        // the first total.
        commodityCount = 0;
        List<CategoryCat> cats = entry.getCats();
        // Walks backward so that removing an entry does not skip the one after it. A category is
        // dropped when it is null, has no Cate, or counts fewer than one item. Each category's own
        // itemList gets sortedKey 0, 1, 2 and so on in list order.
        for(int i = cats.size()-1; i >= 0; i--){
            CategoryCat categoryCat = cats.get(i);
            if(categoryCat == null || categoryCat.getCat() == null || categoryCat.getCat().getItemCount() < 1){
                cats.remove(categoryCat);
            }
            if(categoryCat != null) {
                List<Commodity.CommodityCell> cells = categoryCat.getItemList();
                if(cells != null && !cells.isEmpty()) {
                    int j = 0;
                    for(Commodity.CommodityCell cell : cells) {
                        cell.setSortedKey(j++);
                    }
                }
            }
        }
        // Counted after filtering, so it matches the ranges built next.
        categoryCount = entry.getCats().size();
        categoryBoundMap = new HashMap<>();
        categoryTitleMap = new HashMap<>();
        boundTitleMap = new HashMap<>();
        // The ranges are laid end to end in list order, so they never overlap and each global
        // position falls into at most one category; getCategoryId relies on this.
        for(CategoryCat categoryCat : cats){
            Commodity.Cate cate = categoryCat.getCat();
            int[] bounds = new int[2];
            bounds[0] = commodityCount;
            commodityCount += cate.getItemCount();
            bounds[1] = commodityCount -1 ;
            categoryBoundMap.put(cate.getId(), bounds);
            categoryTitleMap.put(cate.getId(), cate.getName());
        }
        // Walks the first page backward. Each non-null cell gets its current index as sortedKey,
        // and null cells are removed.
        for(int i = itemPage.getCatItemList().size() -1; i >= 0; i--){
            Commodity.CommodityCell cell = itemPage.getCatItemList().get(i);
            if(cell == null){
                itemPage.getCatItemList().remove(cell);
            }else{
                cell.setSortedKey(i);
            }
        }

        // Maps a global item position to {category id, page to request}, with a page size of 35.
        // Counts 80 then 20 give: 1 -> {A,2} (position 0 is stored as 1), 35 -> {A,3}, 70 ->
        // {B,1}. The 20-item last category adds nothing. A category whose count is an exact
        // multiple of 35 points at the following category from the start of its last page.
        loadNextThreshold = new HashMap<>();
        int offset = 0;
        for(int i = 0; i < cats.size(); i++){
            CategoryCat categoryCat = cats.get(i);
            Commodity.Cate cate = categoryCat.getCat();
            // n is the number of full 35-item pages before the last page, and m below is the size
            // of that last page. For any positive count m lies between 1 and 35; a count of 35
            // gives n 0 and m 35. The j + 2 below numbers the page requests of this category from
            // 2.
            int n = (cate.getItemCount() - 1) / 35;
            for(int j = 0; j < n; j++){
                long[] catThreshold = new long[2];
                catThreshold[0] = cate.getId();
                catThreshold[1] = j + 2;
                int index = offset + j * 35;
                if(index == 0){
                    index = 1;
                }
                loadNextThreshold.put(index, catThreshold);
            }
            int m = cate.getItemCount() - n * 35;
            // The last page, full or partial, points at the next category. The last category in the list
            // never does.
            if(m != 0 &&
                    i+1 < cats.size()){
                CategoryCat cat = cats.get(i+1);
                Commodity.Cate nextCate = cat.getCat();
                long[] catThreshold = new long[2];
                catThreshold[0] = nextCate.getId();
                catThreshold[1] = 1;
                int index = offset + n * 35;
                if(index == 0){
                    index = 1;
                }
                loadNextThreshold.put(index, catThreshold);
            }
            // Advances by the full count, so the next category's thresholds start at its first
            // global position, the same value as its bounds[0].
            offset += cate.getItemCount();
        }

        loadPreviousThreshold = new HashMap<>();

        validation = true;

        // On success the response's own code is passed through; each failure path returned before
        // reaching this line.
        code.setCode(responseCode);
    }

    /**
     * Returns the inclusive [first, last] range, or null for an id with no entry. The map exists
     * only after fromJSONString has succeeded.
     */
    public int[] getCategoryBound(long categoryId){
        return categoryBoundMap.get(categoryId);
    }

    /**
     * Makes two lookups: position to id by a range scan, then id to name. A position outside every
     * range yields id -1, and so a null name unless some category has that id.
     */
    public String getCategoryName(int offset){
        long categoryId = getCategoryId(offset);
        return categoryTitleMap.get(categoryId);
    }

    public String getBoundName(int offset){
        return boundTitleMap.get(offset);
    }

    /**
     * Linear scan over the HashMap; the order of iteration does not matter because the ranges do
     * not overlap. With [0,79] and [80,99], offset 85 returns the second id and offset 100 returns
     * -1.
     */
    public long getCategoryId(int offset){
        Iterator<Map.Entry<Long, int[]>> it = categoryBoundMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<Long, int[]> cate = it.next();
            int[] bounds = cate.getValue();
            if(bounds == null){
                continue;
            }
            if(bounds[0] <= offset && bounds[1] >= offset){
                return cate.getKey();
            }
        }
        return -1;
    }

    /**
     * 根据下标获取筛选的分类Id
     */
    public long getCategoryIdByPosition(int position){
        // The position indexes the category list as filtered by fromJSONString, the same index
        // that getCategoryIndex returns. Positions out of range give -1.
        long categoryId = -1;
        if(entry != null){
            List<CategoryCat> categoryCats = entry.getCats();
            if(position >= 0 && position < categoryCats.size()){
                categoryId = categoryCats.get(position).getCat().getId();
            }
        }
        return categoryId;
    }

    /**
     * 获取的分类条件按照offset规范为 诸如id1,id2,id3,id4, 只需要根据offset把在offset位置之前之后的分类组合即可
     * 如果原有条件已经满了，则需要有多余goodlist位置，以便请求偏移到下一位置
     */
    public String getSecondaryCategoryIds(long categoryId, int offsetInCat){
        // Positions count from the start of the top-level category. The result is empty when entry
        // is null, the id is not a top-level category, the category has no children, or
        // offsetInCat is at or past the children's total. Take child counts 10, 20, 30 and 40 with
        // offsetInCat 15. The first child ends at 10 and is skipped. The second ends at 30 and is
        // added with 15 left, which is under 35, so the third is added as well. It ends at 60,
        // leaving 45, and the loop stops with two ids.
        if(entry != null){
            List<CategoryCat> categoryCat = entry.getCats();
            CategoryCat targetCategoryCat = null;
            for(int i = 0; i < categoryCat.size(); i++){
                CategoryCat cat = categoryCat.get(i);
                if(cat.getCat().getId() == categoryId){
                    targetCategoryCat = cat;
                    break;
                }
            }
            if(targetCategoryCat == null){
                return "";
            }
            List<CategoryCat> children = targetCategoryCat.getChildren();
            if(children != null){
                int offset = 0;
                String secondaryIds = "";
                for(CategoryCat cat : children){
                    int itemCnt = cat.getCat().getItemCount();
                    offset += itemCnt;
                    // A child that ends exactly at the offset holds none of the items asked for, so the
                    // list starts at the child that holds the offset, as getSecondaryCatOffset counts.
                    if(offset > offsetInCat) {
                        if(TextUtils.isEmpty(secondaryIds)){
                            secondaryIds = cat.getCat().getId() + "";
                        }else{
                            secondaryIds += "," +cat.getCat().getId();
                        }
                        //如果多余的offset小于span，则继续需要把下一个以后的分类也加载一下
                        if(offset-offsetInCat < 35){
                            continue;
                        }
                        break;
                    }
                }
                return secondaryIds;
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    /**
     * Builds the filter list for a top-level category: a leading category filter with id 0, then
     * one filter for each child that has a Cate, in child order. Returns null when entry is null
     * or the id is not a top-level category, and only the leading filter when the category has no
     * children. Id 0 is also the value that getCategoryInitList treats as the entry's own first
     * page.
     */
    public List<CategoryPresenterV2.GoodsFilter> getSecondaryGoodsFilter(long categoryId){
        if(entry != null){
            CategoryCat targetCategoryCat = null;
            List<CategoryCat> categoryCat = entry.getCats();
            for(int i = 0; i < categoryCat.size(); i++){
                CategoryCat cat = categoryCat.get(i);
                if(cat.getCat().getId() == categoryId){
                    targetCategoryCat = cat;
                    break;
                }
            }
            if(targetCategoryCat == null){
                return null;
            }
            List<CategoryCat> children = targetCategoryCat.getChildren();
            List<CategoryPresenterV2.GoodsFilter> goodsFilters = new ArrayList<>();
            goodsFilters.add(new CategoryPresenterV2.GoodsFilter(CategoryPresenterV2.GoodsFilter.TYPE_FILTER_CATEGORY, 0L, "全部分类"));
            if(children == null){
                return goodsFilters;
            }
            for(CategoryCat cat : children){
                Commodity.Cate cate = cat.getCat();
                if(cate != null){
                    String name = cate.getName();
                    long id = cate.getId();
                    CategoryPresenterV2.GoodsFilter goodsFilter = new CategoryPresenterV2.GoodsFilter(CategoryPresenterV2.GoodsFilter.TYPE_FILTER_CATEGORY, id, name);
                    goodsFilters.add(goodsFilter);
                }
            }
            return goodsFilters;
        }else{
           return null;
        }
    }

    /**
     * Index of the category in the filtered list, or -1 when it is not there. Null entries are
     * skipped but still take up an index.
     */
    public int getCategoryIndex(long categoryId){
        if(entry != null && entry.getCats() != null){
            List<CategoryCat> categoryCats = entry.getCats();
            for(int i = 0; i < categoryCats.size(); i++){
                CategoryCat cat = categoryCats.get(i);
                if(cat != null){
                    if(cat.getCat().getId() == categoryId){
                        return i;
                    }
                }
            }
            return -1;
        }else{
            return -1;
        }
    }

    /**
     * Exact-match lookup: only the positions that fromJSONString stored return a pair. Every other
     * position returns null, including 0, whose entry is stored under 1.
     */
    public long[] getLoadThreshold(int offset){
        return loadNextThreshold.get(offset);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public CategoryCode getCode() {
        return code;
    }

    public void setCode(CategoryCode code) {
        this.code = code;
    }

    /**
     * Creates a CategoryCode first if the field was set to null, so this overload always has an
     * object to write the number into.
     */
    public void setCode(int code) {
        if(this.code == null){
            this.code = new CategoryCode();
        }
        this.code.setCode(code);
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public CategoryEntry getEntry() {
        return entry;
    }

    public void setEntry(CategoryEntry entry) {
        this.entry = entry;
    }

    public int getCommodityCount() {
        return commodityCount;
    }

    public boolean isValidation(){
        return this.validation;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    /**
     * Reads the entry's item page directly, so entry must be present.
     */
    public ItemPage getInitPage() {
        return entry.getItemPage();
    }

    /**
     * Top-level payload holding the category tree, the first item page and the shop info. When
     * catInitPage is present, fromJSONString copies its cats and itemPage over the ones held here.
     */
    public static class CategoryEntry extends BaseModel{
        private ItemPage itemPage;
        private List<CategoryCat> cats;
        private ShopCategoryEntry catInitPage;
        private ShopInfoV0 shopInfoVO;

        public CategoryEntry() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public ItemPage getItemPage() {
            return itemPage;
        }

        public void setItemPage(ItemPage itemPage) {
            this.itemPage = itemPage;
        }

        public List<CategoryCat> getCats() {
            return cats;
        }

        public void setCats(List<CategoryCat> cats) {
            this.cats = cats;
        }

        public ShopCategoryEntry getCatInitPage() {
            return catInitPage;
        }

        public void setCatInitPage(ShopCategoryEntry catInitPage) {
            this.catInitPage = catInitPage;
        }

        public ShopInfoV0 getShopInfoVO() {
            return shopInfoVO;
        }

        public void setShopInfoVO(ShopInfoV0 shopInfoVO) {
            this.shopInfoVO = shopInfoVO;
        }
    }

    /**
     * A second nesting of the same two lists. fromJSONString reads its cats field directly and its
     * itemPage through the getter.
     */
    public static class ShopCategoryEntry{

        private List<CategoryCat> cats;
        private ItemPage itemPage;

        public ShopCategoryEntry() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public List<CategoryCat> getCats() {
            return cats;
        }

        public void setCats(List<CategoryCat> cats) {
            this.cats = cats;
        }

        public ItemPage getItemPage() {
            return itemPage;
        }

        public void setItemPage(ItemPage itemPage) {
            this.itemPage = itemPage;
        }
    }

    /**
     * A category node holding its Cate with id, name and item count, its child categories, and the
     * items already loaded for it. For top-level nodes the children are the secondary categories
     * that the lookups walk.
     */
    public static class CategoryCat extends BaseModel{
        private Commodity.Cate cat;
        private List<CategoryCat> children;
        private List<Commodity.CommodityCell> itemList;

        public CategoryCat() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public Commodity.Cate getCat() {
            return cat;
        }

        public void setCat(Commodity.Cate cat) {
            this.cat = cat;
        }

        public List<CategoryCat> getChildren() {
            return children;
        }

        public void setChildren(List<CategoryCat> children) {
            this.children = children;
        }

        public List<Commodity.CommodityCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<Commodity.CommodityCell> itemList) {
            this.itemList = itemList;
        }
    }

    /**
     * 获取某个一级分类下所有商品数量，若secondary为true，则返回该一级分类下所有(已经加载)二级分类下的商品数量之和
     */
    public int getCommodityCount(int firstPosition, boolean secondary) {
        // Sums only the children that have a Cate. When secondary is false or there are no
        // children, the category's own count is used. Children counting 10 and 20 under a parent
        // counting 40 give 30 with secondary true and 40 with false. An int argument selects this
        // position-based overload; a long argument selects the id-based one below.
        int itemCnt = 0;
        if(entry != null){
            List<CategoryCat> categoryCats = entry.getCats();
            if(firstPosition >= 0 && firstPosition < categoryCats.size()){
                CategoryCat cat = categoryCats.get(firstPosition);
                if(cat != null && cat.getCat() != null){
                    if(secondary && cat.children != null && !cat.children.isEmpty()){
                        List<CategoryCat> children = cat.getChildren();
                        int sum = 0;
                        for(CategoryCat categoryCat : children) {
                            Commodity.Cate cate = categoryCat.getCat();
                            if(cate != null){
                                sum += cate.getItemCount();
                            }
                        }
                        itemCnt =  sum;
                    }else{
                        itemCnt = cat.getCat().getItemCount();
                    }
                }
            }
        }
        return itemCnt;
    }

    /**
     * 获取某个一级分类下所有商品数量，若secondary为true，则返回该一级分类下所有(已经加载)二级分类下的商品数量之和
     */
    public int getCommodityCount(long firstCatId, boolean secondary){
        // Follows the same rule as the position version, but finds the top-level category by id;
        // an unknown id gives 0.
        int itemCnt = 0;
        if(entry != null){
            List<CategoryCat> categoryCats = entry.getCats();
            CategoryCat targetCategoryCat = null;
            for(int i = 0; i < categoryCats.size(); i++){
                CategoryCat cat = categoryCats.get(i);
                if(cat.getCat().getId() == firstCatId){
                    targetCategoryCat = cat;
                    break;
                }
            }
            if(targetCategoryCat != null && targetCategoryCat.getCat() != null){
                if(secondary && targetCategoryCat.children != null && !targetCategoryCat.children.isEmpty()){
                    List<CategoryCat> children = targetCategoryCat.getChildren();
                    int sum = 0;
                    for(CategoryCat categoryCat : children) {
                        Commodity.Cate cate = categoryCat.getCat();
                        if(cate != null){
                            sum += cate.getItemCount();
                        }
                    }
                    itemCnt =  sum;
                }else{
                    itemCnt = targetCategoryCat.getCat().getItemCount();
                }
            }
        }
        return itemCnt;
    }

    /**
     * Item count of one child of a top-level category. Returns 0 when either id is not found or
     * the parent has no children.
     */
    public int getCommodityCount(long firstCatId, long secondaryCatId){
        if(entry != null){
            List<CategoryCat> categoryCats = entry.getCats();
            CategoryCat targetCategoryCat = null;
            for(int i = 0; i < categoryCats.size(); i++){
                CategoryCat cat = categoryCats.get(i);
                if(cat.getCat().getId() == firstCatId){
                    targetCategoryCat = cat;
                    break;
                }
            }
            if(targetCategoryCat == null){
                return 0;
            }
            List<CategoryCat> children = targetCategoryCat.getChildren();
            if(children == null){
                return 0;
            }
            for(CategoryCat cat : children){
                Commodity.Cate cate = cat.getCat();
                if(cate != null){
                    long id = cate.getId();
                    if(id == secondaryCatId){
                        return cate.getItemCount();
                    }
                }
            }
            return 0;
        }else{
            return 0;
        }
    }

    /**
     * A sortById of 1 always gives null. Id 0 wraps the entry's first item page; any other id is
     * looked up among the top-level categories and wraps that category's own itemList. The page
     * shares the list rather than copying it, has offset 0 and status true, and leaves the other
     * ItemPage fields at their defaults, so nativeOffset is -1. Null also comes back when the
     * chosen list is missing or empty.
     */
    public CategoryMore getCategoryInitList(long secondaryCatId, long sortById){
        CategoryMore categoryMore = null;
        if(entry != null && sortById != 1){
            if(secondaryCatId == 0){
                ItemPage itemPage = entry.getItemPage();
                if(itemPage == null || itemPage.getCatItemList() == null || itemPage.getCatItemList().isEmpty()){
                    return null;
                }
                categoryMore = new CategoryMore();
                categoryMore.setStatus(true);
                categoryMore.setOffset(0);
                categoryMore.setParentCatId(secondaryCatId);
                categoryMore.entry = new ArrayList<>();
                ItemPage temp = new ItemPage();
                temp.catItemList = itemPage.getCatItemList();
                categoryMore.entry.add(temp);
            }else{
                CategoryCat targetCategoryCat = null;
                List<CategoryCat> categoryCats = entry.getCats();
                for(int i = 0; i < categoryCats.size(); i++){
                    CategoryCat cat = categoryCats.get(i);
                    if(cat.getCat().getId() == secondaryCatId){
                        targetCategoryCat = cat;
                        break;
                    }
                }
                if(targetCategoryCat == null){
                    return null;
                }
                List<Commodity.CommodityCell> commodityCells = targetCategoryCat.getItemList();
                if(commodityCells == null || commodityCells.isEmpty()){
                    return null;
                }
                categoryMore = new CategoryMore();
                categoryMore.setStatus(true);
                categoryMore.setOffset(0);
                categoryMore.setParentCatId(secondaryCatId);
                categoryMore.entry = new ArrayList<>();
                ItemPage temp = new ItemPage();
                temp.catItemList = commodityCells;
                categoryMore.entry.add(temp);
            }
        }
        return categoryMore;
    }

    /**
     * Turns a position inside a top-level category into a position inside the child that holds it,
     * using the same half-open ranges as getSecondaryCategoryIds. With children of 10 and 20,
     * offset 15 returns 5, offset 10 returns 0 in the second child, and 30 or more returns -1.
     * Children without a Cate are skipped and take up no positions.
     */
    public int getSecondaryCatOffset(int offset, long firstCatId){
        int ret = -1;
        if(entry != null){
            CategoryCat targetCategoryCat = null;
            List<CategoryCat> categoryCats = entry.getCats();
            for(int i = 0; i < categoryCats.size(); i++){
                CategoryCat cat = categoryCats.get(i);
                if(cat.getCat().getId() == firstCatId){
                    targetCategoryCat = cat;
                    break;
                }
            }
            if(targetCategoryCat == null){
                return ret;
            }
            List<CategoryCat> children = targetCategoryCat.getChildren();
            if(children == null){
                return ret;
            }
            int offsetIndex = 0;
            for(CategoryCat cat : children){
                Commodity.Cate cate = cat.getCat();
                if(cate != null){
                    if(offset >= offsetIndex && offset < offsetIndex + cate.getItemCount()){
                        return offset - offsetIndex;
                    }else{
                        offsetIndex += cate.getItemCount();
                    }
                }
            }
            return ret;
        }else {
            return ret;
        }
    }

    /**
     * One page of items plus its paging data. The pages built in getCategoryInitList set only
     * catItemList.
     */
    public static class ItemPage extends BaseModel{
        private int shopItemCount;
        private int currentPageIndex;
        private long frontCatId;
        //是否还有更多商品
        private boolean hasNextPage;
        private List<Commodity.CommodityCell> catItemList;
        //显示在列表的开始下标，考虑到分页加载问题
        private int nativeOffset = -1;

        public ItemPage() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public int getNativeOffset() {
            return nativeOffset;
        }

        public void setNativeOffset(int nativeOffset) {
            this.nativeOffset = nativeOffset;
        }

        public int getCurrentPageIndex() {
            return currentPageIndex;
        }

        public void setCurrentPageIndex(int currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
        }

        public int getShopItemCount() {
            return shopItemCount;
        }

        public void setShopItemCount(int shopItemCount) {
            this.shopItemCount = shopItemCount;
        }

        public long getFrontCatId() {
            return frontCatId;
        }

        public void setFrontCatId(long frontCatId) {
            this.frontCatId = frontCatId;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public List<Commodity.CommodityCell> getCatItemList() {
            return catItemList;
        }

        public void setCatItemList(List<Commodity.CommodityCell> catItemList) {
            this.catItemList = catItemList;
        }
    }

    /**
     * Response for a further page of items: a list of ItemPage together with a parent category id,
     * an offset and a sort value. getCategoryInitList also builds one from items that are already
     * loaded.
     */
    public static class CategoryMore extends BaseModel{
        private int responseCode;
        private String message;
        private boolean status;
        private List<ItemPage> entry;
        private long parentCatId;
        //偏移
        private int offset;
        //排序
        private long sortBy;

        public CategoryMore() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public long getParentCatId() {
            return parentCatId;
        }

        public void setParentCatId(long parentCatId) {
            this.parentCatId = parentCatId;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Returns null when fastjson throws; the exception is only printed.
         */
        public static CategoryMore instance(String json){
            CategoryMore bean = null;
            try{
                bean = JSON.parseObject(json, CategoryMore.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            return bean;
        }

        public List<ItemPage> getEntry() {
            return entry;
        }

        public void setEntry(List<ItemPage> entry) {
            this.entry = entry;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public long getSortBy() {
            return sortBy;
        }

        public void setSortBy(long sortBy) {
            this.sortBy = sortBy;
        }
    }

    /**
     * Declares its own private entry field, which hides the one in CategoryMore. The overridden
     * accessors read and write only this field, so the parent's field is not touched through them.
     */
    public static class CategoryMoreV2 extends CategoryMore{
        private List<ItemPage> entry;

        public CategoryMoreV2() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        /**
         * Parses into CategoryMore, not this subclass, so the result holds its items in the
         * parent's entry field.
         */
        public static CategoryMore instance(String json){
            CategoryMore bean = null;
            try{
                bean = JSON.parseObject(json, CategoryMore.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        public List<ItemPage> getEntry() {
            return entry;
        }

        @Override
        public void setEntry(List<ItemPage> entry) {
            this.entry = entry;
        }
    }

   /**
    * Shop details carried in CategoryEntry. Its fields are package-private and exposed through
    * plain accessors.
    */
   public static class ShopInfoV0{

        int type;
        long shopId;
        String shopFavicon;
        String name;
        String openTime;
        String leastAmount;
        String freightDesc;
        String fullReduceDesc;
        String deliveryAmount;
        String deliveryAmountDesc;
        int color;
        boolean onsell;

        public ShopInfoV0() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getDeliveryAmount() {
            return deliveryAmount;
        }

        public void setDeliveryAmount(String deliveryAmount) {
            this.deliveryAmount = deliveryAmount;
        }

        public String getDeliveryAmountDesc() {
            return deliveryAmountDesc;
        }

        public void setDeliveryAmountDesc(String deliveryAmountDesc) {
            this.deliveryAmountDesc = deliveryAmountDesc;
        }

        public String getFreightDesc() {
            return freightDesc;
        }

        public void setFreightDesc(String freightDesc) {
            this.freightDesc = freightDesc;
        }

        public String getFullReduceDesc() {
            return fullReduceDesc;
        }

        public void setFullReduceDesc(String fullReduceDesc) {
            this.fullReduceDesc = fullReduceDesc;
        }

        public String getLeastAmount() {
            return leastAmount;
        }

        public void setLeastAmount(String leastAmount) {
            this.leastAmount = leastAmount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isOnsell() {
            return onsell;
        }

        public void setOnsell(boolean onsell) {
            this.onsell = onsell;
        }

        public String getOpenTime() {
            return openTime;
        }

        public void setOpenTime(String openTime) {
            this.openTime = openTime;
        }

        public String getShopFavicon() {
            return shopFavicon;
        }

        public void setShopFavicon(String shopFavicon) {
            this.shopFavicon = shopFavicon;
        }

        public long getShopId() {
            return shopId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Returns null when no entry was parsed.
     */
    public ShopInfoV0 getShopInfo(){
        return entry == null? null : entry.getShopInfoVO();
    }
}
