/*
 * Declares cart calls keyed by store id and user id, and per-store listener registration; a
 * CartItemListener is told the cart's item count when it changes.
 */
package com.raldavik.runtime;

public interface ICart {
    void registerCartListener(int storeId, CartItemListener listener);
    void unregisterCartListener(int storeId, CartItemListener listener);
    void syncShoppingCart(int storeId, long uid);
    void addCartItem(int storeId, long uid, String skuId, int num);
    void updateCartItem(int storeId, long uid, String skuId, int num);
    void deleteCartItem(int storeId, long uid, String skuId);
    interface CartItemListener{
        /**
         * 购物车商品数量变化
         * @param itemCount
         */
        void onItemCountChanged(int itemCount);
    }
}
