/*
 * Static helpers over Spark's local settings and session. They record when the toaster popup was
 * last shown, read the current product, list the session user's product ids and pick a message's
 * send time.
 */
package org.jivesoftware.jbit.base;

import java.util.Date;
import java.util.List;

import org.jivesoftware.jbit.base.user.UserProduct;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class LocalPreferencesPlugin {
	//角色 j2
    public static final String PRODUCT_JN = "pbdevj";
    //角色 b2
    public static final String PRODUCT_A = "pbdeva";
    //角色 水务稽查
    public static final String PRODUCT_SVRM = "pbsvrm";

	public static void setLastShowToasterPopup(Date d) {
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		pref.setLastShowToasterPopup(d);
		
		// Saved at once, so the new time is persisted right after it is set.
		SettingsManager.saveSettings();
	}
	
    public static Date getMessageSentDate( Message message )
    {
        Date sentDate;
        // A jabber:x:delay extension marks the message as delayed, so its stamp is used; otherwise
        // the current time is returned.
        DelayInformation inf = (DelayInformation)message.getExtension("x","jabber:x:delay");
        if ( inf != null ) {
            sentDate = inf.getStamp();
        } else {
            sentDate = new Date();
        }
        
        return sentDate;
    }
    
    public static String getCurProduct() {
    	LocalPreferences pref = SettingsManager.getLocalPreferences();
    	return pref.getCurProduct();
    }
    
    public static String getCurProductId() {
		List<UserProduct> myProductList = SparkManager.getSessionManager().getUserPojo().getProductList();
    	StringBuffer productIds = new StringBuffer();
    	// Joins ids with commas and no spaces: ids 3 and 7 give "3,7", and an empty product list
    	// gives an empty string.
    	for (int i=0;i<myProductList.size();i++) {
    		if (i == 0) {
    			productIds.append(myProductList.get(i).getId());
    		} else {
    			productIds.append(",").append(myProductList.get(i).getId());
    		}
    	}
    	return productIds.toString();
    }
}
