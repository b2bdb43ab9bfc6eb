/*
 * Shared static state: string constants and mutable fields that any code can read and reassign,
 * with no synchronization or encapsulation. The flag fields hold "true"/"false" as strings rather
 * than booleans, and they start at "false".
 */
package garnerix.pro.constant;

import java.util.ArrayList;

public class Constant 
{
	
	// Checking whether user login
	public static String sharedprefname = "id";
	public static String sharedprefpassword = "pass";
	
	public static String sharedprefhasinv = "hasinv";
	public static String sharedprefhasunif = "hasunif";
	public static String sharedprefhasatt = "hasatt";
	public static String sharedprefschcode = "schcode";
	public static String sharedpreftz = "tz";
	public static String sharedprefteacher = "teacher";
	public static String Saveedinfo = "notsaved";
	
	/**
	 * All eight sizes start at 0 until some code assigns them.
	 */
	public static int deviceheight,deviceweidth,camerabottom,cameraright,cameraleft,cameratop,previewwidht,previewheight;
	
	//Appuser
	public static String appuser,appuserpassword;
	public static String calid1;
	//Array parameter
	public static ArrayList<String> contains=new ArrayList<String>();
	
	public static String carttitle="",cartbody="";
	
	//Prefrence Checker
	public static String hasinv="false",hasunifo="false",hasatt="false";
	
	public static String School="",tz="",teacher="";
	
	public static String addurl="";
	
	/**
	 * Only id and pass start at "-1"; the other fields in this declaration start null, so readers
	 * must check them before use.
	 */
	public static String id ="-1",pass="-1",inventorycheckout1studentid,inventorycheckout2studentid,inventorycheckinoutput,inventorycheckout1output,inventorycheckout2output,inventorycheckinoutputt;
	public static String calid="";
	
	public static String atendace;
	
	public static boolean ischecked=false;
	public static int i=0,stateoftardy=0;

}
