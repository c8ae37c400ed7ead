/*
 * SQLiteOpenHelper for a single task table: it creates the schema, adds the color column when
 * upgrading from version 0 or 1, seeds six starter tasks, and turns query cursors into Task
 * iterators. Methods that open a handle close it before returning, and getQueryResult closes both
 * the cursor and the database it is given, so callers must not reuse that handle afterward.
 */
package it.lanvaro.smartTasks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This represent the handle to the SQLite database.
 * It handles the creations, updgrades and some queries.
 */
public class Database extends SQLiteOpenHelper {

	private static final String DB_NAME = "mytask";
	/**
	 * Version 2 is the one with the color column; raising this number makes onUpgrade run with the
	 * stored version as oldVersion.
	 */
	private static final int DB_VERSION = 2;
	public static final String DB_TABLE = "task";
	
	public static final String PRIMARY_KEY="id";
	public static final String TITLE_KEY="title";
	public static final String DESC_KEY="description";
	public static final String PROFILE_KEY="profile";
	public static final String IMPORTANT_FLAG_KEY="important";
	public static final String URGENT_FLAG_KEY="urgent";
	public static final String EVENT_KEY="event";
	public static final String COLOR_KEY="color";
	/**
	 * The important and urgent flags are integers and may not be null; color is optional text,
	 * which gets the default 'y' only when it is added by ALTER.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+DB_TABLE+" (" + 
	    PRIMARY_KEY + " integer primary key autoincrement, " + 
	    TITLE_KEY+ " text not null, " + 
	    DESC_KEY+" text, " + 
	    PROFILE_KEY+" text, " + 
		EVENT_KEY+" integer, " + 
	    IMPORTANT_FLAG_KEY +" integer not null, " + 
	    URGENT_FLAG_KEY +" integer not null, " + 
	    COLOR_KEY+ " text " +
	    ");";
	public Database(Context context) {
		
		super(context, DB_NAME, null, DB_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		if(oldVersion<newVersion)
		{
			// Cases fall through: an old version 0 or 1 gets the color column with default 'y' and
			// then reaches the break of case 2. An ALTER that fails, for instance because the
			// column already exists, is only logged.
			switch(oldVersion)
			{
			case 0:
			case 1:
				try { db.execSQL("ALTER TABLE "+DB_TABLE+" ADD COLUMN " +COLOR_KEY+" TEXT DEFAULT 'y';");} 
				catch (SQLException e) { Log.e(Database.class.getCanonicalName(), e.toString());	}
			case 2:
				break;
			default:
				db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE);
				onCreate(db);
				break;
			}
		}

	}
	
	/**
	 * Adds the initial advice tasks to the database.
	 */
	public void firstStart(Activity ctx)
	{
		Resources res=ctx.getResources();
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ctx);
		// Starter tasks go into the current profile, falling back to the personal profile label
		// when none is stored.
		String curr_prof=sp.getString("curr_profile", res.getString(R.string.personal_profile_lable));
		
