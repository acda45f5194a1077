package org.jivesoftware.jbit.base.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ToolUtil {

    /**
     * 去掉前两个字符后，把number1替换为number2
     */
	 public String replaceString(String stringname,String subcount,String number1,String number2){

         stringname =stringname.substring(2, stringname.length());

         return stringname.replace(number1, number2);
	 }


    /**
     * 在原来的字符串前面追加str，再把number1替换为number2
     */
	 public String replaceAddString(String stringname,String str,String number1,String number2) {

         stringname = str + stringname;

         return stringname.replace(number1, number2);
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
     * Returns 1 when name is a key of hm, else 0. The scan is linear, and a null name throws.
     */
    public int seekTeacherDb(Map<String, Integer> hm , String name){
    	 int col;
    	 int  loge = 0;
         Iterator iter = hm.entrySet().iterator();
         while (iter.hasNext()) {

             Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
             String key = entry.getKey();
             if(name.compareTo(key)==0)
             {
            	 col = entry.getValue();
            	 loge = 1;
                 break;
             }

         }
        return loge;
    }



    /**
     * 按长度截取（非拉丁字符计两个长度），单引号转义
     */
    public String splitIt(String stringname, int count) {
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
                if (len >= count*2-1) {
                    len = 0;
                    s = s+"\n";
                }
            }
        }

        return s;

    }


    /**
     * Splits the list into consecutive chunks of ConfigUtil.DUCTINTOLIMIT with the remainder last:
     * limit 100 and 250 items give 100, 100, 50. An empty list gives an empty result. A limit of
     * zero throws ArithmeticException.
     */
    public List<List<String>> DuctintoLimit(List<String> list){
    	int dcount = 0;
    	int dremaining = 0;
    	int count = 0;
    	int sumcount = 0;
    	int listsize = list.size();
    	int limitcount = ConfigUtil.DUCTINTOLIMIT;
    	List<List<String>> nlist = new ArrayList<List<String>>();
    	List<String> olist = null;
    	dcount = listsize / ConfigUtil.DUCTINTOLIMIT;
    	dremaining = listsize % ConfigUtil.DUCTINTOLIMIT;
    	for(int i = 0;i< dcount;i++){
    	    olist = new ArrayList<String>();
    		count = ConfigUtil.DUCTINTOLIMIT*i;
    		sumcount = count+limitcount;
    		for(int j = count;j<sumcount;j++){
    			olist.add(list.get(j));
    		}
    		nlist.add(olist);
    	}
    	if(dremaining!=0){
    		count = ConfigUtil.DUCTINTOLIMIT*dcount;
    		sumcount = count+dremaining;
    		olist = new ArrayList<String>();
    		for(int i = count;i< sumcount;i++){
    			olist.add(list.get(i));
    		}
    		nlist.add(olist);
    	}
    	return nlist;
    }





    /**
     * True only when str holds at least two '@'. With none or one, indexOf and lastIndexOf agree.
     */
    public boolean hasSeveralAt(String str){
		boolean bl = true;
		if(str.indexOf("@")==str.lastIndexOf("@")){
           bl = false;
		}else{
		   bl = true;
		}
		return bl;
	}


    /**
     * With two or more '@', the resource is cut off and the parsed name is escaped. Otherwise the
     * parsed name is returned unescaped.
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
    	return jid+"@"+ConfigUtil.SERVERNAME;
    }

}
