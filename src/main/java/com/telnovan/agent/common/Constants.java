/*
 * Holds process-wide settings as static fields: flags and counters, a shared key list, storage
 * paths, movement and type codes, the server address and the server endpoint URLs. At class load
 * each endpoint is built as Service_URL plus a fixed path, and Service_URL comes from GENERAL.
 * Endpoint values are therefore fixed copies, not live links, and changing GENERAL alone has no
 * effect on them. setUrl rebuilds Service_URL and then the endpoints for a new address, so code
 * that cached a URL string before that call still holds the old host. getNewServiceUrl builds a
 * service-check URL for any address without changing any field.
 */
package com.telnovan.agent.common;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and most are not final, so any class can read or overwrite them at
 * runtime and the change is seen process-wide; only the three storage paths are final, fixed from
 * external storage when the class loads.
 */
public class Constants {

	//消息推送状态
	public static boolean service_status = true;

	//防止重复触发机制开关
	public static boolean FiveSubmitFlag = false;

	//最大提交次数
	public static int MaxSubmitNum =5;

	//用于存放key按键编码值的集合，避免双击
	public static List<String> listkeyboard = new ArrayList<String>();

	//数据库版本号
	public static int dbversion = 3;

	// 日志路径
	public static final String LogPath = Environment
			.getExternalStorageDirectory().getPath() + "/hankooktire/Log/";

	// 日志备份路径
	public static final String LogPathBak = Environment
			.getExternalStorageDirectory().getPath() + "/hankooktire/LogBak/";

	// APK升级位置
	public static final String UpdateAPK = Environment
			.getExternalStorageDirectory().getPath() + "/hankooktire/Update/";

	//接口固定参数
	public static String MAC = null;
	/**
	 * These five, like MAC, have no initializer and start as null; concatenating one before it is
	 * assigned produces the text "null".
	 */
	public static String DEPARTURE_CODE, DESTINATION, DEPART_TYPE, DEVICEID,ISSDSR;
	//配送方式
	public static String DELIVERY_TYPE_D = "D";//厂家直送
	public static String DELIVERY_TYPE_L = "L";//物流配送
	//发货部门
	public static String DEPART_TYPE_GC = "GC";//工厂
	public static String DEPART_TYPE_WL = "WL";//物流中心
	/**
	 * The field name ends in DLS but its value is "TP", so any comparison against this field
	 * matches "TP".
	 */
	public static String DEPART_TYPE_DLS = "TP";//代理商
	//出入库代码
	public static String BC_FG_GCCK = "1011";
	public static String BC_FG_WLCK = "1021";
	public static String BC_FG_WLRK = "1020";
	public static String BC_FG_WLRKJK = "1022";
	public static String BC_FG_DLSCK = "1031";
	public static String BC_FG_DLSRK = "1030";
	//条码归还状态查询  TK_CTYPE   "GCCK","WLRK","WLCK","DLSCK","DLSRK"
	public static String TK_CTYPE_GCCK = "gcck";
	public static String TK_CTYPE_WLRK = "wlrk";
	public static String TK_CTYPE_WLCK = "wlck";
	public static String TK_CTYPE_DLSCK = "dlsck";
	public static String TK_CTYPE_DLSRK = "dlsrk";

	// 条码长度
	public static int BarcodeLength = 10;

	//服务器地址
	public static String IP_WIFI = "203.0.113.1:8083";
	public static String IP_3G = "203.0.113.1:8083";
	public static String GENERAL="203.0.113.1:8083";

