/*
 * Jackson 1.x mapping between objects and JSON through one shared ObjectMapper. Checked
 * IOException becomes IllegalArgumentException.
 */
package cn.brivalio.common.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;

public class JsonUtil {
	/**
	 * Unknown JSON fields are ignored, so extra fields from the server don't break parsing.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String Object2Json(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T Json2Object(String json, TypeReference<T> type) {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
