/*
 * Holds the SDK's server endpoints and its process-wide login configuration. A static block picks
 * domains by environment type, and the URL constants are built from those domains when the class
 * loads. The configuration lives in three static places kept in step: a raw XML string, the login
 * ticket and a YunOpParams map. setCongifXML and setConfigMap fill the map, while setTicket and a
 * successful logout change all three, and isLogin reads only the ticket.
 */
package cn.brivalio.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.brivalio.Constants;
import cn.brivalio.GameConfig;
import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.service.OpenApiService;

public class ClientUtil {
	static{
		int env = Constants.getEnvironmentType();
		switch (env) {
			case 0:
				SERVICE_DOMAIN = "http://203.0.113.10:5000";
				PAY_DOMAIN = "http://203.0.113.10:80";
				CDN_DOMAIN = "http://192.168.0.200";
				STAT_DOMAIN = "http://stats.alpha.example:10060/";
				CHANNEL_DOMAIN = "http://192.168.4.243:8080/";
				break;
			case 1:
				SERVICE_DOMAIN = "http://service.alpha.example";
				PAY_DOMAIN = "http://pay.alpha.example";
				CDN_DOMAIN = "http://res.alpha.example";
				STAT_DOMAIN = "http://stats.alpha.example:10060/";
				break;
			case 2:
				SERVICE_DOMAIN = "http://service.beta.example";
				PAY_DOMAIN = "http://pay.beta.example";
				CDN_DOMAIN = "http://cdn.beta.example";
				STAT_DOMAIN = "http://stats.beta.example:10060/";
				CHANNEL_DOMAIN = "http://channelstat.beta.example/";
				break;
			// Any other environment value leaves every domain unassigned.
			default:
				break;
		}
	}
	/**
	 * These are assigned only in the static block above, and they have no initializer here, so the
	 * values set there are kept.
	 */
	private static String SERVICE_DOMAIN;
	private static String PAY_DOMAIN;
	private static String CDN_DOMAIN;
	private static String STAT_DOMAIN;
	private static String CHANNEL_DOMAIN;
	public static final String SERVICE_URL = SERVICE_DOMAIN + "/smartngcore/service/";
	public static final String COMMON_URL = SERVICE_DOMAIN + "/smartngcore/common/";
	public static final String PAY_ORDER_URL = PAY_DOMAIN + "/service/";
	private static final String STAT_URL = STAT_DOMAIN;
	public static final String RES_CDN_URL = CDN_DOMAIN + "/game/yyysdk/";

    public static final String THRID_USER_LOGIN_URL = SERVICE_URL + "thirduser/newlogin.html";
    public static final String FACEBOOK_LOGIN = SERVICE_URL + "thirduser/fblogin.html";
	public static final String LOGOUT_URL = SERVICE_URL + "logout.html";
	public static final String LOGIN_INTERFACR_URL = SERVICE_URL + "login.html";
    public static final String REGISTER_URL = SERVICE_URL + "register.html";
    public static final String CLIENT_KEY_URL = SERVICE_URL + "platformkey.html";
	public static final String GAME_SERVERS = SERVICE_URL + "getservers.html";
    public static final String LOGIN_GAME_SERVER = SERVICE_URL + "loginserver.html";
    public static final String LOGOUT_GAME_SERVER = SERVICE_URL + "logoutserver.html";
    public static final String CHECK_ONLINE_USER = SERVICE_URL + "checkonlineuser.html";
	public static final String HEART_BEAT_URL = SERVICE_URL + "heartbeat.html";
    public static final String CREATE_PAY_ORDER_URL = PAY_ORDER_URL + "order/create.html";
	public static final String CREATE_CHARGE_LOG_URL = PAY_ORDER_URL + "order/createchargelog.html";
    public static final String GET_SDK_LIBRARYS = SERVICE_URL + "sdklibrarys.html";
    public static final String GET_SDK_RESOURCES = SERVICE_URL + "sdkresources.html";
	public static final String GET_SDK_RESOURCE_BY_ID = SERVICE_URL + "sdkresourcebyid.html";
	public static final String CHECK_REPAIR_URL = COMMON_URL + "checkrepair.html";