	public static String Service_URL = "http://" + Constants.GENERAL +"/hankookpda";
	//登陆
    public static String URL_LOGIN = Constants.Service_URL
			+ "/bac/docheckmac";
	//验证码
	public static String URL_DOWNLOAD_ZMDCODE = Constants.Service_URL
			+ "/bac/docheckmac";
	//字典
	public static String URL_DOWNLOAD_Dictionary = Constants.Service_URL
			+ "/bac/dosyncdict";
	//日志
	public static String URL_Upload_Log =  Constants.Service_URL
			+ "/bac/douploadlog";
	//工厂出库
	public static String URL_FACTORY_CHUKUDAN = Constants.Service_URL
			+ "/ckgc/dockdlist";
	public static String URL_FACTORY_GUIGE = Constants.Service_URL
			+ "/ckgc/dockdgglist";
	public static String URL_FACTORY_BARCODE = Constants.Service_URL
			+ "/ckgc/dockdck";
	public static String URL_FACTORY_WQBSL = Constants.Service_URL
			+ "/ckgc/dogcwqbsl";
	//物流入库
	public static String URL_Logistics_Rukudan = Constants.Service_URL + "/rkwl/dorkdlist";
	public static String URL_Logistics_Guige = Constants.Service_URL + "/rkwl/dorkdgglist";
	public static String URL_Logistics_Barcode = Constants.Service_URL + "/rkwl/dorkdrk";
	
	//金口入库
	public static String URL_Logistics_JinkouRukudan = Constants.Service_URL + "/jkrkwl/dojkrkdlist";
	public static String URL_Logistics_JinkouGuige = Constants.Service_URL + "/jkrkwl/dojkrkdgglist";
	public static String URL_Logistics_JinkouBarcode = Constants.Service_URL + "/jkrkwl/dojkrkdrk";
	//经销商入库
	public static String URL_AGENT_Rukudan = Constants.Service_URL
			+ "/rkdls/dorkdlist";
	public static String URL_AGENT_Barcode = Constants.Service_URL
			+ "/rkdls/dorkdrk";
	public static String URL_AGENT_QuerySjsl = Constants.Service_URL
			+ "/rkdls/dodlsaq";
	//经销商出库
	public static String URL_AGENT_Chuku_Download = Constants.Service_URL
			+ "/ckdls/dozmdlist";//出库单下载接口
	public static String URL_AGENT_Chuku_Barcode = Constants.Service_URL
			+ "/ckdls/dockdck";//出库单扫条码接口
	public static String URL_AGENT_Chuku_NewCkdh = Constants.Service_URL
			+ "/ckdls/dozmdcode";//取新出库单号接口
	public static String URL_AGENT_Chuku_QueryCgsl = Constants.Service_URL
			+ "/ckdls/dodlsaq";//出库单查询出库数量接口
	//经销商汇总查询
	public static String URL_AGENT_TJ_RKCX = Constants.Service_URL
			+ "/dls/dodlsqueryrk";
	public static String URL_AGENT_TJ_CKCX = Constants.Service_URL
			+ "/dls/dodlsquery2";
	public static String URL_AGENT_TJ_RBCX = Constants.Service_URL
			+ "/dls/dodlsquery3";
	public static String URL_AGENT_TJ_CRKCX = Constants.Service_URL
			+ "/dls/dodlsquery4";
	public static String URL_AGENT_TJ_KCCX = Constants.Service_URL
			+ "/dls/dodlsquery5";
	public static String URL_AGENT_TJ_YCRKCX = Constants.Service_URL
			+ "/dls/dodlsquery6";
	public static String URL_AGENT_TJ_YCCKCX = Constants.Service_URL
			+ "/dls/dodlsquery7";
	//检查服务
	public static String URL_CHECKSERVICE = Constants.Service_URL
			+ "/bac/docheckservice";
	//出库单批量扫描
	public static String URL_Service_PLSC = Constants.Service_URL
			+ "/ms/domop";
	
	//物流出库
	public static String URL_WL_CHUKUDAN = Constants.Service_URL
			+ "/ckwl/dockdlist";
	public static String URL_WL_GUIGE = Constants.Service_URL
			+ "/ckwl/dockdgglist";
	public static String URL_WL_BARCODE = Constants.Service_URL
			+ "/ckwl/dockdck";
	
