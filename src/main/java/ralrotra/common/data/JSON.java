/*
 * Static helpers that read JSON text or URL content into string maps, typed objects or lists, and
 * write objects back as indented JSON. All of them share one Jackson ObjectMapper, which each
 * method creates through init if it is still null. The container variants parse the outer text
 * with org.json, pull out one named member, and pass its text to decode or decodeList.
 */
package ralrotra.common.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ralrotra.common.ui.ULog;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

	/**
	 * Built on first use by init and then reused. Unknown properties are ignored when reading, and
	 * null values are left out when writing.
	 */
	private static ObjectMapper mapperJSON;
	private static final String TAG = "JSON";

	/**
	 * Reads a flat JSON object into string keys and values, and logs the raw input at info level
	 * first. A parse failure comes out as a new IOException with no message.
	 */
	public static HashMap<String, String> decode(String _json) throws IOException {
		if(mapperJSON == null)
			init();
		ULog.i(TAG, _json);
		try {
			return mapperJSON.readValue(_json,
					new TypeReference<HashMap<String, String>>() {
					});
		} catch (IOException e) {
			throw new IOException();
		}
	}
	
	public static <T> T decode(String _json, Class<T> _dataType) throws IOException{
		if(mapperJSON == null)
			init();
		try {
			return mapperJSON.readValue(_json, _dataType);
		} catch (JsonProcessingException e) {
			throw new IOException(e.getMessage());
		}
	}

	public static <T> T decode(URL _jsonURL, Class<T> _dataType) throws IOException{
		if(mapperJSON == null) init();
		try {
			return mapperJSON.readValue(_jsonURL, _dataType);
		} catch (JsonProcessingException e) {
			throw new IOException();
		}
	}

	public static <T> T decodeFromContainerObject(String _json, Class<T> _dataType, String _objectName) throws IOException, JSONException{
		if(mapperJSON == null)
			init();
		JSONObject container = new JSONObject(_json);
		// container.get throws JSONException when the name is absent. The member is turned back
		// into text and decoded a second time.
		return JSON.decode(container.get(_objectName).toString(), _dataType);
	}

	public static <T> List<T> decodeList(String _json,  Class<T> _dataType) throws IOException{
		if(mapperJSON == null)
			init();
		TypeFactory t = TypeFactory.defaultInstance();

		// constructCollectionType builds the ArrayList-of-T type that erasure hides, so Jackson
		// creates _dataType elements rather than maps.
		return mapperJSON.readValue(_json.toString(), t.constructCollectionType(ArrayList.class, _dataType));
	}

	public static <T> List<T> decodeList(URL jsonURL,  Class<T> _dataType) throws IOException{
		if(mapperJSON == null)
			init();
		TypeFactory t = TypeFactory.defaultInstance();
		return mapperJSON.readValue(jsonURL, t.constructCollectionType(ArrayList.class, _dataType));
	}

	public static <T> List<T>  decodeListfromContainerObject(String _json, Class<T> _dataType, String listName) throws IOException, JSONException{
		if(mapperJSON == null)
			init();
		JSONObject container = new JSONObject(_json);
		return JSON.decodeList(container.get(listName).toString(), _dataType);
	}

	public static String encode(Object _obj) throws IOException{
		if(mapperJSON == null)
			init();
		try {
			return mapperJSON.writeValueAsString(_obj);
		} catch (JsonProcessingException e) {
			throw new IOException();
		}
	}

	protected static void init(){
		mapperJSON = new ObjectMapper();
		mapperJSON.configure(SerializationFeature.WRITE_NULL_MAP_VALUES,
				false);
		mapperJSON.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapperJSON.enable(SerializationFeature.INDENT_OUTPUT);
		mapperJSON.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}
}