		// Six inserts for indices 0 to 5; index 5 takes the default branch of getInitialTask. Each
		// insertTask call opens and closes its own writable handle.
		for (int i=0;i<6; i++){			
			this.insertTask(getInitialTask(i,res,curr_prof).toContentValues());
		}
	}

	private Task getInitialTask(int i, Resources res, String curr_prof) {
		Task task;
		// Each index gives a fixed title and description pair; the last argument is a colour
		// letter, or null at indices 0, 3 and 4.
		switch (i)
		{			
		case 0:task=new Task(res.getString(R.string.first_post_do_title),
				res.getString(R.string.first_post_do_desc),curr_prof,false,true,true,null);
			break;
		
		case 1:task=new Task(res.getString(R.string.first_post_imp_title),
				res.getString(R.string.first_post_imp_desc),curr_prof,false,true,false,'b');
			break;
				
		case 2:task=new Task(res.getString(R.string.first_post_urg_title),
				res.getString(R.string.first_post_urg_desc),curr_prof,false,false,true,'g');
			break;
			
		case 3:task=new Task(res.getString(R.string.first_post_drop_title),
				res.getString(R.string.first_post_drop_desc),curr_prof,false,false,false,null);
			break;
		
		case 4:
			 task=new Task(res.getString(R.string.advise_do_title_first),
					 res.getString(R.string.advise_do_desc_first), curr_prof, false, true, true, null);
			 break;
			 
		default:task=new Task(res.getString(R.string.advise_do_title_second),
					res.getString(R.string.advise_do_desc_second), curr_prof, false, true, true, 'r');
		}
		return task;
	}
	
	public static Iterator<Task> getQueryResult(SQLiteDatabase db,Cursor c)
	{

		//create a task database from the SQL result
		ArrayList<Task> tmplist=new ArrayList<Task>();
		while(c.moveToNext())
		{
			int id=c.getColumnIndex(Database.PRIMARY_KEY);
			int title=c.getColumnIndex(Database.TITLE_KEY);
			int desc=c.getColumnIndex(Database.DESC_KEY);
			int profile=c.getColumnIndex(Database.PROFILE_KEY);
			int event=c.getColumnIndex(Database.EVENT_KEY);
			int imp=c.getColumnIndex(Database.IMPORTANT_FLAG_KEY);
			int urg=c.getColumnIndex(Database.URGENT_FLAG_KEY);
			int color=c.getColumnIndex(Database.COLOR_KEY);
			
			// Tables without a color column get it added with default 'y', once, on the db passed in.
			// An ALTER error is logged, as in onUpgrade. This cursor keeps its columns, so its rows
			// read the default.
			if(color<0 && c.isFirst())
			{
				try { db.execSQL("ALTER TABLE "+DB_TABLE+" ADD COLUMN " +COLOR_KEY+" TEXT DEFAULT 'y';");}
				catch (SQLException e) { Log.e(Database.class.getCanonicalName(), e.toString());	}
				color=c.getColumnIndex(Database.COLOR_KEY);
			}
			
			// A missing color column (index -1) reads as "y"; event, important and urgent are read
			// as ints.
			tmplist.add(new Task(c.getInt(id), c.getString(title), c.getString(desc), 
					c.getString(profile), c.getInt(event), c.getInt(imp), c.getInt(urg), color<0 ? "y" : c.getString(color)));
		}
		// The list is fully built before the close, so the returned iterator still works, but the
		// db passed in is closed once this returns.
		c.close();
		db.close();
		return tmplist.iterator();
	}
	
	/**
	 * Execute the proper query and return the result.
	 * @param s SQL query
	 */
	public Iterator<Task> query(String s)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		return getQueryResult(db,db.rawQuery(s, null));		
	}
	
	/**
	 * Execute the proper query and return the result.
	 * @param s SQL query
	 */
	public static Iterator<Task> query(String s,SQLiteDatabase db)
	{
		// Used with a database other than this helper's, such as one opened from a file; that
		// database is closed once its rows are read.
		return getQueryResult(db,db.rawQuery(s, null));		
	}
	
	public int insertTask(ContentValues cv)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		long out=db.insert(DB_TABLE, null, cv);
		db.close();
		// insert returns the new row id, or -1 when the insert fails; the result is narrowed to
		// int.
		return (int)out;
	}
	
	public Task getTask(int id)
	{
		String sql="select * from "+DB_TABLE+" where "+PRIMARY_KEY+"="+id;
		Iterator<Task> it=query(sql);
		// If no row has this id, the list is empty and next() throws NoSuchElementException.
		return it.next();
	}
	
	public ArrayList<String> getProfiles()
	{
		ArrayList<String> out=new ArrayList<String>();
		SQLiteDatabase db=this.getReadableDatabase();
		// Each distinct profile value appears once; without ORDER BY the order is not defined.
		String sql="select distinct profile from task";
		if(db!=null)
		{
			Cursor c=db.rawQuery(sql, null);
			while(c.moveToNext())
				out.add(c.getString(0));
			c.close();
		}
		db.close();
		return out;
	}
	
	public void removeTask(int id)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		String sql="delete from "+DB_TABLE+" where "+PRIMARY_KEY+"="+id+";";
		db.execSQL(sql);
		db.close();
	}
	
	public void removeAllTasks()
	{
		SQLiteDatabase db=this.getWritableDatabase();
		// Deletes every row in every profile; with autoincrement, new ids keep counting past the
		// removed ones.
		String sql="delete from "+DB_TABLE+";";
		db.execSQL(sql);
		db.close();
	}
	
	public void updateTask(int id, Task ts)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		// The row is matched by the id argument, not by any id inside ts; ts supplies the columns
		// its toContentValues returns.
		db.update(DB_TABLE, ts.toContentValues(), Database.PRIMARY_KEY+"="+id, null);
		db.close();
	}
	



}
