/*
 * Provides string helpers for chat code. They trim or prefix strings and truncate or wrap text by
 * a display width in which characters above 256 count double and single quotes are doubled. Other
 * helpers split a list into chunks of ConfigUtil.DUCTINTOLIMIT items and reduce a JID to its node,
 * escaping it when it holds more than one '@', with an optional ConfigUtil.SERVERNAME domain
 * added. The instance has no state, so each method depends only on its arguments.
 */
package org.jivesoftware.jbit.base.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ToolUtil {

    /**
     * 去掉前两个字符后，把target替换为replacement
     */
	 public String replaceString(String stringname,String subcount,String target,String replacement){

         // The subcount argument is not read. Exactly two characters are always dropped, and a
         // string shorter than two throws.
         stringname =stringname.substring(2, stringname.length());

         return stringname.replace(target, replacement);
	 }


    /**
     * 在原来的字符串前面追加str，再把target替换为replacement
     */
	 public String replaceAddString(String stringname,String str,String target,String replacement) {

         stringname = str + stringname;

         return stringname.replace(target, replacement);
	 }

    /**
     * 去掉前两个字符
     */
    public String replaceString(String stringname,String subcount){

        stringname =stringname.substring(2, stringname.length());

        return stringname;
    }


    /**
     * 在原来的字符串前面追加str
     */
    public String replaceAddString(String stringname,String str) {

        stringname = str + stringname;

        return stringname;
    }



    /**
     * Returns 1 when name is a key of map, else 0. The scan is linear, and a null name throws.
     */
    public int seekTeacherDb(Map<String, Integer> map , String name){
    	 int col;
    	 int  found = 0;
         Iterator<Map.Entry<String, Integer>> iter = map.entrySet().iterator();
         while (iter.hasNext()) {

             Map.Entry<String, Integer> entry = iter.next();
             String key = entry.getKey();
             if(name.compareTo(key)==0)
             {
            	 col = entry.getValue();
            	 found = 1;
                 break;
             }

         }
        return found;
    }



    /**
     * 按长度截取（非拉丁字符计两个长度），单引号转义
     */
    public String splitIt(String stringname, int count) {
    	 int len = 0;
         String s = "";
         if (null != stringname && stringname.length() > 0) {
             for (int i = 0; i < stringname.length(); i++) {
                 // Characters above 256 count two width units and others count one. A doubled
                 // quote adds no extra width.
                 if (stringname.charAt(i) > 256) {
                     len += 2;
                     String str = stringname.substring(i, i+1);
                     if ("'".equals(str) || "'" == str) {
                   	  str = str + "'";
                     }
                     s += str;
                 } else {
                     len += 1;
                     String str = stringname.substring(i, i+1);
                     if ("'".equals(str) || "'" == str) {
                   	  str = str + "'";
                     }
                     s += str;
                 }
                 // The threshold is count * 2 - 1. With count 3 it is 5, so "abcdef" yields
                 // "abcde", and three wide characters stop at width 6 after the third one.
                 if (len >= count*2-1) {
                     return s;
                 }
             }
         }
         return s;
    }

    /**
     * 自动换行
     */
    public String getsplitItn(String stringname, int count) {
        int len = 0;
        String s = "";
        if (null != stringname && stringname.length() > 0) {
            for (int i = 0; i < stringname.length(); i++) {
                if (stringname.charAt(i) > 256) {
                    len += 2;
                    String str = stringname.substring(i, i+1);
                    if ("'".equals(str) || "'" == str) {
                      str = str + "'";
                    }
                    s += str;
                } else {
                    len += 1;
                    String str = stringname.substring(i, i+1);
                    if ("'".equals(str) || "'" == str) {
                      str = str + "'";
                    }
                    s += str;
                }
                // Uses the same width rule as splitIt, but appends a newline and restarts the
                // count at the threshold instead of stopping, so every line holds about count * 2
                // - 1 width units.
                if (len >= count*2-1) {
                    len = 0;
                    s = s+"\n";
                }
            }
        }

        return s;

    }


    /**
     * Splits the list into full chunks of ConfigUtil.DUCTINTOLIMIT items, in order, plus one
     * shorter chunk for any remainder. With a limit of 3, seven items give chunks of 3, 3 and 1.
     * An empty list gives no chunks.
     */
    public List<List<String>> DuctintoLimit(List<String> list){
    	int fullChunks = 0;
    	int remainder = 0;
    	int start = 0;
    	int end = 0;
    	int listsize = list.size();
    	List<List<String>> chunks = new ArrayList<List<String>>();
    	List<String> chunk = null;
    	fullChunks = listsize / ConfigUtil.DUCTINTOLIMIT;
    	remainder = listsize % ConfigUtil.DUCTINTOLIMIT;
    	for(int i = 0;i< fullChunks;i++){
    	    chunk = new ArrayList<String>();
    		start = ConfigUtil.DUCTINTOLIMIT*i;
    		end = start+ConfigUtil.DUCTINTOLIMIT;
    		for(int j = start;j<end;j++){
    			chunk.add(list.get(j));
    		}
    		chunks.add(chunk);
    	}
    	if(remainder!=0){
    		start = ConfigUtil.DUCTINTOLIMIT*fullChunks;
    		end = start+remainder;
    		chunk = new ArrayList<String>();
    		for(int i = start;i< end;i++){
    			chunk.add(list.get(i));
    		}
    		chunks.add(chunk);
    	}
    	return chunks;
    }





    public boolean hasSeveralAt(String str){
		// With no '@' both indexes are -1, so the result is false. Only two or more '@' give true.
		return str.indexOf("@") != str.lastIndexOf("@");
	}


    /**
     * Returns the node part of the JID. When it holds more than one '@', the resource is cut off
     * first and the node is escaped, so its inner '@' is encoded. With one '@', the node is
     * returned unescaped.
     */
    public String splititjid(String jid)
    {
    	if(jid.indexOf("/")!=-1){
    		if(this.hasSeveralAt(jid)){
            	jid = jid.substring(0,jid.indexOf("/"));
    	    	jid = StringUtils.parseName(jid);
    	    	jid = StringUtils.escapeNode(jid);
            }else{
            	jid = StringUtils.parseName(jid);
            }
    	}else{
            	if(this.hasSeveralAt(jid)){
                	jid = StringUtils.parseName(jid);
        	    	jid = StringUtils.escapeNode(jid);
                }else{
                	jid = StringUtils.parseName(jid);
                }
    	}
    	return jid;


    }

    public String splititserverjid(String jid)
    {
    	if(jid.indexOf("/")!=-1){
    		if(this.hasSeveralAt(jid)){
            	jid = jid.substring(0,jid.indexOf("/"));
    	    	jid = StringUtils.parseName(jid);
    	    	jid = StringUtils.escapeNode(jid);
            }else{
            	jid = StringUtils.parseName(jid);
            }
    	}else{
            	if(this.hasSeveralAt(jid)){
                	jid = StringUtils.parseName(jid);
        	    	jid = StringUtils.escapeNode(jid);
                }else{
                	jid = StringUtils.parseName(jid);
                }
    	}
    	// Uses the same reduction as splititjid, then builds a bare JID on the configured server
    	// name.
    	return jid+"@"+ConfigUtil.SERVERNAME;
    }

}
