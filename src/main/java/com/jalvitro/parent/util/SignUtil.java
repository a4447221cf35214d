/*
 * Builds a request signature from a parameter map: the values are joined in key order, m_key is
 * put in front and a fixed salt behind, the result is MD5-hashed, and that hash is hashed again
 * with the salt appended.
 */
package com.jalvitro.parent.util;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {
	public static String signParams(Map<String, String> params, String m_key){
		// The TreeMap copy sorts by key, so the signature does not depend on the caller's map
		// order; only values are joined, e.g. {b=2, a=1} contributes "12". A null key throws here,
		// before the try block.
		Map<String, String> _params = new TreeMap<String,String>(params);
		Set<Map.Entry<String, String>> entrySet = _params.entrySet();
		StringBuffer _sb = new StringBuffer();
		for(Map.Entry<String, String> entry : entrySet){
			_sb.append(entry.getValue());
		}
		
		String _sign = null;
		
		try {			
			StringBuilder sb = new StringBuilder();
			sb.append(m_key);
			// trim removes whitespace only at the two ends of the joined values, not between them.
			sb.append(_sb.toString().trim());
			sb.append("YOUR_SIGN_SALT");
			
			String _m_md5 = Md5Util.md5(sb.toString());
			
			StringBuilder sb_next = new StringBuilder();
			sb_next.append(_m_md5);
			sb_next.append("YOUR_SIGN_SALT");
			
			_sign = Md5Util.md5(sb_next.toString());
			
		} catch (Exception err) {
			LogUtil.log(SignUtil.class, "加密-异常：" + err.getMessage());
		}
		
		// Null when hashing threw, since _sign then keeps its initial value.
		return _sign;
	}
}
