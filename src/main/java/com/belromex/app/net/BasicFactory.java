/*
 * Hands out one shared NetServiceImpl, created on the first getInstance call and reused
 * afterwards.
 */
package com.belromex.app.net;

public class BasicFactory {

	private static INetService factory = null;

	private BasicFactory() {
		
	}
	
	//获得接口实现类的实例
	public static INetService getInstance() {
		if(factory == null) {
			factory = new NetServiceImpl();
		}
		return factory;
	}
}
