package it.lanvaro.smartTasks;

import java.util.ArrayList;

/**
 * Custom extension of ArrayList. This must be used instead of normal ArrayList, because it includes in a
 * class another information (type), that is not necessary for the list obviously, but it is needed
 * for applying some operations.
 * 
 * @category Data manipulation
 */
public class MyList extends ArrayList<Task>{

	public static enum MyListType
	{
		IMPURG(0), IMP(1), URG(2), ANY(3);
		
		private int type;
		
		private MyListType(int type)
		{
			this.type = type;
		}
		
		public int getType()
		{
			return type;
		}
	}
	
	private MyListType type;
	
	private static final long serialVersionUID = 1L;

	public MyList(MyListType type)
	{
		this.setType(type);
	}
	
	public MyListType getType() {
		return type;
	}

	public void setType(MyListType type) {
		this.type = type;
	}
	
	@Override
	public String[] toArray()
	{
		String[] out = new String[this.size()];
		for(int i=0; i<this.size(); i++)
			out[i] = this.get(i).getTitle(); 
		return out;
	}

}
