/*
 * Runs one named web-service operation per task instance, passing the loading and failure messages
 * to the LoadingDialog base class and delegating the actual calls to a GanzhouLifeServices client
 * created in the constructor. Each public request method passes the operation name and then its
 * string arguments to execute, and then stores the caller's listener in a single shared field.
 * doInBackground reads the name from the first parameter, dispatches to the matching client call
 * and returns its result, or null when nothing matches. The callback and failure overrides forward
 * whatever the base class hands them to that stored listener.
 */
package com.talnolin.ganzhoulife.ws;

import android.app.Activity;

import java.net.UnknownHostException;

/**
 * 生活服务WebService线程
 */
public class GanzhouLifeServicesAsyncTask extends LoadingDialog<String, Object> {

    /**
     * Client used for every dispatched call except teleInterface, which goes through a fresh
     * Uppgatewayservice instead.
     */
    private GanzhouLifeServices wsc;

    /**
     * One listener shared by all request methods; each request method overwrites it, so it holds
     * whichever listener was passed last.
     */
    private ServiceCallbackListener webServiceCallerListener;

    public GanzhouLifeServicesAsyncTask(Activity activity, String loadingMsg, String failMsg) {
        // The loading and failure messages go to the base class unchanged; this class never reads
        // them itself.
        super(activity, loadingMsg, failMsg);
        wsc = new GanzhouLifeServices();
    }

    @Override
    public void callback(Object result) {
    	// When no request method has stored a listener, the result is dropped without raising a
    	// NullPointerException.
    	if(webServiceCallerListener != null){
    		webServiceCallerListener.callback(result);
    	}
    }

    /**
     * 调用器错误时执行
     */
    @Override
    public void failure(Object reason) {
    	// Same null guard as callback: a failure with no stored listener is ignored.
    	if(webServiceCallerListener != null){
    		webServiceCallerListener.failure(reason);
    	}
    }
    

    /**
     * Argument order matters: doInBackground reads id as params[1] and latestime as params[5], so
     * the positions passed to execute must line up with the getContentItemList branch.
     */
    public void getContentItemList(String id, String channelId, String startRow, String limitRow, String latestime, ServiceCallbackListener webServiceCallerListener) {
        execute("getContentItemList", id, channelId, startRow, limitRow, latestime );
        this.webServiceCallerListener = webServiceCallerListener;
    }
    