    // 下单地址
	public static final String PAY_ALIPAY_URL = PAY_ORDER_URL + "alipay/dopay.html";
	public static final String ALIPAY_PLUGIN_URL = PAY_ORDER_URL + "alipay/paywithplugin.html";
	public static final String PAY_TENPAY_URL = PAY_ORDER_URL + "tenpay/dopay.html";
	public static final String PAY_SHENZHOUFU_URL = PAY_ORDER_URL + "szf/dopay.html";

    // google支付单验证
    public static final String GOOGLE_CONFIRM_URL = PAY_ORDER_URL + "order/billingupdateandverify.html";

    // 消息上传队列地址
    public static final String MESSAGE_CENTER_QUEUE_URL = STAT_URL + "?action=put";
    // 检查渠道是否需要弹窗
    public static final String CHECK_PROMPT_CHANNEL_STATUS_URL = SERVICE_URL + "promptchannel.html";
	// 检查是否开始推送下载量检查
	public static final String CHECK_DOWNLOAD_CHEANNEL_URL = CHANNEL_DOMAIN + "accessstatistic/statistic/checkdownload.html";
	
    // 360渠道登陆
    public static final String QIHOO_LOGIN_URL = SERVICE_URL + "thirduser/qihoologin.html";

    // 豌豆荚
    public static final String WANDOUJIA_LOGIN_URL = SERVICE_URL + "thirduser/wandoujialogin.html";
	
	// 百度多酷
	public static final String DUOKU_LOGIN_URL = SERVICE_URL + "thirduser/login_baidu_duoku.html";
	public static final String DUOKU_CREATE_ORDER_URL = PAY_ORDER_URL + "duoku/createorder.html";
	
	// UC
	public static final String UC_LOGIN_URL = SERVICE_URL + "thirduser/uclogin.html";

	// 联想
    public static final String LANOVO_LOGIN_URL = SERVICE_URL + "thirduser/lenovologin.html";
	
	// OPPO
	public static final String OPPO_LOGIN_URL = SERVICE_URL + "thirduser/oppologin.html";
	
	public static final String BAINA_LOGIN_URL = SERVICE_URL + "thirduser/bainalogin.html";

	//T-Store
	public static final String TSTORE_ORDER_CONFIRM_URL = PAY_ORDER_URL + "tstore/confirm.html";

	// 台湾
	public static final String TW_SJ_PAY_URL = PAY_ORDER_URL + "imoney/dopay.html";
	public static final String TW_SJ_CASH_PAY_URL = PAY_ORDER_URL + "order/create_funmobi.html";

	// 小米
	public static final String XIAOMI_LOGIN_URL = SERVICE_URL + "thirduser/xiaomilogin.html";
	
	// KAKAO
	public static final String KAKAO_LOGIN_URL = SERVICE_URL + "thirduser/kakaologin.html";

	/**
	 * The config XML as last stored by setCongifXML, with its ticket element rewritten by
	 * setTicket; it is null until set and again after a successful logout.
	 */
	private static String configXML;
	/**
	 * Login ticket; getTicket maps null to "", and isLogin treats the user as logged in only when
	 * it is longer than 20 characters.
	 */
	private static String ticket;
	/**
	 * Shared map handed out by getConfigMap; the instance itself is never replaced, only added to,
	 * trimmed or cleared.
	 */
	private static final YunOpParams configMap = new YunOpParams();

	public static String getConfigXML() {
		return configXML;
	}
	
	/**
	 * Reads from the stored XML, so it returns "" before setCongifXML has stored one.
	 */
	public static String getElementValue(String element) {
		return AppInfoUtil.getXmlValue(configXML, element);
	}


