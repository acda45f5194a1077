/*
 * Application-wide constants and mutable static flags. Several values are computed once, when the
 * class is first loaded: the config path from the working directory, the transcripts path, the
 * current user name, the product, and the XMPP domain. They therefore reflect the session and
 * preferences at that moment and do not follow later changes.
 */
package org.jivesoftware.jbit.base.util;

import java.io.File;

import org.jivesoftware.jbit.base.GlobalSingleUtil;
import org.jivesoftware.jbit.base.LocalPreferencesPlugin;
import org.jivesoftware.spark.SparkManager;

public class ConfigUtil {
	
	/**
	 * For example, a working directory of /app gives /app/cof/config.xml where the separator is
	 * "/".
	 */
	public static final String XMLPATH = System.getProperty( "user.dir" ) + File.separator + "cof"+ File.separator + "config.xml" ;
	public static final String MESSAGEPATH = SparkManager.getUserDirectory() + File.separator + "transcripts";
	public static final int SESSIONCOUNT = 20;
	public static final String XMLHEAD = "hb";
	public static final String LONDATEINSERT = "I";
	public static final String LONDATEUPDATE = "U";

	public static final String NEW = "N";
	public static final String OLD = "O";
	
	public static int L = 1;
	public static int M = 1;
	
	public static boolean TEACHER_YN = true;
	public static boolean STUDENT_YN = true;
	
	public static int GETLOGE = 0;
	
	public static String USER_STUNO			= "USER_STUNO";
	public static String PRESENCE_MODE_HIDDEN   = "隐身";
	
	public static int  THREAD_ID = 1;
	
	public static boolean H = true;
	
	/**
	 * The user name is taken from the session JID once, at class load.
	 */
	public static final String			MYUSER		= StringUtils.parseName( SparkManager.getSessionManager().getJID() );
	public static final String 			CURPRODUCT = LocalPreferencesPlugin.getCurProduct();
	
	/**
	 * ChatUtil appends this domain to the stored user ids when it rebuilds message addresses.
	 */
	public static final String SERVERNAME = GlobalSingleUtil.getInstance().getXMPPDomain();
	
	public static String FILETYPE = "sql";
	
	public static int DUCTINTOLIMIT = 500;
}