    /**
     * The four arguments become params[1] to params[4] in this order; queryGasList and
     * queryWaterList use the same layout.
     */
    public void queryGongjijinList(String name, String sid, String serailnumber, String bindservice, ServiceCallbackListener webServiceCallerListener) {
        execute("queryGongjijinList", name, sid, serailnumber, bindservice );
        this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void queryGasList(String userName, String userCode, String serailnumber, String bindservice, ServiceCallbackListener webServiceCallerListener) {
        execute("queryGasList", userName, userCode, serailnumber, bindservice );
        this.webServiceCallerListener = webServiceCallerListener;
    }
    
    
    public void getNewVersion( ServiceCallbackListener webServiceCallerListener) {
        // With no arguments, params holds only the operation name, and the matching branch reads
        // nothing past params[0].
        execute("getNewVersion");
        this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void queryWaterList(String meterId, String userName, String serailnumber, String bindservice, ServiceCallbackListener webServiceCallerListener) {
        execute("queryWaterList", meterId, userName, serailnumber, bindservice );
        this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public  void getPhoneCategorys(ServiceCallbackListener webServiceCallerListener)
    {
    	execute("getPhoneCategorys");
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public  void getPhoneList(String id, String keyword, ServiceCallbackListener webServiceCallerListener)
    {
    	execute("getPhoneList", id, keyword);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public  void getAppCategorys(ServiceCallbackListener webServiceCallerListener)
    {
    	// The name sent is "getAppCatelogs", not this method's own name, because doInBackground
    	// matches that exact string; renaming only one side would make the task return null.
    	execute("getAppCatelogs");
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public  void getAppList(String id, String keyword, String startrow, String limitrow, ServiceCallbackListener webServiceCallerListener){
    	execute("getAppList", id, keyword, startrow, limitrow);
    	this.webServiceCallerListener = webServiceCallerListener;
    }

    public void get3gdetail(String id,ServiceCallbackListener webServiceCallerListener)
    {
    	execute("get3gdetail",id);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getWeizhangList(String hpzl, String hphm, String fdjh, String serailnumber, String bindservice, ServiceCallbackListener webServiceCallerListener)
    {
    	// Five arguments follow the name, so the getWeizhangList branch reads params[1] through
    	// params[5].
    	execute("getWeizhangList", hpzl, hphm, fdjh, serailnumber, bindservice);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void teleInterface(String consNo, String serailnumber, String bindservice, ServiceCallbackListener webServiceCallerListener){
    	// Dispatched to Uppgatewayservice rather than the shared client; the result is an
    	// ElecArrears or null.
    	execute("teleInterface", consNo, serailnumber, bindservice);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getHotelstoredetail(String id,ServiceCallbackListener webServiceCallerListener)
    {
    	execute("getHotelstoredetail",id);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getDiningshopdetail(String id,ServiceCallbackListener webServiceCallerListener)
    {
    	execute("getDiningshopdetail",id);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getPlaceshopdetail(String id,ServiceCallbackListener webServiceCallerListener)
    {
    	execute("getPlaceshopdetail",id);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getHappyshopdetail(String id,ServiceCallbackListener webServiceCallerListener)
    {
    	execute("getHappyshopdetail",id);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void registeruser(String telephone, String password, ServiceCallbackListener webServiceCallerListener){
    	execute("registeruser", telephone, password);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void userlogin(String telephone, String password, ServiceCallbackListener webServiceCallerListener){
    	execute("userlogin", telephone, password);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void addship(String mmsi, String uid, String cname, ServiceCallbackListener webServiceCallerListener){
    	execute("addship", mmsi, uid, cname);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void bookorder(String type, String userid, String storeid, String goodid, String telephone, String contact,
    		String yujitime, String renshu, String yudingoption, String seriesnumber, String remark, ServiceCallbackListener webServiceCallerListener){
    	// Eleven arguments follow the name, giving a params array of length 12; the bookorder
    	// branch reads indexes 1 to 11 in this same order.
    	execute("bookorder", type, userid, storeid, goodid, telephone, contact, yujitime, renshu, yudingoption, seriesnumber, remark);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getRegbookorder(String isLogin, String telephone, String contact, ServiceCallbackListener webServiceCallerListener){
    	// The tag stays "getRegbookorder", but doInBackground maps it to the client's getbookorder
    	// method.
    	execute("getRegbookorder", isLogin, telephone, contact);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void cancelbookorder(String orderid, ServiceCallbackListener webServiceCallerListener){
    	execute("cancelbookorder", orderid);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getdiscountdetail(String storeid, String storetype, ServiceCallbackListener webServiceCallerListener) {
    	execute("getdiscountdetail", storeid, storetype);
    	this.webServiceCallerListener = webServiceCallerListener;
    }

    public void cancelbindservice(String type, String serailnumber, ServiceCallbackListener webServiceCallerListener) {
    	execute("cancelbindservice", type, serailnumber);
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getBusStation(ServiceCallbackListener webServiceCallerListener) {
    	execute("getBusStation");
    	this.webServiceCallerListener = webServiceCallerListener;
    }
    
    public void getBusSchedule(String province, String city, ServiceCallbackListener webServiceCallerListener) {
    	execute("getBusSchedule", province, city);
    	this.webServiceCallerListener = webServiceCallerListener;
    }

    public void getvideomonitor(ServiceCallbackListener webServiceCallerListener) {
        execute("getvideomonitor");
        this.webServiceCallerListener = webServiceCallerListener;
    }

    
    @Override
    public Object doInBackground(String... params) {
        // If execute was called with no arguments, dispatch is skipped and null is returned.
        if (params.length > 0) {
        	// The operation name is the first element and the rest are the arguments in the order
        	// the request method passed them. For example, getPhoneList("5", "bus", l) calls
        	// execute("getPhoneList", "5", "bus"), so params is {"getPhoneList", "5", "bus"} and
        	// the branch below calls wsc.getPhoneList("5", "bus").
        	String method = params[0];
	        if (method.equals("getContentItemList")) {
	            // Only this branch catches an exception from the client; an UnknownHostException
	            // prints its stack trace and falls through to the null return at the end.
	            try {
					return wsc.getContentItemList(params[1], params[2], params[3], params[4], params[5]);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
	        } else if (method.equals("queryGongjijinList")) {
	        	return wsc.queryGongjijinList(params[1], params[2], params[3], params[4]);
	        } else if (method.equals("queryGasList")) {
	        	return wsc.queryGasList(params[1], params[2], params[3], params[4]);
	        } else if(method.equals("getNewVersion")) {
	        	return wsc.getNewVersion();
	        } else if (method.equals("queryWaterList")) {
	        	return wsc.queryWaterList(params[1], params[2], params[3], params[4]);
	        } else if (method.equals("getPhoneCategorys")) {
	        	return wsc.getPhoneCategorys();
	        } else if (method.equals("getPhoneList")) {
	        	return wsc.getPhoneList(params[1], params[2]);
	        } else if (method.equals("getAppCatelogs")) {
	        	return wsc.getAppCatelogs();
	        } else if(method.equals("getAppList")) { 
	        	return wsc.getAppList(params[1], params[2], params[3], params[4]);
	        } else if(method.equals("get3gdetail")) {
	        	return wsc.get3gdetail(params[1]);   
	        } else if(method.equals("getWeizhangList")) {
	        	return wsc.getWeizhangList(params[1], params[2], params[3], params[4], params[5]);
	        } else if(method.equals("teleInterface")) {
	        	// A new gateway client is built for each call; it has no instance fields, and
	        	// teleInterface builds its request from its arguments alone.
	        	Uppgatewayservice us = new Uppgatewayservice();
	        	return us.teleInterface(params[1], params[2], params[3]);
	        } else if(method.equals("getHotelstoredetail")) {
	        	return wsc.getHotelstoredetail(params[1]);
	        } else if(method.equals("getDiningshopdetail")) {
	        	return wsc.getDiningshopdetail(params[1]);
	        } else if(method.equals("getPlaceshopdetail")) {
	        	return wsc.getPlaceshopdetail(params[1]);
	        } else if(method.equals("getHappyshopdetail")) {
	        	return wsc.getHappyshopdetail(params[1]);
	        } else if(method.equals("registeruser")) {
	        	return wsc.registeruser(params[1], params[2]);
	        } else if(method.equals("userlogin")) {
	        	return wsc.userlogin(params[1], params[2]);
	        } else if(method.equals("addship")) {
	        	return wsc.addship(params[1], params[2], params[3]);
	        } else if(method.equals("bookorder")) {
	        	return wsc.bookorder(params[1], params[2], params[3], params[4], params[5], params[6], 
	        			params[7], params[8], params[9], params[10], params[11]);
	        } else if(method.equals("getRegbookorder")) {
	        	// The client's getbookorder answers the "getRegbookorder" tag sent by
	        	// getRegbookorder.
	        	return wsc.getbookorder(params[1],  params[2],  params[3]);
	        } else if(method.equals("cancelbookorder")) {
	        	return wsc.cancelbookorder(params[1]);
	        } else if(method.equals("getdiscountdetail")) {
	        	return wsc.getdiscountdetail(params[1], params[2]);
	        } else if(method.equals("cancelbindservice")) {
	        	return wsc.cancelbindservice(params[1], params[2]);
	        } else if(method.equals("getBusStation")) {
	        	return wsc.getBusStation();
	        } else if(method.equals("getBusSchedule")) {
	        	return wsc.getBusSchedule(params[1], params[2]); 
	        } else if(method.equals("getvideomonitor")) {
	        	return wsc.getvideomonitor();
	        }
        }
        
        // Reached for an empty params array, a name that matches no branch, or a
        // getContentItemList call that threw UnknownHostException.
        return null;
    }

}