	/**
	 * Copies every entry of paramsMap, then adds the fixed game ids, secret key and description
	 * after the copy; promptChannel comes from the PROMPT_CHANNEL property only when it is still
	 * empty after the copy.
	 */
	public static void setConfigMap(YunOpParams paramsMap) {
        for (String key : paramsMap.getKeys()) {
            configMap.add(key, paramsMap.getValue(key));
        }
        configMap.add("cpId", String.valueOf(GameConfig.CP_ID_VALUE));
        configMap.add("gameSeq", String.valueOf(GameConfig.GAME_SEQNUM));
        configMap.add("secretKey", "YOUR_SECRET_KEY");
		configMap.add("description", "100钻石");
        if (TextUtils.isEmpty(configMap.getValue("promptChannel"))) {
            configMap.add("promptChannel", PropUtil.getStringValue("PROMPT_CHANNEL"));
        }
		// The ticket syncs in one direction: a held ticket is pushed into the map, otherwise the
		// static ticket is taken from whatever the map holds, which may be null.
		if(!TextUtils.isEmpty(ticket)){
			configMap.add("ticket", ticket);
		}else{
			ticket = configMap.getValue("ticket");
		}
	}

	/**
	 * The XML must be stored first because every getElementValue call below reads it; absent
	 * elements come back as "" and still go into the map.
	 */
	public static void setCongifXML(String configXML) {
		ClientUtil.configXML = configXML;
		String secretKey = getElementValue("secretKey");
		String cpId = getElementValue("cpId");
		String promptChannel = getElementValue("promptChannel");
		String gameSeq = getElementValue("gameSeq");
		String action = getElementValue("action");
		String serverSeq = getElementValue("serverSeq");
		String extinfo = getElementValue("extinfo");
        String description = getElementValue("description");
        String ticket = getElementValue("ticket");
		String useSDK = getElementValue("useSDK");
        // A ticket in the new XML replaces the held one; otherwise the held ticket, or "" when
        // none is held, is written into the XML so an existing login survives a new config.
        if (!TextUtils.isEmpty(ticket)) {
            ClientUtil.configXML = AppInfoUtil.setXmlValue(getConfigXML(), "ticket", ticket);
            configMap.add("ticket", ticket);
			ClientUtil.ticket = ticket;
        } else {
            ClientUtil.configXML = AppInfoUtil.setXmlValue(getConfigXML(), "ticket", getTicket());
            configMap.add("ticket", getTicket());
        }
		configMap.add("serverSeq", serverSeq);
        configMap.add("useSDK", useSDK);
        configMap.add("extinfo", extinfo);
        configMap.add("description", description);
        configMap.add("action", action);
        configMap.add("secretKey", secretKey);
        configMap.add("cpId", cpId);
        configMap.add("promptChannel", promptChannel);
        configMap.add("gameSeq", gameSeq);
    }

    public static String getTicket() {
        return ticket == null ? "" : ticket;
    }

    public static void setTicket(String ticket) {
		// An empty or null ticket clears the held ticket to "" and drops it from the map, but
		// leaves the XML ticket element as it was.
		if(!TextUtils.isEmpty(ticket)) {
			ClientUtil.ticket = ticket;
			configMap.add("ticket", ticket);
			// setXmlValue either replaces the ticket element's text or inserts a new element
			// before the last closing tag; a null or empty XML is returned unchanged.
			configXML = AppInfoUtil.setXmlValue(getConfigXML(), "ticket", ticket);
		} else {
			ClientUtil.ticket = "";
			configMap.remove("ticket");
		}
    }

    public static YunOpParams getConfigMap() {
        return configMap;
    }

    /**
     * Example: a 20-character ticket gives false and a 21-character one gives true; null gives
     * false.
     */
    public static boolean isLogin() {
        boolean islogin = false;
        if (ticket != null && ticket.length() > 20)
            islogin = true;
        return islogin;
    }

	@Deprecated
	public static void logout(Context mContext, Intent intent) {
		OpenApiService.getInstance(mContext).logout(new YunCallbackHandler() {
			@Override public void onSuccess(String rspContent, int statusCode) {
				ClientUtil.ticket = null;
				ClientUtil.configXML = null;
				configMap.clear();
			}
			@Override public void onFailure(YunCallbackException exp) {
			}
		});
	}

}
