/*
 * Plain holder for one purchase's details, which the caller fills in and then turns into a
 * string-keyed map. Both builders convert numbers to text, so price 6 and amount 60 become "6" and
 * "60", and exchange 1.5f becomes "1.5".
 */
package com.obvifen.commonsdk;

import java.util.HashMap;
import java.util.Map;

public class PayData {
	/**
	 * sdk支付
	 */
	public int price;			//价格
	public int amount;			//此次充值币数
	public String roleId;				//rid:角色Id
	public String userId;				//platformUserId:渠道的用户Id
	public String userName;				//platformUserName:渠道的用户名称
	public String serverId;				//服务器Id
	public String serverName;			//服务器名称
	public String moneyName;			//货币名称
	public String goodsId;				//goodsId:商品Id或计费点编号
	public float exchange;				//费用与道具的兑换
	public String roleName;				//角色名称
	public String desc;				//description支付描述（对支付的补充描述，没有则传””）
	public String extra;			//extra:透传参数，商户自定义参数
	public String order;				//ext1:自定义参数1
	public String ext2;				//自定义参数2


	/**
	 * 网页充值 alvelia
	 * @return
	 */
	public Map<String, Object> getPayMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("price", String.valueOf(price));
		map.put("amount", String.valueOf(amount));
		// String.valueOf on a null field produces the text "null", whereas fields put in directly,
		// such as userName, stay null in the map.
		map.put("rid", String.valueOf(roleId));
		map.put("platformUserId", String.valueOf(userId));
		map.put("platformUserName", userName);
		map.put("sid", String.valueOf(serverId));
		map.put("serverName", serverName);
		map.put("moneyName", moneyName);
		map.put("goodsId", goodsId);
		map.put("exchange", String.valueOf(exchange));
		map.put("roleName", roleName);
		map.put("description", desc);
		map.put("extra", order);
		map.put("ext1", extra);
		return map;
	}

	/**
	 * 充值，sdk充值
	 * @return
	 */
	public Map<String, Object> getOldPayMap() {
		// This map has the same keys as getPayMap() plus "ext2", which only this map carries.
		Map<String, Object> map = new HashMap<>();
		map.put("price", String.valueOf(price));
		map.put("amount", String.valueOf(amount));
		map.put("rid", String.valueOf(roleId));
		map.put("platformUserId", String.valueOf(userId));
		map.put("platformUserName", userName);
		map.put("sid", String.valueOf(serverId));
		map.put("serverName", serverName);
		map.put("moneyName", moneyName);
		map.put("goodsId", goodsId);
		map.put("exchange", String.valueOf(exchange));
		map.put("roleName", roleName);
		map.put("description", desc);
		map.put("extra", extra);
		map.put("ext1", order);
		map.put("ext2", ext2);
		return map;
	}
}
