package com.almezo.utils;

import android.content.Context;

import com.almezo.activity.server.WSError;
import com.lornetra.activity.R;

import java.io.IOException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 接口调用类
 *
 */
public class Caller {

  private static String URL = "";

  private static String NAMESPACE = "";

  private static Context mcontext = null;

  
  /**
   * 得到WS返回的XML结果
   * 
   * @param context
   * @param MethodName
   * @param Parameter
   * @param Value
   * @return XML string，网络异常、回复无法解析或出错（SOAP fault等）时返回null
   * @throws WSError
   */
  public static String doGetXml(Context context, String MethodName, List<String> Parameter,
      List<Object> Value) throws WSError {
    mcontext = context;
    URL = mcontext.getResources().getString(R.string.URL);
    NAMESPACE = mcontext.getResources().getString(R.string.NAMESPACE);
    // TIMEOUT is kept as a string resource, so a non-numeric value throws NumberFormatException
    // here.
    int TIMEOUT = Integer.parseInt(mcontext.getResources().getString(R.string.TIMEOUT));
    /*
     * 使用SoapObject对象封装调用信息
     */
    SoapObject rpc = new SoapObject(NAMESPACE, MethodName);
    Getparmeter(rpc, Parameter, Value);

    // 把SOAP请求信息序列化为SOAP协议格式的XML文本消息
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110); // 使用SOAP1.1协议创建Envelop对象
    envelope.dotNet = true; // 设置支持.Net接口
    envelope.setOutputSoapObject(rpc);
    envelope.encodingStyle = "UTF-8";
    /*
     * 发送SOAP请求。第一个参数是SOAPAction，由Web Service接口所在的命名空间和接口方法名拼成。第二个参数是SOAP请求消息。
     */
    String Result = null;
    try {
      HttpTransportSE ht = new HttpTransportSE(URL, TIMEOUT);
      ht.debug = true;
      ht.call(NAMESPACE + MethodName, envelope);
    } catch (IOException e) {
      // A failed call yields null; an empty string stands only for a reply without a result.
      return Result;
    } catch (XmlPullParserException e) {
      // An unreadable reply is a failure as well.
      e.printStackTrace();
      return Result;
    }
    Result = "";
    SoapPrimitive response = null;
    try {
      // A SOAP fault, or a non-primitive response failing this cast, is a failure.
      response = (SoapPrimitive) envelope.getResponse();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    if (response != null) {
      Result = response.toString();
    }
    return Result;
  }

  /*
   * 保存参数
   */
  private static void Getparmeter(SoapObject rpc, List<String> Parameter, List<Object> Value) {
    // Names and values are paired by index: Value needs at least as many entries as Parameter, and
    // extra values are ignored.
    int count = Parameter.size();
    int i = 0;
    for (i = 0; i < count; i++) {
      rpc.addProperty(Parameter.get(i), Value.get(i));
    }
  }
  
  
}
