/*
 * Holds shared constants and has no methods or state: lower-case field-name strings for result,
 * request and record maps, broadcast action strings, intent extra keys and a preference key, plus
 * small int codes grouped in nested static classes for response, login, booking, list and display
 * states. Each value is a static final primitive or String literal, so it is a compile-time
 * constant that the compiler copies into every class that reads it. Changing a value therefore
 * means recompiling all callers, not just this class.
 */
package com.hs8090.ssm.utils;

/** 常量类型*/
public class StatuConstant {
	/**
	 * Each of these five strings is its constant name in lower case, e.g. MSG holds "msg".
	 */
	public final static String RESULT  = "result";
	public final static String TOKEN  = "token";
	public final static String MSG  = "msg";
	public final static String RES  = "res";
	public final static String DATA  = "data";
	
	
	/**
	 * Outcome codes are 1 for success, 0 for failure and -1 for a repeat, with a separate 11/12
	 * pair for the local variants. A check against plain 1 or 0 does not match the local codes.
	 */
	public static class NetResponse{
		/**网络操作成功1*/
		public final static int SUCCESS  = 1;
		/**网络操作失败*/
		public final static int FAIL  = 0;
		/**重复*/
		public final static int REPEAT  = -1;
		/**本地网络操作成功*/
		public final static int SUCCESS1  = 11;
		/**本地网络操作失败*/
		public final static int FAIL1  = 12;
	}
	
	/**登录Activity 广播意图过滤器*/
	public static class MyBroadReceiver{
		/**
		 * Each action string is its constant name in lower case except ACTION_MAIN_DISPLAY, whose
		 * value is "action_display_main". Match on the constant rather than on a retyped literal.
		 */
		public final static String ACTION_LOGIN  = "action_login";
		/** 收到此广播直接关闭所有主界面（注销用户）*/
		public final static String ACTION_LOGOUT  = "action_logout";
		/** 登录启动的 主界面*/
		public final static String ACTION_LOGIN_FINISH  = "action_login_finish";
		/**
		 * Unlike the actions around it, this value is upper case and has no action_ prefix, so it
		 * is not equal to ACTION_LOGOUT.
		 */
		public final static String LOGOUT  = "LOGOUT";
		/** 标注*/
		public final static String ACTION_WORK_MARK  = "action_work_mark";
		/** 工作中上传-大图*/
		public final static String ACTION_WORK_UP  = "action_work_up";
		/** 消息通知*/
		public final static String ACTION_MSG_NOIF  = "action_msg_noif";
		/** 更新APP版本号*/
		public final static String ACTION_UPDATE_APP  = "action_update_app";
		/** 更新APP 城市版本号*/
		public final static String ACTION_UPDATE_CITY  = "action_update_city";
		/** 切换到主界面的广播*/
		public final static String ACTION_MAIN_DISPLAY  = "action_display_main";
		
	}
	/**地图*/
	public static class MAPkey {
	}
	/** 男女选择* */
	public static class SexChoose{
		/** 男头像和ID*/
		public static final int MAN  = 0;
		/** 女头像和ID*/
		public static final int WOMAN  = 1;
	}
	
	/** 主界面列表项*/
	public static class MainListType{
		/** 美容*/
		public static final int MEI_RONG  = 1;
		/** 美发*/
		public static final int MEI_FA  = 2;
		/** 美甲*/
		public static final int MEI_JIA  = 3;
		/** 纹饰*/
		public static final int ZHUANG  = 4;
		/** 老师的*/
		public static final int S  = 1;
		/** 默认老师*/
		public static final int N  = 0;
		
	}

	/** 用户字段*/
	public static class UserType{
		/** 老师的*/
		public static final int T  = 1;
		/** 默认*/
		public static final int N  = 0;
		/** 店*/
		public static final int S  = 2;
		
	}
	
