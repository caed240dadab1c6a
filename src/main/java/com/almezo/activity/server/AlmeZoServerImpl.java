/*
 * Sends each request the server offers as one named remote call through Caller.doGetXml and
 * returns the reply text. Each public method puts its arguments into the shared value list and
 * their names into the shared name list, as string literals in the same order. It then calls the
 * private doGetXml, which passes both lists to Caller and clears both fields in a finally block.
 * The lists are filled only when they are null, so that clearing is what lets the next call on the
 * same object build fresh ones. Most methods log the reply under the app name tag, and an
 * Exception from the call makes the method return null.
 */
package com.almezo.activity.server;

import android.content.Context;
import android.util.Log;

import com.almezo.utils.Caller;
import com.lornetra.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method follows one pattern: fill the name list and the value list, call doGetXml with the
 * server method name as a literal, and return the reply. A WSError from the call goes on to the
 * caller.
 */
public class AlmeZoServerImpl implements AlmeZoServer { // 服务类的接口实现类，含有该接口的所有方法的实现

	/**
	 * Values sent to the server, one for each name in parameter at the same index. The element
	 * type is Object, and a null argument goes in as a null element rather than being skipped, so
	 * the two lists stay the same length.
	 */
	private List<Object> list =null;

	/**
	 * Names paired with list by index. For example, after USR_GetOrderInfo fills them, index 0
	 * pairs "MobileID" with the MobileID argument and index 1 pairs "ID" with the ID argument.
	 * Both fields start null and go back to null after every call.
	 */
	private List<String> parameter =null;

	/**
	 * Every call goes through this one method to Caller.doGetXml, passing the method name, the
	 * names and the values. Both lists are dropped afterwards, so the next call on this object
	 * fills its own.
	 */
	private String doGetXml(Context conext,String methodName,List<String> parameter,List<Object> list)throws WSError{
		// Caller gets the very list objects held in the fields. The reply is computed before the
		// finally block runs, and the finally only nulls the field references without changing the
		// lists, so clearing cannot change what is returned.
		try{
			return Caller.doGetXml(conext, methodName, parameter, list);
		}finally{
			// This also runs when Caller throws. Without it, a failed request would leave its
			// names and values in place, and the next method's null checks would skip filling and
			// resend them.
			this.list=null;
			this.parameter=null;
		}
	}

