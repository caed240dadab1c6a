/*
 * Reads the single-order reply by reusing the order-list parser, since both replies share the
 * OrderList layout.
 */
package com.almezo.activity.conf;

import com.almezo.entity.OrderDetail;

import java.util.List;

/*
 * USR_GetOrderInfo(MobileID, ID) 的返回与订单列表相同，只含这一个订单：
 * <ROOT><OrderList><Order><OrderGuid>..</OrderGuid>...<Products><Product>..</Product></Products></Order></OrderList></ROOT>
 */
public class OrderDetailFunction {
	/**
	 * Parses with USR_GetOrderInfoListFunction and returns the first order, or null when there
	 * is none.
	 */
	public static OrderDetail getManager(String xmlString) {
		List<OrderDetail> listOrderDetail = USR_GetOrderInfoListFunction.getManager(xmlString);
		// Only the first order in document order is kept; any others are ignored.
		if (listOrderDetail.size() > 0) {
			return listOrderDetail.get(0);
		}
		return null;
	}
}
