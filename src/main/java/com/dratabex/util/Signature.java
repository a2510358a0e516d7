/*
 * Builds request signatures: an object, map or list is flattened into "name=value&" pairs, which
 * are sorted case-insensitively and joined, then "key=" and the stored key are appended and the
 * MD5.encodeMD5 result is uppercased. checkIsSignValidFromResponseString takes a JSON response or
 * a map, removes its "sign" entry, recomputes the signature over the rest and compares the two.
 */
package com.dratabex.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Signature {

	/** API密钥 */
	private static final String KEY = "YOUR_SIGN_KEY";

	/**
	 * Every pair ends with "&", so appending "key=" directly works: for pairs a=1 and b=2 the
	 * hashed input is "a=1&b=2&key=" followed by the key.
	 */
	private static String sign(String sortedParamStr) throws Exception {
		return MD5.encodeMD5(sortedParamStr + "key=" + KEY).toUpperCase();
	}

	public static String getSign(Object o) throws Exception {
		String sortedParamStr = createLinkString(o);
		return sign(sortedParamStr);
	}

	/**
	 * Map values that are not scalars are recursed into and their parent key is dropped, so only
	 * leaf names and values reach the signature.
	 */
	private static List<String> createNVP(Object o) throws Exception{

		List<String> sList = new ArrayList<String>();
		if (o instanceof Map){
			Map<String, ?> sTreeMap = (Map<String, ?>) o;
			for (Map.Entry<String, ?> entry : sTreeMap.entrySet()) {
				String k = entry.getKey();
				Object v = entry.getValue();

				// An entry is skipped when its key is null, empty, "sign" or any case of
				// "sign_type", or when its value is null or prints as empty.
				if (k != null && !k.equals("")
						&& !k.equals("sign") && !k.equalsIgnoreCase("sign_type")
						&& v != null && !v.toString().equals("")){
					// Boolean counts as a scalar only in this map branch; in a list or at the top
					// level it goes through the reflection branch.
					if ((v instanceof Number) || (v instanceof Character) || (v instanceof String) || (v instanceof Boolean)){
						sList.add(k + "=" + v.toString() + "&");
					}else{
						sList.addAll(createNVP(v));
					}
				}
			}
		}
		else if (o instanceof List) {
			List lv = (List) o;
			// Sorts the caller's list in place; maps compare by their values concatenated in the
			// first map's key order.
			Collections.sort(lv, new Comparator() {  
				@Override  
				public int compare(Object o1, Object o2) {
					if (o1 instanceof Map && o2 instanceof Map) {
						StringBuilder sb1 = new StringBuilder();
						StringBuilder sb2 = new StringBuilder();
						Map m1 =  (Map)o1;
						Map m2 =  (Map)o2;

						Set s = m1.keySet();
						Iterator it = s.iterator();
						while(it.hasNext()){ 
							Object k = it.next();
							sb1.append(m1.get(k));
							sb2.append(m2.get(k));
						}

						return sb1.toString().compareTo(sb2.toString());
					}else if (          ((o1 instanceof Number) || (o1 instanceof Character) || (o1 instanceof String) )
							&& ( (o2 instanceof Number) || (o2 instanceof Character) || (o2 instanceof String) )  ){
						return o1.toString().compareTo(o2.toString());
					}
					return o1.equals(o2) ? 1 : -1;
				}  

			});
			for (Object item : (List)o) {
				if ((item instanceof Number) || (item instanceof Character) || (item instanceof String) ){
					sList.add("value" + "=" + item.toString() + "&");
				}else{
					sList.addAll(createNVP(item));
				}
			}
		}
		else if ((o instanceof Number) || (o instanceof Character) || (o instanceof String)) {
			sList.add("value" + "=" + o.toString() + "&");
		}
		else{
			// Other objects are read by reflection over their own declared fields, not inherited
			// ones, leaving out "key", any case of "sign_type", and null or empty values.
			Class c = o.getClass();
			Field[] fields = c.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				if (field.getName() != null && !field.getName().equals("")
						&& !field.getName().equals("key") && !field.getName().equalsIgnoreCase("sign_type")
						&& field.get(o) != null && !"".equals(field.get(o)))
					sList.add(field.getName() + "=" + field.get(o) + "&");
			}
		}
		return sList;
	}

	public static String createLinkString(Object o) throws Exception{

		List<String> sList = createNVP(o);
		System.out.println(sList);
		int length = sList.size();
		String[] paramArray = sList.toArray(new String[length]); 
		// The case-insensitive sort makes the result independent of map and field order: {b=2,
		// a=1} becomes "a=1&b=2&".
		Arrays.sort(paramArray, String.CASE_INSENSITIVE_ORDER);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(paramArray[i]);
		}

		return sb.toString();
	}

	@SuppressWarnings("rawtypes")
	public static boolean checkIsSignValidFromResponseString(String sParam) throws Exception {
		Map signTreeMap = JSON.parseObject(sParam);
		return checkIsSignValidFromResponseString(signTreeMap);
	}

	@SuppressWarnings("rawtypes")
	public static boolean checkIsSignValidFromResponseString(Map<String, ?> signTreeMap) throws Exception {
		String signFromAPIResponse = signTreeMap.get("sign").toString();
		if (signFromAPIResponse == "" || signFromAPIResponse == null) {
			return false;
		}
		// The caller's map loses its "sign" entry; the recomputed value must equal the received
		// one exactly, including case.
		signTreeMap.remove("sign");

		String signForAPIResponse = getSign(signTreeMap);
		return  signForAPIResponse.equals(signFromAPIResponse);
	}

}
