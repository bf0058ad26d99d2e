/*
 * Data access built on the db handle opened by DBManager. Scanned barcodes go into
 * BCM_DELIVERY_DETAIL with a status. Rows still at status '0' are read back as entities or as
 * JSON, and the updata*Status methods later give them a result, touching only rows still at '0'.
 * Delivery lines are kept in TBL_DELIVERY, key/value settings in CONFIG (DMZ key, DMMC value), and
 * name-to-code lists in PDA_DICTIONARY. clearDbData prunes rows by comparing CREATE_TIME text with
 * a cutoff.
 */
package com.telnovan.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.entity.Factory_ck_barinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HankooktiredbManager extends DBManager {
	private static String TAG="HankooktiredbManager";
	public HankooktiredbManager(Context context){
		super(context);
	}
	/**
	 * Implicitly calls DBManager(), which opens or creates the file without copying the bundled
	 * database.
	 */
	public HankooktiredbManager(){
	}	
	
	public void addCKD(ContentValues CKDInfo) {
		db.insert("TBL_DELIVERY", null, CKDInfo);
	}

	
	
	
	public void addBarcode(ContentValues BarcodeInfo) {
		db.insert("BCM_DELIVERY_DETAIL", null, BarcodeInfo);
	}
	
	public void addDatatoBcmDetail(String barcode,String matrn,String delivery,String kunnr,
			String bc_fg,String status,String submit_type,String submit_time,String msg,String inputtype) {
		if(barcode==null||"".equals(barcode))return;
		ContentValues BarcodeInfo = null;
		BarcodeInfo = new ContentValues();
		// Newlines and carriage returns are removed and the value is trimmed, so the status
		// updates can match the barcode exactly.
		BarcodeInfo.put("BARCODE",  barcode.replaceAll("\n", "").trim().replaceAll("\r", "").trim());
		BarcodeInfo.put("MATRN",  matrn);
		BarcodeInfo.put("DELIVERY", delivery);
		BarcodeInfo.put("KUNNR",  kunnr);
		BarcodeInfo.put("BC_FG", bc_fg);
		/*******************************
		条码状态
		-1为非法条码
		0为未提交
		1为校验正确
		2为重复
		3为条码不存在
		4为物料不存在
		********************************/
		BarcodeInfo.put("STATUS", status);
		// CREATE_TIME is set here, not by the caller; its yyyyMMddHHmmss form sorts correctly as
		// text.
		BarcodeInfo.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
		
		/*******************************
		校验状态
		1为本地校验
		2为服务器校验
		********************************/
		BarcodeInfo.put("SUBMIT_TYPE", submit_type);
		BarcodeInfo.put("SUBMIT_TIME", submit_time);
		BarcodeInfo.put("MSG",msg);
		BarcodeInfo.put("INPUTTYPE",inputtype);
		db.insert("BCM_DELIVERY_DETAIL", null, BarcodeInfo);
	}
	
	
	/**
	 * 执行带参数的sql，值以bindArgs传入
	 */
	public boolean ExecSQL(String sql,Object[] bindArgs){
		boolean result = false;
		try{
			db.execSQL(sql,bindArgs);
			result = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void updataOksStatus(String submit_time,String barcodes){
		// barcodes is comma-separated, and each entry runs its own update. The status='0'
		// condition leaves rows that already have a result untouched, so repeating a call changes
		// nothing. The methods below follow the same pattern with statuses 3, 2 and 4.
		for(String barcode:barcodes.split(","))
			ExecSQL("update BCM_DELIVERY_DETAIL  set status='1',submit_type='2',submit_time=? "+
				"where  barcode=? and status='0'  ",new Object[]{submit_time,barcode});
	}
	public void updataErrsStatus(String submit_time,String barcodes){
		for(String barcode:barcodes.split(","))
			ExecSQL("update BCM_DELIVERY_DETAIL  set status='3',submit_type='2',submit_time=? "+
				"where  barcode=? and status='0'  ",new Object[]{submit_time,barcode});
	}
	public void updataRepeatStatus(String submit_time,String barcodes){
		for(String barcode:barcodes.split(","))
			ExecSQL("update BCM_DELIVERY_DETAIL  set status='2',submit_type='2',submit_time=? "+
				"where  barcode=? and status='0'  ",new Object[]{submit_time,barcode});
	}
	public void updataBadsStatus(String submit_time,String barcodes){
		for(String barcode:barcodes.split(","))
			ExecSQL("update BCM_DELIVERY_DETAIL  set status='4',submit_type='2',submit_time=? "+
				"where  barcode=? and status='0'  ",new Object[]{submit_time,barcode});
	}
	
	
	public void cancleWtj(String create_time,String barcodes){
		// barcodes goes into IN( ) as raw SQL, so the caller must pass quoted values such as
		// 'A1','B2'. Only rows at status '0' become -1.
		ExecSQL("update BCM_DELIVERY_DETAIL  set status='-1' "+
				"where  barcode in("+barcodes+") and status='0'  ");
	}
	
	
	/**
	 * Updates every TBL_DELIVERY row matching both the delivery and the material; updateDeliveryRq
	 * does the same for the requested quantity.
	 */
	public void updateDeliveryAq(int quantity,String update_time,String delivery,String matrn ){
		ExecSQL("update  TBL_DELIVERY set ACTUAL_QUANTITY=?,UPDATE_TIME=?"+
				 " where DELIVERY=?  and  MATRN=?",new Object[]{quantity,update_time,delivery,matrn});
	}
	public void updateDeliveryRq(int quantity,String update_time,String delivery,String matrn ){
		ExecSQL("update  TBL_DELIVERY set REQUEST_QUANTITY=?,UPDATE_TIME=?"+
				 " where DELIVERY=?  and  MATRN=?",new Object[]{quantity,update_time,delivery,matrn});
	}
	
//返回本地CKD中本送货单该物料的记录数
	public int getCKDCount(String delivery_code,String matrn ){
		// count(*) always yields one row, so 0 means no match.
		String sql="select count(*)  cou  from TBL_DELIVERY t  where t.DELIVERY=? and t.MATRN=?";
		Cursor cs=db.rawQuery(sql,new String[]{String.valueOf(delivery_code),String.valueOf(matrn)});
		int count=0;
		if(cs.moveToNext()){
			Map<String,String> m=new HashMap<String,String >();
			count=cs.getInt(cs.getColumnIndex("cou"));
		}
		cs.close();
		return count;
	}

	
	public ArrayList<Factory_ck_barinfo> queryWtjData(String delivery_code,String matrn ){
		String sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY=? and t.MATRN=? and t.STATUS='0'";
		String[] args={String.valueOf(delivery_code),String.valueOf(matrn)};
		// A null or empty material drops the MATRN filter, so every unsubmitted barcode of the
		// delivery is returned.
		if(matrn==null||"".equals(matrn)){
			sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY=? and t.STATUS='0'";
			args=new String[]{String.valueOf(delivery_code)};
		}
		ArrayList<Factory_ck_barinfo> list=new ArrayList<Factory_ck_barinfo>();
		Cursor cs=db.rawQuery(sql,args);
		while(cs.moveToNext()){
			Factory_ck_barinfo ckd=new Factory_ck_barinfo();
			// MATRN maps to ggcode, DELIVERY to ckdh and KUNNR to tarcode.
			ckd.setBarcode(cs.getString(cs.getColumnIndex("BARCODE")));
			ckd.setGgcode(cs.getString(cs.getColumnIndex("MATRN")));
			ckd.setCkdh(cs.getString(cs.getColumnIndex("DELIVERY")));
			ckd.setTarcode(cs.getString(cs.getColumnIndex("KUNNR")));
			ckd.setBc_fg(cs.getString(cs.getColumnIndex("BC_FG")));
			ckd.setStatus(cs.getString(cs.getColumnIndex("STATUS")));
			ckd.setCreate_time(cs.getString(cs.getColumnIndex("CREATE_TIME")));
			ckd.setSubmit_type(cs.getString(cs.getColumnIndex("SUBMIT_TYPE")));
			ckd.setMsg(cs.getString(cs.getColumnIndex("MSG")));
			list.add(ckd);
	    }
		cs.close();
		return list;
	}
	
	/**
	 * 查询出DICTIONARY中订单类型的集合（NAME为键，CODE为值）
	 */
	public Map<String,String> queryCkd_type(){
		Map<String,String> map=new HashMap<String,String>();
		String sql="select * from PDA_DICTIONARY where code_type='订单类型'";
		Cursor cs=ExecSQLForCursor(sql);
		while(cs.moveToNext()){
			// Rows sharing a NAME overwrite each other, so the last CODE returned wins.
			map.put(cs.getString(cs.getColumnIndex("NAME")),cs.getString(cs.getColumnIndex("CODE")));
		}
		cs.close();
		return map;
	}
	
	/**
	 * 查询出DICTIONARY中专卖店类别的集合（NAME为键，CODE为值）
	 */
	public Map<String,String> queryZmd_type(){
		Map<String,String> map=new HashMap<String,String>();
		String sql="select * from PDA_DICTIONARY where code_type='专卖店类别'";
		Cursor cs=ExecSQLForCursor(sql);
		while(cs.moveToNext()){
			map.put(cs.getString(cs.getColumnIndex("NAME")),cs.getString(cs.getColumnIndex("CODE")));
		}
		cs.close();
		return map;
	}
	
	/**
	 * 查询出DICTIONARY中专卖店名称的集合，按CODE_TYPE分组
	 */
	public Map<String, Map> queryZmd_name(){
		Map<String,Map>maps = new HashMap<String,Map>();
		// In LIKE, _ matches any single character, so this selects 专卖店 followed by at least one
		// more character. The ORDER BY keeps each type's rows together.
		String sql="select * from PDA_DICTIONARY where code_type like '专卖店_%' order by code_type";
		Cursor cs=ExecSQLForCursor(sql);
		String preKey=null;
		Map currentListmap=null;
		while(cs.moveToNext()){
			String code_type=cs.getString(cs.getColumnIndex("CODE_TYPE"));
			// A new inner map starts whenever the type changes from the previous row. The grouping
			// depends on that ordering: a type seen again later would replace its earlier map.
			if(preKey==null||!preKey.equalsIgnoreCase(code_type)){
				currentListmap=new HashMap();
				maps.put(code_type, currentListmap);
				preKey=code_type;
			}
			currentListmap.put(cs.getString(cs.getColumnIndex("NAME")),cs.getString(cs.getColumnIndex("CODE")));
		}
		cs.close();
		return maps;
	}
	
	/**
	 * 查询出DICTIONARY中专卖店名称的集合，按CODE_TYPE分组
	 * code_type为 专卖店+“_”+codetype
	 */
	public Map<String, Map> queryZmd_name(String codetype){
		// codetype is spliced into the pattern, so A gives 专卖店_A. Here _ still matches any one
		// character, and a % inside codetype acts as a wildcard.
		String sql="select * from PDA_DICTIONARY where code_type like '专卖店"+"_"+codetype+"' order by code_type";
		Map<String,Map>maps = new HashMap<String,Map>();
		Cursor cs=ExecSQLForCursor(sql);
		String preKey=null;
		Map currentListmap=null;
		while(cs.moveToNext()){
			String code_type=cs.getString(cs.getColumnIndex("CODE_TYPE"));
			if(preKey==null||!preKey.equalsIgnoreCase(code_type)){
				currentListmap=new HashMap();
				maps.put(code_type, currentListmap);
				preKey=code_type;
			}
			currentListmap.put(cs.getString(cs.getColumnIndex("NAME")),cs.getString(cs.getColumnIndex("CODE")));
		}
		cs.close();
		return maps;
	}
	

	/**
	 * 取配置表中dmz为“IP”的值，返回ip
	 */
	public String getConfigIP(){
		return getConfigByDmz("IP");
	}
	
	/**
	 * 取配置表中dmz为“PLTJ_NUM”的值，返回最大提交数
	 */	
	public int getConfigMaxSubmitNum(){
		int num=Constants.MaxSubmitNum;
		String numstr=getConfigByDmz("PLTJ_NUM");
		// Falls back to Constants.MaxSubmitNum when no PLTJ_NUM row exists. A non-numeric value
		// makes parseInt throw NumberFormatException.
		if(numstr!=null){
			num=Integer.parseInt(numstr);
		}
		return num;
	}
	
	/**
	 * 取配置表中dmz为“dmz”的值，返回dmmc
	 */	
	public String getConfigByDmz(String dmz){
		// Only the first matching row is read, and null is returned when there is no match.
		String sql="select * from CONFIG c WHERE c.DMZ='"+dmz+"'";
		Cursor cs=ExecSQLForCursor(sql);
		String dmmc=null;
		if(cs.moveToNext()){
			dmmc=cs.getString(cs.getColumnIndex("DMMC"));
	    }
		cs.close();
		return dmmc;
	}
	
	/**
	 * 根据dmz更新dmmc
	 */	
	public boolean updateConfigZmdcodeByDmz(String dmz,String dmmc){
		// This works for any key. It only updates, so a missing key adds no row and the result is
		// still true.
		String sql="update CONFIG set dmmc='"+dmmc+"' where dmz='"+dmz+"'";
		return ExecSQL(sql);
	}
	
	/**
	 * 取配置表中dmz为“DB_VERSION”的值，返回dmmc
	 */	
	public String getConfigDbVersion(){
		return getConfigByDmz("DB_VERSION");
	}	
	/**
	 * 取配置表中dmz为“ZMDCODE”的值，返回dmmc
	 */	
	public String getConfigZmdcode(){
		return getConfigByDmz("ZMDCODE");
	}	
	
	/**
	 * 更新配置表中dmz为“ZMDCODE”的dmmc
	 */	
	public boolean updateConfigZmdcode(String dmmc){
		return updateConfigZmdcodeByDmz("ZMDCODE",dmmc);
	}
	/**
	 * 更新配置表中dmz为“DB_VERSION”的dmmc
	 */	
	public boolean updateConfigDbVersion(String dmmc){
		return updateConfigZmdcodeByDmz("DB_VERSION",dmmc);
	}
	
	public boolean updateConfigPltjNum(String dmmc){
		return updateConfigZmdcodeByDmz("PLTJ_NUM",dmmc);
	}
	
	public boolean updateConfigIP(String dmmc){
		return updateConfigZmdcodeByDmz("IP",dmmc);
	}
	
	public boolean deleteDictionaryZmdCode(){
		boolean suc=false ;
		// Deletes every code type that starts with 专卖店, both the plain type and suffixed ones.
		suc=ExecSQL("delete from PDA_DICTIONARY where code_type like '专卖店%'");
		return suc;
	}	
	
	public boolean deleteDictionaryAllCode(String code_type_p){
		boolean suc=false ;
		// code_type_p sits inside a single pair of quotes, so one value is matched by equality.
		suc=ExecSQL("delete from PDA_DICTIONARY where code_type_p in ('"+code_type_p+"')");
		return suc;
	}	
	public void addDictionaryCode(String code_type,String code_type_p,
			String code,String name,String px) {
		ContentValues CodeInfo = null;
		CodeInfo = new ContentValues();
		CodeInfo.put("CODE_TYPE", code_type);
		CodeInfo.put("CODE_TYPE_P", code_type_p);
		CodeInfo.put("CODE", code);
		CodeInfo.put("NAME", name);
		CodeInfo.put("PX", px);
		db.insert("PDA_DICTIONARY", null, CodeInfo);
	}
	
	public JSONArray queryWtjDatas(String delivery_code,String matrn ){
		String sql=null;
		String[] args=null;
		// With both delivery and material set, both are filtered. With no delivery, any
		// unsubmitted rows are returned, capped at 1000, and args stays null because that SQL has
		// no placeholders. The next check overrides the first branch when the material is empty.
		if(delivery_code!=null&&matrn!=null){
			sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY=?"+ 
					" and t.MATRN=? and t.STATUS='0' ";	
			args=new String[]{delivery_code,matrn};
		}else{
			sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.STATUS='0'  limit 1000";	
		}
		if(delivery_code!=null&&(matrn==null||"".equals(matrn))){
			sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY=? and t.STATUS='0' ";
			args=new String[]{delivery_code};
		}
		JSONArray json=new JSONArray();
		Cursor cs=db.rawQuery(sql,args);
		while(cs.moveToNext()){
			JSONObject ckd=new JSONObject();
			try {
				// Only these seven columns are sent, under lower-case keys.
				ckd.put("barcode",cs.getString(cs.getColumnIndex("BARCODE")));
				ckd.put("matrn", cs.getString(cs.getColumnIndex("MATRN")));
				ckd.put("delivery", cs.getString(cs.getColumnIndex("DELIVERY")));
				ckd.put("kunnr", cs.getString(cs.getColumnIndex("KUNNR")));
				ckd.put("bc_fg", cs.getString(cs.getColumnIndex("BC_FG")));
				ckd.put("create_time", cs.getString(cs.getColumnIndex("CREATE_TIME")));
				ckd.put("inputtype", cs.getString(cs.getColumnIndex("INPUTTYPE")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json.put(ckd);
	    }
		cs.close();
		return json;
	}
	
	/**
	 * 执行分组统计查询，返回groupfield与cou的对应关系
	 */
	private Map ExecSQLForGroupBy(String sql){
		
		ArrayList<String> titles = new ArrayList<String>();
		Map map=new HashMap();
		Cursor cs=ExecSQLForCursor(sql);
		while(cs.moveToNext()){
			// The query must alias its grouping column as groupfield and its count as cou; counts
			// are stored as strings.
			String key = cs.getString(cs.getColumnIndex("groupfield"));
			int num = cs.getInt(cs.getColumnIndex("cou"));
			map.put(key, String.valueOf(num));
			
		}
		cs.close();
		return map;
	}
	
	
	/**
	 * 清除10天前的已处理条码数据和送货单数据
	 */
	public boolean clearDbData(){
		boolean result=true;
		// getTimeByNum(-10) yields the date ten days back followed by 240000, so every row created
		// on or before that day compares lower as text. Barcodes at status '0' are kept.
		String sql="delete from BCM_DELIVERY_DETAIL where create_time<='"+Tools.getTimeByNum(-10)+"' and status<>'0'";
		String sql1="delete from TBL_DELIVERY where create_time<='"+Tools.getTimeByNum(-10)+"'";
		Boolean suc = ExecSQL(sql);
		// The return value reflects only the TBL_DELIVERY delete.
		result=ExecSQL(sql1);
		return result;
	}
		
}
