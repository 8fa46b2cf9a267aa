package com.ucweb.h5runtime;

/**
 * 处理监听 Back键的切换
 *
 */
public interface OnKeyBackDownListener {
	
	/**
	 * 针对android的返回键做处理的方法
	 */
	public void onKeyBackDown();

}
