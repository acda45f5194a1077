/*
 * Chooses roster icons and user roles for chat contacts. The icon and the student check read a
 * USER_TYPE field from the contact's vCard, looked up by the unescaped node of the address. The
 * teacher check instead looks at the end of the full JID that the user manager reports.
 */
package org.jivesoftware.jbit.base.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jivesoftware.jbit.base.msgbox.UIUtil;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;

public class StatusImage {


	/**
	 * Picks one of four icons. USER_TYPE "1" gets the green or grey star. Any other value, null
	 * included, gets the admin star or its grey form. Each pair splits on whether the presence is
	 * non-null and available.
	 */
	private static ImageIcon getImageIcon(Presence presence,String userType)
	  {
		    if (userType != null && userType.equals("1")) {
			    if (presence != null && presence.isAvailable())
			    	return SparkRes.getImageIcon("STAR_GREEN_IMAGE");
			    else
			    	return SparkRes.getImageIcon("STAR_GREY_IMAGE");
		    }else{
		    	if (presence != null && presence.isAvailable())
		    		return SparkRes.getImageIcon("STAR_ADMIN");
		    	else
		    		return SparkRes.getImageIcon("STAR_ADMIN_GREY");
		    }
	  }


	public static Icon getRecentImageIcon(Presence presence,String user) {
        String userType = UIUtil.getVCard(StringUtils.unescapeNode(StringUtils.parseName(user))).getField("USER_TYPE");
        return getImageIcon( presence,userType);
    }



    /**
     * True only when USER_TYPE is "1", a student. A missing field gives false.
     */
    public static boolean getisStudent(String user) {
        String userType = UIUtil.getVCard(StringUtils.unescapeNode(StringUtils.parseName(user))).getField("USER_TYPE");
        if (userType == null || !userType.equals("1"))
            return false;
        else
            return true;
    }




	/**
	 * Seven is the length of "teacher", so this tests whether the full JID ends with that text, in
	 * practice its resource. The JID must have at least seven characters or substring throws.
	 */
	public static boolean getisTeacher(String jid)
	{
		String resourceEnd = SparkManager.getUserManager().getFullJID(jid);
		resourceEnd = resourceEnd.substring(resourceEnd.length()-7, resourceEnd.length());
	    if(resourceEnd!="teacher"&&!resourceEnd.equals("teacher")){
	       return false;
	    }else{
	       return true;
	    }

	}


}
