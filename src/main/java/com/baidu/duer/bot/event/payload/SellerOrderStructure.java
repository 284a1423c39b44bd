package com.baidu.duer.bot.event.payload;

/**
 * The seller's side of an order.
 */
public class SellerOrderStructure {

    public String sellerOrderId;

    public String productId;

    @Override
    public String toString() {
        return "SellerOrderStructure{sellerOrderId='" + sellerOrderId + "', productId='" + productId + "'}";
    }
}