	// 收货修改 --START
	// 条码查询
	public static String URL_TK_BARCODE_SEL = Constants.Service_URL + "/bac/getbarcodeinfo";
	// 条码收货
	public static String URL_TK_SAVE = Constants.Service_URL + "/ms/dobackbarcode";
	// 收货修改 --END
	
	// 更新接口
	public static String URL_UPDATEAPK =  Constants.Service_URL
            + "/bac/getapkversion";
    /**
     * Unlike the other endpoints this one ends with a slash, so text appended to it lands as a
     * path segment under apk/.
     */
    public static String UpdateAPKURL = Constants.Service_URL + "/apkserver/version/apk/";

    //数量更新
    public static String URL_UPDATE_SJSL = Constants.Service_URL
            + "/bac/doaq";
    //代理商数量更新
    public static String URL_UPDATE_DLSSJSL = Constants.Service_URL
            + "/bac/dodlsaq";
    //查询经销商出库条码退货
    public static String URL_queruth = Constants.Service_URL
    		+ "/ckgc/dockdthlist";
    
    //用户登录
    public static String URL_USER_LOGIN = Constants.Service_URL
    		+ "/bac/docheckpwd";

    //登录运单请求
    public static String URL_POSTDATA=Constants.Service_URL
            +"/bac/dosavecount";
    
    //按单号查询物流出库单
    public static String URL_QUERY_BYDH=Constants.Service_URL
    		+"/bac/getdeliveryinfo";

