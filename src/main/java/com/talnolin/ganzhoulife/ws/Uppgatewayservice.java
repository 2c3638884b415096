/*
 * Queries electricity arrears through a SOAP gateway. teleInterface builds an XML request holding
 * the escaped account number, signs it, and packs it with fixed method and source fields into a
 * property map. doCallWebService turns that map into a SOAP 1.1 request to the gateway URL and
 * returns the response text. teleInterface then parses that text with Simple XML into an
 * ElecArrears. Any failure along the way is printed and yields null.
 */
package com.talnolin.ganzhoulife.ws;

import com.talnolin.ganzhoulife.utils.Base64Md5;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.ElecArrears;
import com.talnolin.ganzhoulife.vo.GetResponseElecArrears;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 统一网关服务WebService应用层
 *
 */
public class Uppgatewayservice {

	
	public static final String NAMESPACE = "http://gateway.example";
	/**
	 * Built once when the class loads, so a later change to CommonUtils.gatewayAddress does not
	 * reach this URL.
	 */
	private static final String UPPGATEWAYSERVICE_URL = "http://" + CommonUtils.gatewayAddress + "/jxmpc_itf/ws/uppgatewayservice?wsdl";
	
	public static final String loginAction = "http://tempuri.org/ClientLogin";
	public static final String loginMethod = "clientLogin";
	
	
	/**
	 * 电力欠费户号查询
	 */
	public ElecArrears teleInterface(String consNo, String serailnumber,String bindservice ) {
		try{
			StringBuffer paramSb = new StringBuffer();
			paramSb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			paramSb.append("<Request>");
			paramSb.append("<ElecArrearsQueryReq>");
			// Escaping stops a consNo that contains characters such as & or < from breaking the
			// request XML; a null consNo is appended as the text "null".
			paramSb.append("<consNo>" + escapeXml(consNo) + "</consNo>");
			paramSb.append("</ElecArrearsQueryReq>");
			paramSb.append("</Request>");
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("methodName", "ElecArrearsQuery");
			map.put("param", paramSb.toString());
			map.put("sourceId", "66");
			
			// 请求签名: Base64(MD5(参数 + 盐值))
			String clientHash = Base64Md5.md5AndBase64(paramSb.toString() + "CLIENT_HASH_SALT").replaceAll("\n", "");
			map.put("clientHash", clientHash);
			
			String xmlStr = doCallWebService(Uppgatewayservice.NAMESPACE+"/teleInterface", "teleInterface", map);
			// A blank reply, such as the empty string doCallWebService gives for an "anyType{}"
			// response, skips parsing and the method returns null.
			if(!CommonUtils.isBlank(xmlStr)) {
				Serializer serializer = new Persister();  
				GetResponseElecArrears getResponseElecArrears = serializer.read(GetResponseElecArrears.class, xmlStr);
				if(getResponseElecArrears != null) {
					return getResponseElecArrears.getElecArrears();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * 转义XML特殊字符, null原样返回
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Ampersand must be replaced first; doing it later would turn the & of entities already
		// produced, such as &lt;, into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
		
	/**
	 * 外网服务调用
	 */
	public String doCallWebService(String soapAction, String methodName, Map<String, String> props) {

    	SoapObject request = new SoapObject(Uppgatewayservice.NAMESPACE, methodName);
    	
    	// Each map entry becomes one SOAP property; HashMap iteration gives the properties no
    	// fixed order.
    	Set<String> sets = props.keySet();      
    	Iterator<String> it = sets.iterator();      
    	while(it.hasNext()) {
    		String name = it.next();      
    		String value = props.get (name);
    		request.addProperty(name, value);//参数         
		}       
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);    
        HttpTransportSE httpTransportSE = new HttpTransportSE(UPPGATEWAYSERVICE_URL);
        String s = null;
        try {
          httpTransportSE.call(soapAction, envelope);
          Object result = envelope.getResponse();
          s = result.toString();
          // An "anyType{}" string is treated as an empty reply, so "" is returned instead of that
          // text.
          if(s.equals("anyType{}")) {
              s = "";
          }
        } catch (Exception e) {  
          e.printStackTrace();
        }    
        return s;
    }
	
	private String getMD5Str(String str) {
		    MessageDigest messageDigest = null;
		
		    try {
		      messageDigest = MessageDigest.getInstance("MD5");
		
		      messageDigest.reset();
		
		      messageDigest.update(str.getBytes("UTF-8"));
		    } catch (NoSuchAlgorithmException e) {
		      System.out.println("NoSuchAlgorithmException caught!");
		      System.exit(-1);
		    } catch (UnsupportedEncodingException e) {
		      e.printStackTrace();
		    }
	
		    byte[] byteArray = messageDigest.digest();
		
		    StringBuffer md5StrBuff = new StringBuffer();
		
		    for (int i = 0; i < byteArray.length; i++)
		    {
		      if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
		        md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
		      else {
		        md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		      }
		    }
	
		    return md5StrBuff.substring(8, 24).toUpperCase();
		  }
}
