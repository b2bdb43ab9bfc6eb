/*
 * Holds one attendance event's calid, ename, date and status strings, filled by either setdata
 * overload and read through the getters.
 */
package garnerix.pro.datatype;

public class AttendanceEvent 
{

	
	public String calid;
	public String ename;
	public String d_ate;
	public String status="";
	
	public AttendanceEvent() 
	{

		 
	}

	public void setdata(String calid2,String ename2,String date,String status2)
	{
		calid=calid2;
		ename=ename2;
		d_ate=date;
		status=status2;
		
	}
	
	/**
	 * This overload leaves status unchanged, which is "" unless an earlier call set it.
	 */
	public void setdata(String calid2,String ename2,String date)
	{
		calid=calid2;
		ename=ename2;
		d_ate=date;
			
	}
	
	public String gecaltid()
	{
		return calid;
	}
	
	public String getstatus()
	{
		return status;
	}
	
	public String getename()
	{
		return ename;
	}
	
	public String getedate()
	{
		return d_ate;
	}

	
	
	
}