	/*IP地址修改*/
	public static void  setUrl(String  sUrl){
		Constants.GENERAL=sUrl;
		// This must run before the endpoint assignments below, because each of them concatenates
		// the current Service_URL; moved after them, the endpoints would keep the previous host.
		Constants.Service_URL = "http://" + Constants.GENERAL +"/hankookpda";

		//登陆
		Constants.URL_LOGIN = Constants.Service_URL
				+ "/bac/docheckmac";
		//验证码
		Constants.URL_DOWNLOAD_ZMDCODE = Constants.Service_URL
				+ "/bac/docheckmac";
		//字典
		Constants.URL_DOWNLOAD_Dictionary = Constants.Service_URL
				+ "/bac/dosyncdict";
		//日志
		Constants.URL_Upload_Log =  Constants.Service_URL
				+ "/bac/douploadlog";
		//工厂出库
		Constants.URL_FACTORY_CHUKUDAN = Constants.Service_URL
				+ "/ckgc/dockdlist";
		// Among the endpoint assignments the order does not matter, since each depends only on
		// Service_URL. Their grouping here differs from the field declarations, so when adding an
		// endpoint, add it both at its declaration and in this method, or it will keep its
		// load-time host after setUrl.
		Constants.URL_FACTORY_GUIGE = Constants.Service_URL
				+ "/ckgc/dockdgglist";
		Constants.URL_FACTORY_BARCODE = Constants.Service_URL
				+ "/ckgc/dockdck";
		Constants.URL_FACTORY_WQBSL = Constants.Service_URL
				+ "/ckgc/dogcwqbsl";
		//物流入库
		Constants.URL_Logistics_Rukudan = Constants.Service_URL + "/rkwl/dorkdlist";
		Constants.URL_Logistics_Guige = Constants.Service_URL + "/rkwl/dorkdgglist";
		Constants.URL_Logistics_Barcode = Constants.Service_URL + "/rkwl/dorkdrk";

		//金口入库
		Constants.URL_Logistics_JinkouRukudan = Constants.Service_URL + "/jkrkwl/dojkrkdlist";
		Constants.URL_Logistics_JinkouGuige = Constants.Service_URL + "/jkrkwl/dojkrkdgglist";
		Constants.URL_Logistics_JinkouBarcode = Constants.Service_URL + "/jkrkwl/dojkrkdrk";
		//经销商入库
		Constants.URL_AGENT_Rukudan = Constants.Service_URL
				+ "/rkdls/dorkdlist";
		Constants.URL_AGENT_Barcode = Constants.Service_URL
				+ "/rkdls/dorkdrk";
		Constants.URL_AGENT_QuerySjsl = Constants.Service_URL
				+ "/rkdls/dodlsaq";
		//经销商汇总查询
		Constants.URL_AGENT_TJ_RKCX = Constants.Service_URL
				+ "/dls/dodlsqueryrk";
		Constants.URL_AGENT_TJ_CKCX = Constants.Service_URL
				+ "/dls/dodlsquery2";
		Constants.URL_AGENT_TJ_RBCX = Constants.Service_URL
				+ "/dls/dodlsquery3";
		Constants.URL_AGENT_TJ_CRKCX = Constants.Service_URL
				+ "/dls/dodlsquery4";
		Constants.URL_AGENT_TJ_KCCX = Constants.Service_URL
				+ "/dls/dodlsquery5";
		Constants.URL_AGENT_TJ_YCRKCX = Constants.Service_URL
				+ "/dls/dodlsquery6";
		Constants.URL_AGENT_TJ_YCCKCX = Constants.Service_URL
				+ "/dls/dodlsquery7";
		//检查服务
		Constants.URL_CHECKSERVICE = Constants.Service_URL
				+ "/bac/docheckservice";
		//出库单批量扫描
		Constants.URL_Service_PLSC = Constants.Service_URL
				+ "/ms/domop";

		//物流出库
		Constants.URL_WL_CHUKUDAN = Constants.Service_URL
				+ "/ckwl/dockdlist";
		Constants.URL_WL_GUIGE = Constants.Service_URL
				+ "/ckwl/dockdgglist";
		Constants.URL_WL_BARCODE = Constants.Service_URL
				+ "/ckwl/dockdck";



		//经销商出库
		Constants.URL_AGENT_Chuku_Download = Constants.Service_URL
				+ "/ckdls/dozmdlist";//出库单下载接口
		Constants.URL_AGENT_Chuku_Barcode = Constants.Service_URL
				+ "/ckdls/dockdck";//出库单扫条码接口
		Constants.URL_AGENT_Chuku_NewCkdh = Constants.Service_URL
				+ "/ckdls/dozmdcode";//取新出库单号接口
		Constants.URL_AGENT_Chuku_QueryCgsl = Constants.Service_URL
				+ "/ckdls/dodlsaq";//出库单查询出库数量接口

		//数量更新
		Constants.URL_UPDATE_SJSL = Constants.Service_URL
				+ "/bac/doaq";
		//查询经销商出库条码退货
		Constants.URL_queruth = Constants.Service_URL
				+ "/ckgc/dockdthlist";

		//代理商数量更新
		Constants.URL_UPDATE_DLSSJSL = Constants.Service_URL
				+ "/bac/dodlsaq";

		// Both update-related URLs are rebuilt too, so version checks and downloads follow the new
		// host as well.
		Constants.URL_UPDATEAPK =  Constants.Service_URL
				+ "/bac/getapkversion";
		Constants.UpdateAPKURL = Constants.Service_URL + "/apkserver/version/apk/";


		//用户登录
		Constants.URL_USER_LOGIN = Constants.Service_URL
				+ "/bac/docheckpwd";

		//登录运单请求
		Constants.URL_POSTDATA=Constants.Service_URL
				+"/bac/dosavecount";

		//退胎
		// 收货修改 --START
		// 条码查询
		Constants.URL_TK_BARCODE_SEL = Constants.Service_URL + "/bac/getbarcodeinfo";
		// 条码收货
		Constants.URL_TK_SAVE = Constants.Service_URL + "/ms/dobackbarcode";
		// 收货修改 --END

		//按单号查询物流出库单
		Constants.URL_QUERY_BYDH=Constants.Service_URL
				+"/bac/getdeliveryinfo";

	}



	//ip地址的有效验证
	public  static String getNewServiceUrl(String sUrl){

		return  "http://" + sUrl +"/hankookpda/bac/docheckservice";
	}
}