	/** 门店信息表*/
	public static final String STORE_ID  = "store_id";
	/**
	 * Each store field string is its constant name in lower case, e.g. STORE_EMPS holds
	 * "store_emps".
	 */
	public static final String STORE_NAME  = "store_name";
	public static final String STORE_ADDR  = "store_addr";
	public static final String STORE_NICK  = "store_nick";
	public static final String STORE_HEAD  = "store_head";
	public static final String STORE_EMPS  = "store_emps";
	/**
	 * These hold "lat" and "lng". IntentKey declares its own LAT and LNG with different values, so
	 * StatuConstant.LAT and StatuConstant.IntentKey.LAT are different keys.
	 */
	public static final String LAT  = "lat";
	public static final String LNG  = "lng";
	/** 预约信息表*/
	public static final String YUYUE_DAY  = "yuyue_day";
	/**
	 * Each booking field string is its lower-cased constant name, e.g. CNICK_NAME holds
	 * "cnick_name".
	 */
	public static final String STIME_ID  = "stime_id";
	public static final String CNICK_NAME  = "cnick_name";
	public static final String PNICK_NAME  = "pnick_name";
	public static final String OFFSET  = "offset";
	
	
	/** 预约详情*/
	public static final String PRICE  = "price";
	/**
	 * REMARK and DO_DATE go with PRICE above as booking-detail field names.
	 */
	public static final String REMARK  = "remark";
	public static final String DO_DATE  = "do_date";
	
	/**
	 * The values 0 and 1 recur in OtherUser, IsAuth, ServOrWorks and other pairs, so an int alone
	 * does not show which group it came from. Keep each value tied to its own class.
	 */
	public static class SearchType{
		/** 作品*/
		public static final int WORK  = 0;
		/** 老师*/
		public static final int SERV  = 1;
		
	}
	/** 预约状态*/
	public static class YuYueStatus{
		/** 取消*/
		public static final int CANCEL  = -1;
		/** 预约未执行*/
		public static final int FINISH_NO  = 0;
		/** 预约 已执行  未评价 （用户）*/
		public static final int FINISH_NO_COM  = 1;
		/** 预约 已执行 已评价 （老师）*/
		public static final int FINISH_YES  = 2;
		/** 预约 已执行 已评价 （用户）*/
		public static final int FINISH_YES_  = 3;
		
	}
	
	/** （添加作品时选择  服务或预约） 作品详情*/
	public static class ServOrWorks{
		/**预约 */
		public static final int WORK_YUYUE  = 0;
		/** 服务*/
		public static final int SERV_ORDER  = 1;
		
	}

	/** 推送类型*/
	public static final String PTYPE  = "ptype";
	/** 搜索条件*/
	public static final String RANGE  = "range";

