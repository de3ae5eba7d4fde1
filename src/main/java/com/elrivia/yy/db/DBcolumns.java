/*
 * Holds the table and column names as string constants, which the DAOs import statically so that
 * SQL and ContentValues keys share one spelling. Each value must equal the name used in the CREATE
 * TABLE statements in DBHelper.onCreate. A mismatch only shows up at run time, as an SQL error or
 * a -1 column index.
 */
package com.elrivia.yy.db;

@SuppressWarnings("all")
public class DBcolumns {
	/**
	 * tables
	 */
	public static final String TABLE_MASS_MSG = "table_mass_msg";
	/**
	 * These six table names match the six tables DBHelper.onCreate creates.
	 */
	public static final String TABLE_MSG = "table_msg";
	public static final String TABLE_SESSION= "table_session";
	public static final String TABLE_SYS_NOTICE= "table_sys_notice";
	public static final String TABLE_CONSTACT= "table_constact";
	public static final String TABLE_MEDICINE= "table_medicine";
	
	/*=====群发消息表所有字段=====*/
	public static final String MASS_MSG_ID = "mass_msg_id"; //消息id
	public static final String MASS_MSG_FROM = "mass_msg_from"; //发消息人的ID
	public static final String MASS_MSG_TO = "mass_msg_to"; //收消息人的ID
	public static final String MASS_MSG_TYPE = "mass_msg_type"; //消息类型
	public static final String MASS_MSG_CONTENT = "mass_msg_content"; //消息内容
	public static final String MASS_MSG_IMG_URL = "mass_msg_img_url"; //消息图片地址
	public static final String MASS_MSG_DATE = "mass_msg_date"; //消息日期
	
	
	/*=====聊天内容表所有字段=====*/
	public static final String MSG_ID = "msg_id"; //消息id
	/**
	 * Compared by exact string, together with MSG_TO, in the where clauses of ChatMsgDao.
	 */
	public static final String MSG_FROM = "msg_from"; //发消息人的ID
	public static final String MSG_TO = "msg_to"; //收消息人的ID
	public static final String MSG_TYPE = "msg_type"; //消息类型
	public static final String MSG_CONTENT = "msg_content"; //消息内容
	/**
	 * Integer column, written and read as int, unlike the text columns around it.
	 */
	public static final String MSG_ISCOMING = "msg_iscoming"; //消息和我的关系
	/**
	 * Text column; ChatMsgDao sorts it and prefix-matches it as a string, not as a time value.
	 */
	public static final String MSG_DATE = "msg_date"; //消息日期
	/**
	 * Text column; updateMsgToRead writes the string "1" here.
	 */
	public static final String MSG_ISREADED = "msg_isreaded"; //消息是否读过
	/**
	 * ChatMsgDao writes and reads the six bak columns as text, copying them between Msg and the
	 * row without interpreting them.
	 */
	public static final String MSG_BAK1 = "msg_bak1";//备用字段1
	public static final String MSG_BAK2 = "msg_bak2";
	public static final String MSG_BAK3 = "msg_bak3";
	public static final String MSG_BAK4 = "msg_bak4";
	public static final String MSG_BAK5 = "msg_bak5";
	public static final String MSG_BAK6 = "msg_bak6";
	
	
	/*=====会话表字段=====*/
	public static final String SESSION_id = "session_id";
	public static final String SESSION_FROM = "session_from";
	public static final String SESSION_TYPE = "session_type";
	public static final String SESSION_TIME = "session_time";
	public static final String SESSION_TO = "session_to";
	public static final String SESSION_CONTENT = "session_content";  
	public static final String SESSION_HURL ="session_hurl";
	public static final String SESSION_SEX ="session_sex";
	public static final String SESSION_AGE ="session_age";
	public static final String SESSION_FROM_NAME ="session_from_name";
	public static final String SESSION_GROUP_NAME ="session_group_name";
	public static final String SESSION_ISDISPOSE ="session_isdispose";//是否读过了
	
	
	/**系统提示表**/
	public static final String SYS_NOTICE_ID ="sys_notice_id";
	public static final String SYS_NOTICE_TYPE ="sys_notice_type";
	public static final String SYS_NOTICE_FROM ="sys_notice_from";
	public static final String SYS_NOTICE_FROM_HEAD ="sys_notice_from_head";
	public static final String SYS_NOTICE_CONTENT ="sys_notice_content";
	public static final String SYS_NOTICE_ISDISPOSE ="sys_notice_isdispose";//是否读过了
	
	/**联系人表**/
	public static final String CONSTACT_id ="constact_id";
	public static final String CONSTACT_FROM ="constact_from";
	public static final String CONSTACT_TYPE ="constact_type";
	public static final String CONSTACT_TIME ="constact_time";
	/**
	 * Lookup key for ConstactDao. The schema gives it no UNIQUE constraint, so several rows may
	 * share one value.
	 */
	public static final String CONSTACT_UID ="constact_uid";
	/**
	 * searchAllConstact matches this column with LIKE for substring search.
	 */
	public static final String CONSTACT_NAME ="constact_name";
	public static final String CONSTACT_DESC ="constact_desc";
	public static final String CONSTACT_GROUP_NAME ="constact_group_name";
	public static final String CONSTACT_HURL ="constact_hurl";
	
	/**中药表**/
	public static final String MEDICINE_Id ="medicine_id";
	/**
	 * Unlike the other groups, the medicine column names carry no table prefix. Only the key
	 * column starts with medicine_.
	 */
	public static final String MEDICINE_DETAIL_Id ="detail_id";
	public static final String MEDICINE_DRUG_NAME ="drug_name";
	public static final String MEDICINE_SECOND_NAME ="second_name";
	public static final String MEDICINE_FRIST_LETER ="frist_leter";
	public static final String MEDICINE_SPELL ="spell";
	public static final String MEDICINE_DISABLE_DRUG ="disable_drug";
	public static final String MEDICINE_PREGNANT_DISABLE ="pregnant_disable";
	public static final String MEDICINE_IS_HAVE_POISON ="is_have_poison";
	public static final String MEDICINE_DECOCT_MIN ="decoct_min";
	public static final String MEDICINE_DECOCT_MAX ="decoct_max";
	public static final String MEDICINE_DECOCT_METHOD ="decoct_method";
	public static final String MEDICINE_PILLS_MIN ="pills_min";
	public static final String MEDICINE_PILLS_MAX ="pills_max";
	public static final String MEDICINE_PILLS_NUM ="pills_num";
	public static final String MEDICINE_PILLS_METHOD ="pills_method";
	
	

	
}
