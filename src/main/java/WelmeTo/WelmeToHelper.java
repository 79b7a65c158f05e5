/*
 * Parses an encoded query string into a map, for example "a=1&b&c=" becomes a→"1", b→null, c→null.
 * Keys without "=" are kept undecoded, a later duplicate key overwrites an earlier one, and a null
 * query returns null.
 */
package WelmeTo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WelmeToHelper {
    public static Map<String,String> parseQuery2Map(String query){
      if(query==null){
         return null;
      }
      Map<String,String> map=new HashMap<String,String>();
      String key="";String value="";
      try {
        for (String pair : query.split("&")) {
            int idx = pair.indexOf("=");
            key=(idx > 0) ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            // The value is null both when "=" is absent and when nothing follows it.
            value=(idx > 0 && pair.length() > idx + 1) ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            map.put(key, value);
        }
      } catch (UnsupportedEncodingException ex) {
      }
      return map;
    }
}