	/** 数据键值对*/
	public static final String ACC = "acc";
	/**
	 * Most keys below are the constant name in lower case, but several differ. ADD is "addr",
	 * NICK_NAME is camel-case "nickName", IMG_LOAD and IMG_LOAD_SMALL are "img_upload" and
	 * "img_upload_small", CITY_NAME is "city", TAG_ID is "tag_uid" and U_TYPE is "utype". Check
	 * the value before reusing a name.
	 */
	public static final String ADD = "addr";
	public static final String ADDRESS = "address";
	public static final String AGE = "age";
	/**
	 * LOCATION holds "location", the same string as AosenStaticString.LOCATION in the other utils
	 * package.
	 */
	public static final String LOCATION = "location";
	public static final String CODE = "code";
	public static final String COM_NUM = "com_num";
	public static final String CONT = "cont";
	public static final String CPNAME = "cpname";
	public static final String CREATE_DATE = "create_date";
	public static final String CREATE_TIME = "create_time";
	public static final String DTYPE = "dtype";
	public static final String END_DATE = "end_date";
	public static final String FDATE = "fdate";
	public static final String GIVE_SCORE = "give_score";
	public static final String ARRAY = "array";
	public static final String ID = "id";
	public static final String IMG = "img";
	public static final String IMG_URL = "img_url";
	public static final String IMGS = "imgs";
	public static final String M = "m";
	public static final String MOB = "mob";
	public static final String NAME = "name";
	public static final String NICK = "nick";
	public static final String NICK_NAME = "nickName";
	public static final String PMS = "pms";
	public static final String IMG_LOAD_SMALL = "img_upload_small";
	public static final String IMG_LOAD = "img_upload";
	/**
	 * CITY_NAME and CITY further down both hold "city", so either one addresses the same map
	 * entry.
	 */
	public static final String CITY_NAME = "city";
	public static final String OBJ = "obj";
	public static final String PRO_ID = "pro_id";
	public static final String PWD = "pwd";
	public static final String PID = "pid";
	public static final String SCORE = "score";
	public static final String SDATE = "sdate";
	public static final String SIZE = "size";
	public static final String STR = "str";
	public static final String JOB_NAME = "job_name";
	public static final String JOB_TYPE_ID = "job_type_id";
	public static final String TAG_ID = "tag_uid";
	/**
	 * UID, YID, JUID and SUID hold "uid", "yid", "juid" and "suid". They differ only by a prefix
	 * letter, so a one-letter slip selects a different field.
	 */
	public static final String UID = "uid";
	public static final String YID = "yid";
	public static final String JUID = "juid";
	public static final String SUID = "suid";
	public static final String REG_DATE = "reg_date";
	public static final String WORK_YEARS = "work_years";
	public static final String STATUS = "status";
	public static final String PRICE_OLD = "price_old";
	public static final String SERV_IDS = "serv_ids";
	public static final String UNAME = "uname";
	public static final String UP_NUM = "up_num";
	public static final String URL = "url";
	public static final String U_TYPE = "utype";
	public final static String IMGS_S  = "imgs_s";
	public final static String JOB_TITLE  = "job_title";
	public final static String HEAD_IMG  = "head_img";
	/** 请求 参数*/
	public final static String IS_UP  = "is_up";
	/**
	 * Like IS_UP, each of these flag keys is its lower-cased constant name, e.g. IS_FAV holds
	 * "is_fav".
	 */
	public final static String IS_AUTH  = "is_auth";
	public final static String IS_MORE  = "is_more";
	public final static String IS_PASS  = "is_pass";
	public final static String IS_FAV  = "is_fav";
	/**
	 * CITY_ID holds "city_id", a different key from CITY and CITY_NAME ("city").
	 */
	public static final String CITY_ID = "city_id";
	public static final String JOB_ID = "job_id";
	
	/** 作品、讨论数量 */
	public final static String COM_SUM  = "com_sum";
	
	/**
	 * SRV_LIST and SRV_IDS ("srv_list", "srv_ids") are distinct from SERV_LIST and SERV_IDS
	 * ("serv_list", "serv_ids"). The two pairs differ only in srv versus serv, so pick the pair
	 * that matches the payload.
	 */
	public static final String REF_ID = "ref_id";
	public static final String SRV_LIST = "srv_list";
	public static final String SRV_IDS = "srv_ids";
	public static final String TEL = "tel";
	/**
	 * Referenced as FRINEND_NUM, its value is "friend_num".
	 */
	public static final String FRINEND_NUM = "friend_num";
	public static final String SEX = "sex";
	public static final String YEARS = "years";
	/**
	 * RANGES ("ranges") differs from RANGE ("range") above only by the trailing s.
	 */
	public static final String RANGES = "ranges";
	public static final String UREF_NUM = "uref_num";
	public static final String USER_NAME = "user_name";
	public static final String FAV_ID = "fav_id";
	/**
	 * PRICE2 ("price2") and PRICE_OLD ("price_old") are keys separate from PRICE ("price").
	 */
	public static final String PRICE2 = "price2";
	public static final String CITY = "city";
	public static final String JOB = "job";
	public static final String WORK_EXP = "work_exp";
	public static final String SERV_ID = "serv_id";
	public static final String SERV_LIST = "serv_list";
	public static final String COMMENT = "comment";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String MONEY = "money";
	
	public static final String TYPE_ID = "type_id";
	/**
	 * MY_TEXT holds "my_txt", not "my_text".
	 */
	public static final String MY_TEXT = "my_txt";
	