	//检查版本
	public String checkVersion(Context conext)throws WSError{
		// Stays null unless doGetXml returns normally, so null is what the caller gets when an
		// Exception ends the request.
		String strxml = null;
		// Filling only when null assumes the previous call already passed through doGetXml's
		// finally. A list that was still non-null here would be sent as it stands, without this
		// call's values.
		if(this.list==null){
			this.list=new ArrayList<>();
			// A request with no arguments still sends one pair: the literal string "null" as the
			// value, not a Java null.
			this.list.add("null");
		}
		// The name list gets the same single "null" string, so both lists hold exactly one entry.
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("null");
		}
		try{
			strxml = this.doGetXml(conext, "CheckVersion", this.parameter, this.list);
			// The reply is logged at info level with the app_name string as tag. strxml is
			// assigned before this line, so an Exception thrown while logging is caught below and
			// the reply is still returned.
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			// Rethrown unchanged, so the caller sees the same WSError that Caller raised. By then
			// doGetXml's finally has already cleared both lists.
			throw e;
		}
		// The raw reply string is returned as received; this class does not parse it.
		return strxml;
	}

	//检查验证码
	@Override
	public String USR_CheckCode(Context conext,String MobileID) throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			this.list.add(MobileID);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("MobileID");
		}
		try{
			strxml = this.doGetXml(conext, "USR_CheckCode", this.parameter, this.list);
			// The log message uses the same fixed prefix as checkVersion, so log lines from
			// different requests differ only in the reply text that follows.
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//注册
	@Override
	public String USR_Register(Context conext, String Mobile, String VerifyCode, String UniqueID) throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// Names and values are matched only by position. Swapping two of these adds would send
			// the VerifyCode value under the name "Mobile", with nothing to catch it.
			this.list.add(Mobile);
			this.list.add(VerifyCode);
			this.list.add(UniqueID);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("Mobile");
			this.parameter.add("VerifyCode");
			this.parameter.add("UniqueID");
		}
		try{
			strxml = this.doGetXml(conext, "USR_Register", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//实现接口的方法1.
	@Override
	public String PDT_GetProductCategory(Context conext)throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// The same "null" placeholder pair as checkVersion; only the method name passed to
			// doGetXml differs.
			this.list.add("null");
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("null");
		}
		try{
			strxml = this.doGetXml(conext, "PDT_GetProductCategory", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//实现接口的方法2.
	public String PDT_GetProductList(Context conext, String CategoryID)throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// CategoryID is added as given. A null argument still yields one name and one null
			// value.
			this.list.add(CategoryID);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("CategoryID");
		}
		try{
			strxml = this.doGetXml(conext, "PDT_GetProductList", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//3.下单 USR_OrderAdd
	public String USR_OrderAdd(Context conext, String strXMLOrder)throws WSError
	{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// The whole order goes out as a single XML string value. This method neither builds
			// nor checks that XML.
			this.list.add(strXMLOrder);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			// The name sent is the literal "strXmlOrder", not the Java parameter name; only this
			// string reaches Caller.
			this.parameter.add("strXmlOrder");
		}
		try{
			strxml = this.doGetXml(conext, "USR_OrderAdd", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//4.获取订单信息 USR_GetOrderInfo
	public String USR_GetOrderInfo(Context conext, String MobileID, String ID)throws WSError{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// Two values, MobileID then ID, in the same order as the names added below.
			this.list.add(MobileID);
			this.list.add(ID);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("MobileID");
			this.parameter.add("ID");
		}
		try{
			strxml = this.doGetXml(conext, "USR_GetOrderInfo", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//5.获取订单列表 USR_GetOrderInfoList
	public String USR_GetOrderInfoList(Context conext, String MobileID)throws WSError
	{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			this.list.add(MobileID);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("MobileID");
		}
		try{
			strxml = this.doGetXml(conext, "USR_GetOrderInfoList", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//6.业务员登陆 BUS_SalesManLogin
	public String BUS_SalesManLogin(Context conext, String Account, String Pwd)throws WSError
	{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// Account first, then Pwd, matching the name order below.
			this.list.add(Account);
			this.list.add(Pwd);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("Account");
			this.parameter.add("Pwd");
		}
		try{
			strxml = this.doGetXml(conext, "BUS_SalesManLogin", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//7.业务员得到所有订单 BUS_GetSalesOrderInfoList
	public String BUS_GetSalesOrderInfoList(Context conext)throws WSError{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// No arguments, so the "null" placeholder pair is sent, as in checkVersion.
			this.list.add("null");
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("null");
		}
		try{
			strxml = this.doGetXml(conext, "BUS_GetSalesOrderInfoList", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//8.根据业务员得到该业务员负责的订单列表
	public String BUS_GetSalesOrderInfoListBySalesAccount(Context conext, String SalesAccount)throws WSError{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// A single value keyed "SalesAccount"; the same one-pair shape is used by the other
			// per-account order lists further down.
			this.list.add(SalesAccount);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("SalesAccount");
		}
		try{
			strxml = this.doGetXml(conext, "BUS_GetSalesOrderInfoListBySalesAccount", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

//999.接单
	public String BUS_SalesManOrderReceive(Context conext, String Account, String OrderGuid)throws WSError{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// Account then OrderGuid. Consignee and finish below send the same pair, so only the
			// method name tells these three order steps apart.
			this.list.add(Account);
			this.list.add(OrderGuid);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("Account");
			this.parameter.add("OrderGuid");
		}
		try{
			strxml = this.doGetXml(conext, "BUS_SalesManOrderReceive", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

//充值订单 USR_ReChargeOrderAdd
	@Override
	public String USR_ReChargeOrderAdd(Context conext, String strXMLOrder) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// Same value shape as USR_OrderAdd: one XML string.
		this.list.add(strXMLOrder);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		// The name "strXmlOrder" is shared with USR_OrderAdd, so only the method name passed to
		// doGetXml separates the two requests.
		this.parameter.add("strXmlOrder");
	}
	try{
		strxml = this.doGetXml(conext, "USR_ReChargeOrderAdd", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//新增地址 USR_AddressAdd
@Override
public String USR_AddressAdd(Context conext, String strXMLAddress) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		this.list.add(strXMLAddress);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		// Here the name is the literal "strXMLAddress", in a different letter case from the order
		// requests' "strXmlOrder".
		this.parameter.add("strXMLAddress");
	}
	try{
		strxml = this.doGetXml(conext, "USR_AddressAdd", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//地址列表 USR_AddressList
@Override
public String USR_AddressList(Context conext, String MobileID) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// Keyed by MobileID like the balance, coupon list and consumption queries.
		this.list.add(MobileID);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("MobileID");
	}
	try{
		strxml = this.doGetXml(conext, "USR_AddressList", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//删除地址 USR_AddressDel
@Override
public String USR_AddressDel(Context conext, String AddressID) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// Only the address id is sent; no MobileID goes with it.
		this.list.add(AddressID);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("AddressID");
	}
	try{
		strxml = this.doGetXml(conext, "USR_AddressDel", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//余额查询 USR_GetBalance
@Override
public String USR_GetBalance(Context conext, String MobileID) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// One MobileID value. The balance comes back inside the reply string and is not read here.
		this.list.add(MobileID);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("MobileID");
	}
	try{
		strxml = this.doGetXml(conext, "USR_GetBalance", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//优惠券兑换 USR_CouponExchange
@Override
public String USR_CouponExchange(Context conext, String CouponCode, String MobileID) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// CouponCode comes before MobileID here, the reverse of USR_GetOrderInfo, where MobileID
		// is first; the name order below follows the same choice.
		this.list.add(CouponCode);
		this.list.add(MobileID);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("CouponCode");
		this.parameter.add("MobileID");
	}
	try{
		strxml = this.doGetXml(conext, "USR_CouponExchange", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//优惠券列表 USR_GetCouponListByMobileID
@Override
public String USR_GetCouponListByMobileID(Context conext, String MobileID) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		this.list.add(MobileID);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("MobileID");
	}
	try{
		strxml = this.doGetXml(conext, "USR_GetCouponListByMobileID", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//订单取消 USR_OrderCancel
@Override
public String USR_OrderCancel(Context conext, String OrderGuid) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		this.list.add(OrderGuid);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("OrderGuid");
	}
	try{
		strxml = this.doGetXml(conext, "USR_OrderCancel", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;
}

//评论 USR_CommentAdd
@Override
public String USR_CommentAdd(Context conext, String MobileID, String Comment) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		this.list.add(MobileID);
		// The comment text is passed unchanged as the second value, after MobileID.
		this.list.add(Comment);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("MobileID");
		this.parameter.add("Comment");
	}
	try{
		strxml = this.doGetXml(conext, "USR_CommentAdd", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;

}

	//推送消息 用户 NotifyUser
	@Override
	public String NotifyUser(Context conext, String MobileID) throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			this.list.add(MobileID);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("MobileID");
		}
		try{
			// Sent and returned like the queries above; the reply is not checked for success here.
			strxml = this.doGetXml(conext, "NotifyUser", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;

	}

	//推送消息 销售人员 NotifySales
	@Override
	public String NotifySales(Context conext, String Account) throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// Keyed by Account rather than MobileID, matching the other salesman-side requests.
			this.list.add(Account);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("Account");
		}
		try{
			strxml = this.doGetXml(conext, "NotifySales", this.parameter, this.list);
			Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;

	}

//根据SalesAccount获得接单的订单列表
@Override
	public String BUS_GetSalesReceiveOrderInfoListBySalesAccount(Context conext, String SalesAccount) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		this.list.add(SalesAccount);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("SalesAccount");
	}
	try{
		// Same single "SalesAccount" pair as the other per-account lists; only the method name
		// selects which orders come back.
		strxml = this.doGetXml(conext, "BUS_GetSalesReceiveOrderInfoListBySalesAccount", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;

}

//根据SalesAccount获得所有已经完成的订单
@Override
public String BUS_GetSalesFinishOrderInfoListBySalesAccount(Context conext, String SalesAccount) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		this.list.add(SalesAccount);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("SalesAccount");
	}
	try{
		// Same request shape as the receive list above, with a different method name.
		strxml = this.doGetXml(conext, "BUS_GetSalesFinishOrderInfoListBySalesAccount", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;

}

//收件  BUS_SalesManOrderConsignee
@Override
public String BUS_SalesManOrderConsignee(Context conext, String Account, String OrderGuid) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// Account then OrderGuid, in the same order as BUS_SalesManOrderReceive.
		this.list.add(Account);
		this.list.add(OrderGuid);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("Account");
		this.parameter.add("OrderGuid");
	}
	try{
		strxml = this.doGetXml(conext, "BUS_SalesManOrderConsignee", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;

}

//订单完成 BUS_SalesManOrderFinish
@Override
public String BUS_SalesManOrderFinish(Context conext, String Account, String OrderGuid) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// The same two values as the consignee step; the method name carries the difference.
		this.list.add(Account);
		this.list.add(OrderGuid);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("Account");
		this.parameter.add("OrderGuid");
	}
	try{
		strxml = this.doGetXml(conext, "BUS_SalesManOrderFinish", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;

}

//充值卡兑换 USR_RechargeCardExchange
@Override
public String USR_RechargeCardExchange(Context conext, String CardCode, String MobileID) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		// CardCode first, then MobileID, the same order USR_CouponExchange uses for its code.
		this.list.add(CardCode);
		this.list.add(MobileID);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("CardCode");
		this.parameter.add("MobileID");
	}
	try{
		strxml = this.doGetXml(conext, "USR_RechargeCardExchange", this.parameter, this.list);
		Log.i(conext.getResources().getString(R.string.app_name),"版本返回数据："+strxml);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;

}
//申请退款 USR_OrderRefund
@Override
public String USR_OrderRefund(Context conext, String OrderGuid) throws WSError {
	String strxml = null;
	if(this.list==null){
		this.list=new ArrayList<>();
		this.list.add(OrderGuid);
	}
	if(this.parameter==null){
		this.parameter=new ArrayList<>();
		this.parameter.add("OrderGuid");
	}
	try{
		// From here on, no log line follows doGetXml, so these replies are returned without being
		// written to the log.
		strxml = this.doGetXml(conext, "USR_OrderRefund", this.parameter, this.list);
	}catch (Exception e) {

	}catch (WSError e) {
		throw e;
	}
	return strxml;

}

	//修改地址 USR_AddressUpdate
	@Override
	public String USR_AddressUpdate(Context conext, String AddressID,String ContactPerson,String ContactNumber,String Address) throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// Four values, matched by position to the four names below. Moving one add shifts
			// every later value onto the wrong name.
			this.list.add(AddressID);
			this.list.add(ContactPerson);
			this.list.add(ContactNumber);
			this.list.add(Address);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("AddressID");
			this.parameter.add("ContactPerson");
			this.parameter.add("ContactNumber");
			this.parameter.add("Address");
		}
		try{
			strxml = this.doGetXml(conext, "USR_AddressUpdate", this.parameter, this.list);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;

	}

	//获取广告列表 BUS_GetAdvertList
	@Override
	public String BUS_GetAdvertList(Context conext) throws WSError {
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			// The "null" placeholder pair again, as in the other requests without arguments.
			this.list.add("null");
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("null");
		}
		try{
			strxml = this.doGetXml(conext, "BUS_GetAdvertList", this.parameter, this.list);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		return strxml;
	}

	//查询消费记录 USR_GetConsumeByMobileID
	public String USR_GetConsumeByMobileID(Context conext, String MobileID)throws WSError{
		String strxml = null;
		if(this.list==null){
			this.list=new ArrayList<>();
			this.list.add(MobileID);
		}
		if(this.parameter==null){
			this.parameter=new ArrayList<>();
			this.parameter.add("MobileID");
		}
		try{
			// An Exception here leaves strxml null, exactly as in the logging methods.
			strxml = this.doGetXml(conext, "USR_GetConsumeByMobileID", this.parameter, this.list);
		}catch (Exception e) {

		}catch (WSError e) {
			throw e;
		}
		// Returns the reply, or null after a caught Exception, so callers have to handle null.
		return strxml;

	}
}
