/*
 * Builds every server endpoint address by appending a fixed script name and ".php" to a base URL.
 * base() reads the system property "ssm.server" on every call and otherwise falls back to its
 * built-in address, so setting that property redirects every address built afterwards.
 * Screens.server relies on this. Nothing is cached, so an address string built before the property
 * changes keeps the old base.
 */
package com.hs8090.utils;

/**
 * 接口地址: 每个地址都是 base() + "<方法名>.php"。
 * base 取系统属性 "ssm.server"，默认 http://www.app-server.example/m/
 */
public class HttpUrls {

	public static String base() {
		// Read on every call, never stored. With the property set to something ending in "/m/",
		// login() yields that base followed by "login.php".
		return System.getProperty("ssm.server", "http://www.app-server.example/m/");
	}

	private static String php(String name) {
		// Plain concatenation that adds no slash, so the base must end with "/" or the script name
		// runs into the last path segment.
		return base() + name + ".php";
	}

	/**
	 * Each accessor returns base() plus its quoted script name plus ".php". The quoted string, not
	 * the method name, decides the target, so renaming a method leaves its address unchanged.
	 */
	public static String advert_list() { return php("advert_list"); }
	public static String app_download_url() { return php("app_download_url"); }
	public static String auth() { return php("auth"); }
	public static String auth_home() { return php("auth_home"); }
	public static String auth_home_search() { return php("auth_home_search"); }
	public static String auth_search() { return php("auth_search"); }
	public static String change_pass() { return php("change_pass"); }
	public static String check_reg() { return php("check_reg"); }
	public static String check_version() { return php("check_version"); }
	public static String cmplaint() { return php("cmplaint"); }
	public static String cmt_add() { return php("cmt_add"); }
	public static String cmt_cancel() { return php("cmt_cancel"); }
	public static String cmt_edit() { return php("cmt_edit"); }
	public static String cmt_info() { return php("cmt_info"); }
	public static String fav_add() { return php("fav_add"); }
	public static String forget_code() { return php("forget_code"); }
	public static String forget_pass() { return php("forget_pass"); }
	public static String job_del() { return php("job_del"); }
	public static String job_hd() { return php("job_hd"); }
	public static String job_req() { return php("job_req"); }
	public static String job_req_list() { return php("job_req_list"); }
	public static String location_up() { return php("location_up"); }
	public static String login() { return php("login"); }
	public static String msg_list() { return php("msg_list"); }
	public static String my_auth() { return php("my_auth"); }
	public static String my_auth_home() { return php("my_auth_home"); }
	public static String my_emps() { return php("my_emps"); }
	public static String my_fav_del() { return php("my_fav_del"); }
	public static String my_fav_list() { return php("my_fav_list"); }
	public static String my_pro_del() { return php("my_pro_del"); }
	public static String my_pro_home_del() { return php("my_pro_home_del"); }
	public static String my_pro_home_list() { return php("my_pro_home_list"); }
	public static String my_pro_list() { return php("my_pro_list"); }
	public static String my_ref_del() { return php("my_ref_del"); }
	public static String my_ref_list() { return php("my_ref_list"); }
	public static String my_temai() { return php("my_temai"); }
	public static String order_add() { return php("order_add"); }
	public static String order_cancel() { return php("order_cancel"); }
	public static String order_detail() { return php("order_detail"); }
	public static String order_list() { return php("order_list"); }
	public static String pro_add() { return php("pro_add"); }
	public static String pro_detail() { return php("pro_detail"); }
	public static String pro_home_add() { return php("pro_home_add"); }
	public static String pro_home_detail() { return php("pro_home_detail"); }
	public static String pro_home_list() { return php("pro_home_list"); }
	public static String pro_list() { return php("pro_list"); }
	public static String ref_add() { return php("ref_add"); }
	public static String reg_code() { return php("reg_code"); }
	public static String register() { return php("register"); }
	public static String search() { return php("search"); }
	public static String serv_add() { return php("serv_add"); }
	public static String serv_del() { return php("serv_del"); }
	public static String serv_list() { return php("serv_list"); }
	public static String store_list() { return php("store_list"); }
	public static String temai_add() { return php("temai_add"); }
	public static String temai_del() { return php("temai_del"); }
	public static String temai_detail() { return php("temai_detail"); }
	public static String temai_list() { return php("temai_list"); }
	public static String up_add() { return php("up_add"); }
	public static String update_info() { return php("update_info"); }
	public static String upload_js() { return php("upload_js"); }
	public static String user_info() { return php("user_info"); }
	public static String webIndex() { return php("webIndex"); }
	public static String webZuopin() { return php("webZuopin"); }
	public static String yuyue_add() { return php("yuyue_add"); }
	public static String yuyue_cancel() { return php("yuyue_cancel"); }
	public static String yuyue_day_update() { return php("yuyue_day_update"); }
	public static String yuyue_detail() { return php("yuyue_detail"); }
	public static String yuyue_list() { return php("yuyue_list"); }

	/** 作品分享页 */
	public static String webZuopin_d(String proId) {
		// The only accessor with a query string; proId is appended exactly as given. Example: id
		// 42 gives base() + "webZuopin_d.php?id=42".
		return php("webZuopin_d") + "?id=" + proId;
	}
}
