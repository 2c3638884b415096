/*
 * Every public method funnels into call. call builds a SOAP 1.1 request from alternating name and
 * value arguments, posts it with ksoap2, and turns a blank answer into null. Above call, read
 * parses the text with a fresh simple-xml Persister. readOrNull and reply print any exception and
 * give null. The search and list methods fall into three error styles: getContentimpItemList and
 * the three shop searches let every exception reach the caller, getContentItemList lets only an
 * unknown host through, and the rest return null. No state is kept between calls apart from the
 * fixed endpoint.
 */
package com.talnolin.ganzhoulife.ws;

import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.ContentList;
import com.talnolin.ganzhoulife.vo.GetHotelStoreResponse;
import com.talnolin.ganzhoulife.vo.GetPhotoListResponse;
import com.talnolin.ganzhoulife.vo.GetPlaceStoreResponse;
import com.talnolin.ganzhoulife.vo.GetdiningStoreResponse;
import com.talnolin.ganzhoulife.vo.Version;

import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.core.Persister;

/**
 * 生活服务WebService应用层: each method calls the service's method of the same name; the service
 * answers XML, read with simple-xml where a screen reads its fields and handed on as it came
 * elsewhere. A failed call gives null.
 */
public class GanzhouLifeServices {

	/**
	 * The namespace also serves as the SOAPAction prefix, since call sends NAMESPACE followed by
	 * the method name, for example NAMESPACE plus getPhotoList.
	 */
	public static final String NAMESPACE = "http://ws.ganzhoulife.talnolin.com/";
	/**
	 * Built once when the class loads, from the value CommonUtils.serverAddress has at that
	 * moment, so a later change to that field does not move the endpoint.
	 */
	private static final String SERVICE_URL = "http://" + CommonUtils.serverAddress + "/ws/GanzhouLifeServices";

