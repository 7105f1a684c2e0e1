/*
 * Insertion-ordered string map of request parameters; HttpUtil sends entries in this order and
 * skips null values.
 */
package cn.brivalio.common;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 参数键值对
 */
public class YunOpParams extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public void add(String key, String value) {
		put(key, value);
	}

	public String getValue(String key) {
		return get(key);
	}

	public Set<String> getKeys() {
		return keySet();
	}
}
