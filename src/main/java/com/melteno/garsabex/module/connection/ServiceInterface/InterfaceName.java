package com.melteno.garsabex.module.connection.ServiceInterface;

/**
 *所有服务接口名称定义
 *  1.如果已经存在的接口,以原来的名称命名
 *  2.如果不存在的接口,则根基功能以驼峰模式定义
 *
 */

public class InterfaceName {
	//1.首页
	public static final String LOCATE 	= "locate.do";	//首页

	//2.商店
	public static final String SHOP 	= "shop.do";	//商店

	//3.品类
	public static final String ITEMS 	= "getItems.jsonp";//品类商品列表
}