	/** Calls method with the given parameter names and values; the answer, null when empty. */
	private String call(String method, Object... namesAndValues) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, method);
		// Arguments come in pairs, a name and then its value, so ("id", "7") adds one property, id
		// with the value 7. An odd count makes namesAndValues[i + 1] throw
		// ArrayIndexOutOfBoundsException, and a name that is not a String throws
		// ClassCastException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addProperty((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Blocks until the server answers. Network and SOAP faults surface here as exceptions, and
		// an unreachable host surfaces as UnknownHostException.
		new HttpTransportSE(SERVICE_URL).call(NAMESPACE + method, envelope);
		Object result = envelope.getResponse();
		// The result's text form is what gets returned, so an XML payload comes back as one
		// string. A null result or a blank text, as CommonUtils.isBlank judges it, counts as no
		// answer.
		return result == null || CommonUtils.isBlank(result.toString()) ? null : result.toString();
	}

	private <T> T read(Class<T> type, String method, Object... namesAndValues) throws Exception {
		String xml = call(method, namesAndValues);
		// A null answer skips parsing, so every reading method returns null for an empty reply
		// instead of failing. A new Persister is made for each call and none is shared.
		return xml == null ? null : new Persister().read(type, xml);
	}

	/** The answer read into type, null when the call fails. */
	private <T> T readOrNull(Class<T> type, String method) {
		try {
			// Passes no parameter pairs, so only services called without arguments can use this
			// helper.
			return read(type, method);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The service's answer as it came, null when the call fails. */
	private String reply(String method, Object... namesAndValues) {
		try {
			// Every exception ends as null, so callers cannot tell a failed call from a blank
			// answer.
			return call(method, namesAndValues);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public ContentList getContentItemList(String id, String channelId, String startRow, String limitRow,
			String latestime) throws UnknownHostException {
		try {
			return read(ContentList.class, "getContentItemList", "id", id, "channelId", channelId, "startRow",
					startRow, "limitRow", limitRow, "latestime", latestime);
		} catch (UnknownHostException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike getContentItemList, this lets any failure propagate. date is sent under the parameter
	 * name latestime.
	 */
	public ContentList getContentimpItemList(String startRow, String limitRow, String date) throws Exception {
		return read(ContentList.class, "getContentimpItemList", "startRow", startRow, "limitRow", limitRow,
				"latestime", date);
	}

	/**
	 * Returns null both when the answer is blank and when the call or the parse fails.
	 */
	public Version getNewVersion() {
		return readOrNull(Version.class, "getNewVersion");
	}

	public GetPhotoListResponse getPhotoList() {
		return readOrNull(GetPhotoListResponse.class, "getPhotoList");
	}

	/**
	 * Null Integer filters are added as properties just as they are. Every exception, from the
	 * network to XML parsing, reaches the caller, which must catch it.
	 */
	public GetdiningStoreResponse getdiningStore(Integer areaid, Integer cuisineid, Integer distance, int lat,
			int lng, int startrow, int limitrow, String keyword, String order) throws Exception {
		return read(GetdiningStoreResponse.class, "getdiningStore", "areaid", areaid, "cuisineid", cuisineid,
				"distance", distance, "lat", lat, "lng", lng, "startrow", startrow, "limitrow", limitrow,
				"keyword", keyword, "order", order);
	}

	/**
	 * Takes the same paging and filter parameters as getdiningStore except the cuisine, and
	 * network and parse errors propagate.
	 */
	public GetHotelStoreResponse gethotelshop(Integer areaid, Integer distance, int lat, int lng, int startrow,
			int limitrow, String keyword, String order) throws Exception {
		return read(GetHotelStoreResponse.class, "gethotelshop", "areaid", areaid, "distance", distance, "lat",
				lat, "lng", lng, "startrow", startrow, "limitrow", limitrow, "keyword", keyword, "order", order);
	}

	/**
	 * Unlike the dining and hotel searches, this takes no order argument, and errors propagate.
	 */
	public GetPlaceStoreResponse getplaceshop(Integer areaid, Integer distance, int lat, int lng, int startrow,
			int limitrow, String keyword) throws Exception {
		return read(GetPlaceStoreResponse.class, "getplaceshop", "areaid", areaid, "distance", distance, "lat",
				lat, "lng", lng, "startrow", startrow, "limitrow", limitrow, "keyword", keyword);
	}

	/**
	 * This method and those below hand back the service's text unparsed, leaving its format to the
	 * caller. A null return stands for both a failed call and a blank answer.
	 */
	public String queryGongjijinList(String name, String sid, String serailnumber, String bindservice) {
		return reply("queryGongjijinList", "name", name, "sid", sid, "serailnumber", serailnumber, "bindservice",
				bindservice);
	}

	public String queryGasList(String userName, String userCode, String serailnumber, String bindservice) {
		return reply("queryGasList", "userName", userName, "userCode", userCode, "serailnumber", serailnumber,
				"bindservice", bindservice);
	}

	public String queryWaterList(String meterId, String userName, String serailnumber, String bindservice) {
		return reply("queryWaterList", "meterId", meterId, "userName", userName, "serailnumber", serailnumber,
				"bindservice", bindservice);
	}

	public String getPhoneCategorys() {
		return reply("getPhoneCategorys");
	}

	public String getPhoneList(String id, String keyword) {
		return reply("getPhoneList", "id", id, "keyword", keyword);
	}

	public String getAppCatelogs() {
		return reply("getAppCatelogs");
	}

	public String getAppList(String id, String keyword, String startrow, String limitrow) {
		return reply("getAppList", "id", id, "keyword", keyword, "startrow", startrow, "limitrow", limitrow);
	}

	public String get3gdetail(String id) {
		return reply("get3gdetail", "id", id);
	}

	public String getWeizhangList(String hpzl, String hphm, String fdjh, String serailnumber, String bindservice) {
		return reply("getWeizhangList", "hpzl", hpzl, "hphm", hphm, "fdjh", fdjh, "serailnumber", serailnumber,
				"bindservice", bindservice);
	}

	public String getHotelstoredetail(String id) {
		return reply("getHotelstoredetail", "id", id);
	}

	public String getDiningshopdetail(String id) {
		return reply("getDiningshopdetail", "id", id);
	}

	public String getPlaceshopdetail(String id) {
		return reply("getPlaceshopdetail", "id", id);
	}

	public String getHappyshopdetail(String id) {
		return reply("getHappyshopdetail", "id", id);
	}

	public String registeruser(String telephone, String password) {
		return reply("registeruser", "telephone", telephone, "password", password);
	}

	public String userlogin(String telephone, String password) {
		return reply("userlogin", "telephone", telephone, "password", password);
	}

	public String addship(String mmsi, String uid, String cname) {
		return reply("addship", "mmsi", mmsi, "uid", uid, "cname", cname);
	}

	/**
	 * Sends all eleven arguments as properties under the names shown, null ones included.
	 */
	public String bookorder(String type, String userid, String storeid, String goodid, String telephone,
			String contact, String yujitime, String renshu, String yudingoption, String seriesnumber, String remark) {
		return reply("bookorder", "type", type, "userid", userid, "storeid", storeid, "goodid", goodid, "telephone",
				telephone, "contact", contact, "yujitime", yujitime, "renshu", renshu, "yudingoption", yudingoption,
				"seriesnumber", seriesnumber, "remark", remark);
	}

	public String getbookorder(String isLogin, String telephone, String contact) {
		return reply("getbookorder", "isLogin", isLogin, "telephone", telephone, "contact", contact);
	}

	public String cancelbookorder(String orderid) {
		return reply("cancelbookorder", "orderid", orderid);
	}

	public String getdiscountdetail(String storeid, String storetype) {
		return reply("getdiscountdetail", "storeid", storeid, "storetype", storetype);
	}

	public String cancelbindservice(String type, String serailnumber) {
		return reply("cancelbindservice", "type", type, "serailnumber", serailnumber);
	}

	public String getBusStation() {
		return reply("getBusStation");
	}

	public String getBusSchedule(String province, String city) {
		return reply("getBusSchedule", "province", province, "city", city);
	}

	public String getvideomonitor() {
		return reply("getvideomonitor");
	}
}