	/** intent 提交数据*/
	public static class IntentKey{
		/**  订单 类型*/
		public static final String MY_ORDER  = "my_order";
		/**
		 * Several intent keys differ from their names. WORK_COM is "works_comment", and PIN_HEAD,
		 * PIN_ADDRESS, PIN_SCORE and PIN_TEL carry a "pin_pai_" prefix. PIN_PAI_STORE_NAME and
		 * PIN_TEL keep upper-case parts ("pin_pai_STORE_name", "pin_pai_TEL"). IS_OTHER_USER is
		 * "is_other" and priceList is "priceCHK".
		 */
		public static final String WORK_COM  = "works_comment";
		public static final String POSITION  = "position";
		public static final String USER_ID  = "user_id";
		public static final String WORK_COM_OR_SERV  = "works_commentOrServ";
		public static final String MY_YU_YUE  = "my_yuyue";
		public static final String PIN_PAI_ID  = "pin_pai_id";
		public static final String PIN_PAI_NAME  = "pin_pai_name";
		public static final String PIN_PAI_STORE_NAME  = "pin_pai_STORE_name";
		public static final String PIN_HEAD  = "pin_pai_head";
		public static final String PIN_ADDRESS  = "pin_pai_address";
		public static final String PIN_SCORE  = "pin_pai_score";
		public static final String PIN_TEL  = "pin_pai_TEL";
		public static final String IS_OTHER_USER  = "is_other";
		/**
		 * Inside IntentKey these names hide the outer LNG and LAT, and their values carry a
		 * leading underscore ("_lng", "_lat").
		 */
		public static final String LNG  = "_lng";
		public static final String LAT  = "_lat";
		public static final String photo_big  = "photo_big";
		public static final String priceList  = "priceCHK";
		
	}
	/** 从其他用户进入界面*/
	public static class OtherUser{
		/** 自己*/
		public static final int ME  = 0;
		/** 其他*/
		public static final int OTHER  = 1;
	}
	/** 是否 认证*/
	public static class IsAuth{
		/** 未认证*/
		public static final int N  = 0;
		/** 已认证*/
		public static final int Y  = 1;
	}
	
	/**
	 * A delete control is hidden for 0 and shown for 1.
	 */
	public static class DisplayDelete{
		/** 不显示删除*/
		public static final int NO  = 0;
		/** 显示删除*/
		public static final int YES  = 1;
	}
	
	/** 作品相关*/
	public static class WorksDtype{
		/** 默认*/
		public static final int N  = 0;
		/**
		 * The codes in this class are 0, 1, 2 and 4; 3 has no name here, so a 3 from elsewhere
		 * matches none of them.
		 */
		public static final int S  = 4;
		/**热门 位置*/
		public static final int HOT  = 1;
		/**喜欢 位置*/
		public static final int LIKED  = 2;
	}
	/** 作品是否喜欢*/
	public static class WorksLiked{
		/** N没被喜欢*/
		public static final int N  = 0;
		/** Y被喜欢*/
		public static final int Y  = 1;
	}
	
	/**
	 * Login codes 201 and 200 are a separate range from NetResponse's 1 and 0, so a login result
	 * must not be compared against NetResponse constants.
	 */
	public static class Login{
		/** 登录成功*/
		public static final int SUCCESS  = 201;
		/** 登录失败*/
		public static final int FAIL  = 200;
	}
	
	/**
	 * A booking request code is 1 when sent and -1 when refused; 0 has no name here.
	 */
	public static class JobReqStatus{
		/** 发送预约 成功*/
		public static final int OK  = 1;
		/** 业务那边拒绝  */
		public static final int JU_JUE  = -1;
	}
	/**
	 * Price list style codes are 0, 1, 3 and 4; 2 is not assigned.
	 */
	public static class PriceListStyle{
		/** 默认*/
		public static final int N  = 0;
		/** 自己*/
		public static final int D  = 1;
		/** 其他*/
		public static final int C  = 3;
		public static final int SERV  = 4;
	}
	/**
	 * List owner codes are 0 for teacher and 1 for user.
	 */
	public static class YuYueListType{
		/** 老师*/
		public static final int TYPE_teach  = 0;
		/** 用户*/
		public static final int TYPE_user  = 1;
	}
	
	/** 是否有店铺 联系方式*/
	public static class ShopLink{
		/** N没店铺 T老师 财务联系人*/
		public static final int NO  = 0;
		/** Y 店长 财务联系人*/
		public static final int YES  = 1;
	}
	/** 老师或店铺*/
	public static class ShopOrTeach{
		/** 老师*/
		public static final int TEACHER  = 1;
		/** 店主*/
		public static final int SHOP  = 2;
	}
	/** sp存储*/
	public static class SP_key{
		/** 城市 地址*/
		public static final String CITY_LIST  = "city_list";
	}
}
