package com.almezo.activity.server;

import android.content.Context;

/**
 * Each method maps to one server call of the same name and returns the reply as a single String
 * for the caller to parse. Arguments are plain strings: order and address bodies are passed as
 * ready-made XML (strXMLOrder, strXMLAddress), and users are keyed by MobileID while salesmen are
 * keyed by Account or SalesAccount. Methods with no server arguments take only the Context.
 */
public interface AlmeZoServer { //服务器上的接口方法

	/**
	 * 检查版本
	 * @param context
	 * @return
	 */
	public String checkVersion(Context context) throws WSError;

	/**
	 * 检查验证码
	 * @param conext
	 * @param MobileID
	 * @return
	 * @throws WSError
	 */
	public String USR_CheckCode(Context conext,String MobileID)throws WSError;

	/**
	 * 注册
	 * @param conext
	 * @param Mobile
	 * @param VerifyCode
	 * @param UniqueID
	 * @return
	 * @throws WSError
	 */
	public String USR_Register(Context conext, String Mobile, String VerifyCode, String UniqueID)throws WSError;

	//1.产品类别 PDT_GetProductCategory
	public String PDT_GetProductCategory(Context conext)throws WSError;

	//2.产品列表 PDT_GetProductList
	public String PDT_GetProductList(Context conext, String CategoryID)throws WSError;

	//3.下单 USR_OrderAdd
	public String USR_OrderAdd(Context conext, String strXMLOrder)throws WSError;

	//4.获取订单信息 USR_GetOrderInfo
	public String USR_GetOrderInfo(Context conext, String MobileID, String ID)throws WSError;

	//5.获取订单列表 USR_GetOrderInfoList
	public String USR_GetOrderInfoList(Context conext, String MobileID)throws WSError;

	//6.业务员登陆 BUS_SalesManLogin
	public String BUS_SalesManLogin(Context conext, String Account, String Pwd)throws WSError;

	//7.业务员得到所有订单 BUS_GetSalesOrderInfoList
	public String BUS_GetSalesOrderInfoList(Context conext)throws WSError;

	//8.根据业务员得到该业务员负责的订单列表
	public String BUS_GetSalesOrderInfoListBySalesAccount(Context conext, String SalesAccount)throws WSError;

	//999.接单
	public String BUS_SalesManOrderReceive(Context conext, String Account, String OrderGuid)throws WSError;

	//充值订单 USR_ReChargeOrderAdd
	public String USR_ReChargeOrderAdd(Context conext, String strXMLOrder)throws WSError;

	//新增地址 USR_AddressAdd
	public String USR_AddressAdd(Context conext, String strXMLAddress)throws WSError;

	//地址列表
	public String USR_AddressList(Context conext, String MobileID)throws WSError;

	//删除地址 USR_AddressDel
	public String USR_AddressDel(Context conext, String AddressID)throws WSError;

	//余额查询 USR_GetBalance
	public String USR_GetBalance(Context conext, String MobileID)throws WSError;

	//优惠券兑换 USR_CouponExchange
	public String USR_CouponExchange(Context conext, String CouponCode, String MobileID)throws WSError;

	//优惠券列表 USR_GetCouponListByMobileID
	public String USR_GetCouponListByMobileID(Context conext, String MobileID)throws WSError;

	//订单取消 USR_OrderCancel
	public String USR_OrderCancel(Context conext, String OrderGuid)throws WSError;

	//评论 USR_CommentAdd
	public String USR_CommentAdd(Context conext, String MobileID,String Comment)throws WSError;

	//推送消息 用户 NotifyUser
	public String NotifyUser(Context conext, String MobileID)throws WSError;

	//推送消息 销售人员 NotifySales
	public String NotifySales(Context conext, String Account)throws WSError;

	//根据SalesAccount获得接单的订单列表
	public String BUS_GetSalesReceiveOrderInfoListBySalesAccount(Context conext, String SalesAccount)throws WSError;

	//根据SalesAccount获得所有已经完成的订单
	public String BUS_GetSalesFinishOrderInfoListBySalesAccount(Context conext, String SalesAccount)throws WSError;

	//收件  BUS_SalesManOrderConsignee
	public String BUS_SalesManOrderConsignee(Context conext, String Account,String OrderGuid)throws WSError;

	//订单完成 BUS_SalesManOrderFinish
	public String BUS_SalesManOrderFinish(Context conext, String Account,String OrderGuid)throws WSError;

	//充值卡兑换 USR_RechargeCardExchange
	public String USR_RechargeCardExchange(Context conext, String CardCode, String MobileID)throws WSError;

	//申请退款 USR_OrderRefund
	public String USR_OrderRefund(Context conext, String  OrderGuid)throws WSError;

	//修改地址 USR_AddressUpdate
	public String USR_AddressUpdate(Context conext, String AddressID,String ContactPerson,String ContactNumber,String Address)throws WSError;

	//获取广告列表 BUS_GetAdvertList
	public String BUS_GetAdvertList(Context context) throws WSError;

	//查询消费记录 USR_GetConsumeByMobileID
    public String USR_GetConsumeByMobileID(Context context, String MobileID)throws WSError;

}
