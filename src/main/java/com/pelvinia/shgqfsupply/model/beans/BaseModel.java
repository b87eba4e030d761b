/*
 * One generic wrapper lets every response share a shape whatever its payload type.
 */
package com.pelvinia.shgqfsupply.model.beans;

/**
 * 通用返回结构，data为具体数据
 */
public class BaseModel<T> {

	private T data;

	public T getData() {
		return data;
	}
}
