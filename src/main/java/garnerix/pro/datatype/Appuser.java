/*
 * A plain holder for one app user's settings: three feature flags plus school code, time zone and
 * teacher, each a string that starts empty. Values can be set one at a time or all at once with
 * setappuser, and read back through matching getters.
 */
package garnerix.pro.datatype;

public class Appuser 
{

	
	
	public String hasInv="",hasUnif="",hasAtt="";
	public String schcode="",tz="",teacher="";
	
	
	public Appuser() 
	{

		 
	}
	public String getappuserschcode()
	{
		return schcode;
	}
	public String getappusertz()
	{
		return tz;
	}
	public String getappuserteacher()
	{
		return teacher;
	}
	
	 public void setapphassschcode(String schcode2)
	{
			 schcode=schcode2;
			 
	}
	 
	 public void setapphasstz(String tz2)
	{
			 tz=tz2;
	}
	 
	public void setapphassteacher(String teacher2)
	{
			 teacher=teacher2;
			 
	}
		
	
	/**
	 * The parameter order differs from the assignment order, but each argument goes to its
	 * matching field.
	 */
	public void setappuser(String hasInv2,String hasUnif2,String hasAtt2,String schcode2,String tz2,String teacher2)
	{
		hasAtt=hasAtt2;
		hasInv=hasInv2;
		hasUnif=hasUnif2;
		teacher=teacher2;
		tz=tz2;
		schcode=schcode2;
	}
	
	
	public void setapphassatt(String hasAtt2)
	{
			 hasAtt=hasAtt2;
	}
	
	public void setapphasinv(String hasInv2)
	{
			 hasInv=hasInv2;
			 
	}
	
	public void setapphasunif(String hasUnif2)
	{
			 hasUnif=hasUnif2;
	}
	
	
	public String getappuserhasatt()
	{
		return hasAtt;
	}
	
	public String getappuserhasinv()
	{
		return hasInv;
	}
	
	public String getappuserhasunif()
	{
		return hasUnif;
	}
	
	
}
