/*
 * Keeps the app's local SQLite store: it creates eighteen tables on first open, drops and rebuilds
 * them all when the version rises, and offers helpers to insert, list, count and delete rows.
 * insertRecord routes one EnquiryItem into a table chosen by name and copies only the fields that
 * table uses. The name and code getters read one distinct column back as strings. The getTemp
 * methods rebuild EnquiryItem lists from the four temp tables using the same field mapping
 * insertRecord applies. hasRows, deleteWhere and clearTable splice a table name into SQL, and
 * hasRows and clearTable record their outcome in lastOpSucceeded.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import model.EnquiryItem;

import java.util.ArrayList;
import java.util.List;

public class LocalDbHelper extends SQLiteOpenHelper
{
	// Database Name
	private static final String DATABASE_NAME = "unicorn";
	
	// Database Version
	private static final int DATABASE_VERSION = 3;	
	
	/**
	 * Holds the handle opened by tableExists; only that method writes it, and every other method
	 * works on a local handle from getWritableDatabase or getReadableDatabase.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * Outcome flag set by hasRows and clearTable; each resets it to false before doing its work
	 * and sets it again only when it gets that far.
	 */
	private boolean lastOpSucceeded;	
	
	
	/**
	 * Passes a null cursor factory, so default cursors are used. Nothing is opened here:
	 * SQLiteOpenHelper opens the file on the first getWritableDatabase or getReadableDatabase
	 * call, and that call runs onCreate or onUpgrade as needed.
	 */
	public LocalDbHelper(Context ctx)
	{
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the unicorn database file does not yet exist, and builds every table the
	 * helper uses. Each table gets an AUTOINCREMENT SNO key, so row ids keep rising and are
	 * tracked in sqlite_sequence, which clearTable resets. The master tables share the ACTIVE,
	 * USER_ROLE and TRAN_DATE_TIME columns. insertRecord fills ACTIVE for all of them but the
	 * ledger, and never writes USER_ROLE or TRAN_DATE_TIME, so those stay NULL for rows it adds.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{		
		// city_master stores a city together with its state, branch and zone. getCityNames lists
		// its distinct NAME values.
		String CREATE_CITY =  "CREATE TABLE city_master(" + 
			"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 
			"NAME TEXT ," + 
			"STATE TEXT ," + 
			"BRANCH TEXT ," + 
			"ZONE TEXT ," + 
			"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";
		
		String CREATE_STATE =  "CREATE TABLE state_master(" + 
			"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
			"NAME TEXT ," + 
			"ZONE TEXT ," + 
			"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		String CREATE_BRANCH =  "CREATE TABLE branch_master(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 
				"NAME TEXT ," + 
				"STATE TEXT ," + 
				"ZONE TEXT ," + 
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		// area_master and dsrvisit_detail keep only a NAME plus the shared columns. insertRecord
		// takes area_master's NAME from row.zone and dsrvisit_detail's NAME from row.visitDetail.
		String CREATE_AREA =  "CREATE TABLE area_master(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		String CREATE_VISIT =  "CREATE TABLE dsrvisit_detail(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		// The ledger table is created in upper case, while insertRecord matches it as main_ledger
		// and getLedgerAccountNames queries main_ledger. SQLite table names are case-insensitive,
		// so all three refer to the same table.
		String CREATE_MAIN_LEDGER =  "CREATE TABLE MAIN_LEDGER(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"ACCTNAME TEXT ," + 
				"ACCTCODE INTEGER ," + 				
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";
		
		// dsr_division, complaint_status, service_head, enquiry_status_list, enquiry_source and
		// hod_manager share one NAME and CODE layout. getDivisionCodes and getHodManagerCodes read
		// CODE, while the status and source getters read NAME.
		String CREATE_DSR_DIVISION =  "CREATE TABLE dsr_division(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"CODE TEXT ," + 				
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";
		
		String CREATE_COMPLAINT_STATUS =  "CREATE TABLE complaint_status(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"CODE TEXT ," + 				
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		String CREATE_SERVICE_HEAD =  "CREATE TABLE service_head(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"CODE TEXT ," + 				
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		String CREATE_ENQUIRY_STATUS_LIST =  "CREATE TABLE enquiry_status_list(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"CODE TEXT ," + 				
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		String CREATE_ENQUIRY_SOURCE =  "CREATE TABLE enquiry_source(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"CODE TEXT ," + 				
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		String CREATE_HOD_MANAGER =  "CREATE TABLE hod_manager(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 
				"CODE TEXT ," + 				
				"ACTIVE INTEGER, USER_ROLE TEXT, TRAN_DATE_TIME TIMESTAMP)";	
		
		// Working rows for enquiry items. insertRecord copies product code, name, id, quantity,
		// remark and two dates into it from an EnquiryItem, and getTempEnquiryDetails turns each
		// row back into one. The dates are declared TIMESTAMP but are stored and read back as
		// whatever string the item carries.
		String CREATE_TEMP_ENQ_DET =  "CREATE TABLE temp_enq_det(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"it_code TEXT ," + 
				"it_name TEXT ," + 
				"it_id INTEGER,qty INTEGER,remark TEXT,next_f_date TIMESTAMP, expected_close_date TIMESTAMP )";
		
		// lead_progress_master has no CODE, USER_ROLE or TRAN_DATE_TIME columns. insertRecord
		// writes NAME and ACTIVE for it inside its own branch and returns there.
		String CREATE_LEAD_PROGRESS_DET =  "CREATE TABLE lead_progress_master(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"NAME TEXT ," + 				
				"ACTIVE INTEGER)";
		
		// serial_num_det is declared INTEGER, but getTempItems reads it back with getString into
		// serialNo.
		String CREATE_TEMP_TABLE =  "CREATE TABLE temp_table(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"item_code TEXT ," + 
				"item_name TEXT ," + 
				"item_id INTEGER," + 
				"item_un_sn TEXT ," +
				"inst_date_det TEXT ," + 
				"serial_num_det INTEGER)" ;
		
		// The main item and part ids are TEXT here, so getTempRequisitions copies them back as
		// strings without any parsing.
		String CREATE_TEMP_REQ_TABLE =  "CREATE TABLE temp_req_table(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"req_main_item TEXT ," + 
				"req_part TEXT ," + 
				"req_main_item_id TEXT ," +
				"req_part_id TEXT ," + 
				"req_qty INTEGER)" ;
				
		// Mirrors temp_req_table column for column, with pay_part_cost in place of req_qty. Both
		// tables are filled from the same mainItemName, partName, mainItemId and partId fields of
		// EnquiryItem.
		String CREATE_TEMP_PAY_TABLE =  "CREATE TABLE temp_pay_table(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 				
				"pay_main_item TEXT ," + 
				"pay_part TEXT ," + 
				"pay_main_item_id TEXT ," +
				"pay_part_id TEXT ," + 
				"pay_part_cost INTEGER)" ;
		
		// the client detail that insertRecord writes to my_detail
		String CREATE_MY_DETAIL =  "CREATE TABLE my_detail(" + 
				"SNO INTEGER PRIMARY KEY AUTOINCREMENT ," + 
				"LEVEL TEXT ,CLI_CODE TEXT ,DOCTOR_NAME TEXT ,CLI_NAME TEXT ,MOB1 TEXT ,MOB2 TEXT ,PHO1 TEXT ,PHO2 TEXT ," + 
				"EMAIL TEXT ,ADD1 TEXT ,ADD2 TEXT ,ADD3 TEXT ,CITY TEXT ,STATE TEXT ,PIN TEXT ,FAX TEXT ,WEBSITE TEXT ," + 
				"AREA TEXT ,TIN_NO TEXT ,PAN_NO TEXT)";
		
		// None of the CREATE TABLE statements uses IF NOT EXISTS, so running onCreate while any of
		// these tables is still present throws. onUpgrade therefore drops all eighteen before
		// calling it.
		db.execSQL(CREATE_CITY);	
		
		db.execSQL(CREATE_STATE);
		
		db.execSQL(CREATE_BRANCH);
		
		db.execSQL(CREATE_AREA);
		
		db.execSQL(CREATE_VISIT);
		
		db.execSQL(CREATE_MAIN_LEDGER);
		
		db.execSQL(CREATE_DSR_DIVISION);
		
		db.execSQL(CREATE_COMPLAINT_STATUS);
		
		db.execSQL(CREATE_SERVICE_HEAD);
		
		db.execSQL(CREATE_ENQUIRY_STATUS_LIST);
		
		db.execSQL(CREATE_ENQUIRY_SOURCE);
		
		db.execSQL(CREATE_HOD_MANAGER);
		
		db.execSQL(CREATE_TEMP_ENQ_DET);				
		
		db.execSQL(CREATE_LEAD_PROGRESS_DET);
		
		db.execSQL(CREATE_TEMP_TABLE);	
		
		db.execSQL(CREATE_TEMP_REQ_TABLE);	
		
		db.execSQL(CREATE_TEMP_PAY_TABLE);	
		
		db.execSQL(CREATE_MY_DETAIL);
	}

	/**
	 * Runs when DATABASE_VERSION is higher than the version stored in the file, e.g. a file made
	 * at 2 and opened with 3. It ignores both version numbers and drops every table, so all stored
	 * rows, my_detail included, are lost, and then it rebuilds the empty schema through onCreate.
	 * Any table added to onCreate also needs a DROP line here; otherwise its CREATE TABLE fails on
	 * the next upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS city_master");
		db.execSQL("DROP TABLE IF EXISTS state_master");
		db.execSQL("DROP TABLE IF EXISTS branch_master");	
		db.execSQL("DROP TABLE IF EXISTS area_master");	
		db.execSQL("DROP TABLE IF EXISTS dsrvisit_detail");	
		db.execSQL("DROP TABLE IF EXISTS MAIN_LEDGER");		
		db.execSQL("DROP TABLE IF EXISTS dsr_division");	
		db.execSQL("DROP TABLE IF EXISTS complaint_status");	
		db.execSQL("DROP TABLE IF EXISTS service_head");
		db.execSQL("DROP TABLE IF EXISTS enquiry_status_list");
		db.execSQL("DROP TABLE IF EXISTS enquiry_source");
		db.execSQL("DROP TABLE IF EXISTS hod_manager");
		db.execSQL("DROP TABLE IF EXISTS temp_enq_det");
		db.execSQL("DROP TABLE IF EXISTS lead_progress_master");
		db.execSQL("DROP TABLE IF EXISTS temp_table");	
		db.execSQL("DROP TABLE IF EXISTS temp_req_table");
		db.execSQL("DROP TABLE IF EXISTS temp_pay_table");		
		db.execSQL("DROP TABLE IF EXISTS my_detail");
		
		onCreate(db);
	}
	
	/**
	 * Looks the name up in sqlite_master, binding it as a parameter so it is compared as a value
	 * and never spliced into SQL. The comparison is exact, unlike SQLite's own table-name
	 * resolution: MAIN_LEDGER returns true but main_ledger returns false. DISTINCT collapses
	 * several sqlite_master entries that carry the same tbl_name, such as a table and its indexes,
	 * into one row.
	 */
	public boolean tableExists(final String tblName) 
	{
		// This also stores the handle in the database field. If this is the first access, opening
		// it creates or upgrades the schema first.
		database=  this.getWritableDatabase();
	    Cursor cursor = database.rawQuery("SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = ?", new String[] { tblName });
	    
	    // Both branches close the cursor before returning. A count of zero means no table of that
	    // exact name exists.
	    if(cursor!=null) {
	        if(cursor.getCount()>0)
	        {
	        	cursor.close();
	            return true;
	        }
	        cursor.close();
	    }
	    
	    return false;
	}
	
	/**
	 * Copies the fields of row that belong to tableName into a ContentValues and inserts one row.
	 * tableName is compared case-insensitively against each known name in turn. TABLENAME is
	 * overwritten with each candidate, so when a branch matches it already holds the table to
	 * write to. Seven tables insert and return inside their own branch: main_ledger, my_detail,
	 * the four temp tables and lead_progress_master. The others drop out of the chain and reach
	 * the shared ACTIVE step at the end. Every path that returns normally closes the database
	 * first.
	 */
	public void insertRecord(EnquiryItem row,String tableName)
	{		
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        // Example: tableName "City_Master" matches here, so TABLENAME stays city_master. The row
        // then gets NAME, STATE, BRANCH and ZONE from row, and ACTIVE at the bottom.
        String TABLENAME = "city_master";
        
        
        
        if(tableName.equalsIgnoreCase(TABLENAME))
        {        	
            values.put("NAME", row.city);        	
            values.put("STATE",row.state);        	
            values.put("BRANCH",row.branch);        	
            values.put("ZONE",row.zone);
        }		
        else
        {
        	TABLENAME = "state_master";
        	
        	if(tableName.equalsIgnoreCase(TABLENAME))
        	{
        		values.put("NAME", row.state);        	        		
        		values.put("ZONE",row.zone);
        	}         
        	else
        	{
        		TABLENAME = "branch_master";
        		
        		if(tableName.equalsIgnoreCase(TABLENAME))
        		{
        			values.put("NAME", row.branch);        	
                	values.put("STATE",row.state);        	
                	values.put("ZONE",row.zone);
        		}
        		else
        		{
        			TABLENAME = "area_master";
        			
        			if(tableName.equalsIgnoreCase(TABLENAME))
        			{
        				values.put("NAME", row.zone);        					        			
        			}
        			else
        			{
        				TABLENAME = "dsrvisit_detail";
            			
            			if(tableName.equalsIgnoreCase(TABLENAME))
            			{            				
    	        			values.put("NAME", row.visitDetail);        		
            			}
            			else
            			{
            				// Matched in lower case, but the insert below uses MAIN_LEDGER; SQLite
            				// ignores case in table names, so both reach the same table. This
            				// branch returns before the shared step, so no ACTIVE value is written
            				// for ledger rows.
            				TABLENAME = "main_ledger";
                			
                			if(tableName.equalsIgnoreCase(TABLENAME))
                			{            				
        	        			values.put("ACCTNAME", row.accountName);        	
        	        			values.put("ACCTCODE",row.accountCode);
        	        			TABLENAME = "MAIN_LEDGER";
        	        			db.insert(TABLENAME, null, values);
        	        			db.close();
        	        			return;
                			}
                			else
                			{
                				TABLENAME = "dsr_division";
                    			
                    			if(tableName.equalsIgnoreCase(TABLENAME))
                    			{            				
            	        			values.put("NAME", row.divisionName);
            	        			values.put("CODE",row.code);
                    			}
                    			else
                    			{
                    				// my_detail receives a full client record in one row. LEVEL,
                    				// CLI_CODE and DOCTOR_NAME are written as empty strings rather
                    				// than taken from row. The remaining columns mix direct fields
                    				// of EnquiryItem with its getters.
                    				TABLENAME = "my_detail";
                        			
                        			if(tableName.equalsIgnoreCase(TABLENAME))
                        			{            				
                        				values.put("LEVEL", "");
                        				values.put("CLI_CODE", "");
                        				values.put("DOCTOR_NAME", "");
                        				values.put("CLI_NAME", row.clinicName);
                        				values.put("MOB1", row.mobile1);
                        				values.put("MOB2", row.getMobile2());
                        				values.put("PHO1", row.getPhone1());
                        				values.put("PHO2", row.getPhone2());
                        				values.put("EMAIL", row.getEmail());
                        				values.put("ADD1", row.addLine1);
                        				values.put("ADD2", row.addLine2);
                        				values.put("ADD3", row.addLine3);
                        				values.put("CITY", row.city);
                        				values.put("STATE", row.state);
                        				values.put("PIN", row.getPin());
                        				values.put("FAX", row.getFax());
                        				values.put("WEBSITE", row.getWebsite());
                        				values.put("AREA", row.area);
                        				values.put("TIN_NO", row.getTinNo());
                        				values.put("PAN_NO", row.getPanNo());
                        				db.insert(TABLENAME, null, values);
                        				db.close();
                        				return;
                        			}
                        			else
                        			{
                        				TABLENAME = "complaint_status";
                            			
                            			if(tableName.equalsIgnoreCase(TABLENAME))
                            			{            				
                    	        			values.put("NAME", row.complaintStatusName);
                    	        			values.put("CODE",row.code);
                            			}
                            			else
                            			{
                            				TABLENAME = "service_head";
                                			
                                			if(tableName.equalsIgnoreCase(TABLENAME))
                                			{            				
                        	        			values.put("NAME", row.sHead);
                        	        			values.put("CODE",row.code);
                                			}                                			
                                			else
                                			{
                                				TABLENAME = "enquiry_status_list";
                                    			
                                    			if(tableName.equalsIgnoreCase(TABLENAME))
                                    			{            				
                            	        			values.put("NAME", row.enqStatus);        	        			
                                    			}
                                    			else
                                    			{
                                    				TABLENAME = "enquiry_source";
                                        			
                                        			if(tableName.equalsIgnoreCase(TABLENAME))
                                        			{            				
                                	        			values.put("NAME", row.enqSource);        	        			
                                        			}
                                        			else
                                        			{
                                        				TABLENAME = "hod_manager";
                                            			
                                            			if(tableName.equalsIgnoreCase(TABLENAME))
                                            			{                                    				
                                    	        			values.put("NAME", row.hodManager);
                                    	        			values.put("CODE",row.code);
                                            			}
                                            			else
                                            			{
                                            				// The four temp tables each copy their item-specific
                                            				// fields and return at once, never touching ACTIVE.
                                            				// None of them has that column, so falling through
                                            				// to the shared step would give db.insert an unknown
                                            				// column.
                                            				TABLENAME = "temp_enq_det";
                                                			
                                                			if(tableName.equalsIgnoreCase(TABLENAME))
                                                			{                                    				
                                        	        			values.put("it_code", row.productCode);        	        			
                                        	        			values.put("it_name", row.productName);        	        			
                                        	        			values.put("it_id", row.productId);        	        			
                                        	        			values.put("qty", row.itemQty);        	        			
                                        	        			values.put("remark", row.remarks);        	        			
                                        	        			values.put("next_f_date", row.nextFollowDate);        	        			
                                        	        			values.put("expected_close_date", row.expectedClosingDate);        	        			
                                        	        			db.insert(TABLENAME, null, values);
                                        	        			db.close();
                                        	        			return;
                                                			}
                                                			else
                                                			{
                                                				TABLENAME = "temp_table";
                                                    			
                                                    			if(tableName.equalsIgnoreCase(TABLENAME))
                                                    			{                                    				
                                            	        			values.put("item_code", row.itemCode);        	        			
                                            	        			values.put("item_name", row.itemName);        	        			
                                            	        			values.put("item_id", row.itemId);        	        			
                                            	        			values.put("item_un_sn", row.itemUnsn);        	        			
                                            	        			values.put("inst_date_det", row.installDate);        	        			
                                            	        			values.put("serial_num_det", row.serialNo);        	        			
                                            	        			db.insert(TABLENAME, null, values);
                                            	        			db.close();
                                            	        			return;
                                                    			}
                                                    			else
                                                    			{
                                                    				TABLENAME = "temp_req_table";
                                                        			
                                                        			if(tableName.equalsIgnoreCase(TABLENAME))
                                                        			{                                    				
                                                	        			values.put("req_main_item", row.mainItemName);        	        			
                                                	        			values.put("req_part", row.partName);        	        			
                                                	        			values.put("req_main_item_id", row.mainItemId);        	        			
                                                	        			values.put("req_part_id", row.partId);        	        			
                                                	        			values.put("req_qty", row.quantity);        	        			
                                                	        			db.insert(TABLENAME, null, values);
                                                	        			db.close();
                                                	        			return;
                                                        			}
                                                        			else
                                                        			{
                                                        				TABLENAME = "temp_pay_table";
                                                            			
                                                            			if(tableName.equalsIgnoreCase(TABLENAME))
                                                            			{                                    				
                                                    	        			values.put("pay_main_item", row.mainItemName);        	        			
                                                    	        			values.put("pay_part", row.partName);        	        			
                                                    	        			values.put("pay_main_item_id", row.mainItemId);        	        			
                                                    	        			values.put("pay_part_id", row.partId);        	        			
                                                    	        			values.put("pay_part_cost", row.partCost);                                     	        			
                                                    	        			db.insert(TABLENAME, null, values);
                                                    	        			db.close();
                                                    	        			return;
                                                            			}
                                                            			else
                                                            			{
                                                            				TABLENAME = "lead_progress_master";
                                                                			
                                                                			if(tableName.equalsIgnoreCase(TABLENAME))
                                                                			{                                    				
                                                        	        			values.put("NAME", row.leadProgress);
                                                        	        			values.put("ACTIVE", row.active);
                                                        	        			db.insert(TABLENAME, null, values);
                                                                			}
                                                                			// Unknown table names insert nothing
                                                                			db.close();
                                                                			return;
                                                            			}
                                                        			}
                                                    			}	        			
                                                			}	 
                                            			}
                                        			}
                                    			}
                                			}
                            			}
                        			}
                    			}
            				}
            			}
        			}
        		}
        	}
        }
        // Reached only by the eleven branches that fill values without returning: city, state,
        // branch, area, visit, division, complaint status, service head, enquiry status, enquiry
        // source and HOD manager. By this point TABLENAME holds the lower-case name that matched,
        // and ACTIVE is added for each of them here.
        values.put("ACTIVE", row.active);
        db.insert(TABLENAME, null, values);
        db.close();
	}	
	
	/**
	 * Returns each distinct NAME in city_master, in whatever order SQLite yields them, since there
	 * is no ORDER BY, or an empty list when the table has no rows. ACTIVE is not filtered on, so
	 * inactive rows are listed too. The other name and code getters below follow the same pattern
	 * with a different table and column.
	 */
	public ArrayList<String> getCityNames()
	{
		ArrayList<String> cityNames = new ArrayList<String> ();        
        cityNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM city_master";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // Each row overwrites this, because NAME is always in the result. A NULL NAME is added as
        // null, and DISTINCT folds repeated values, repeated NULLs included, into one entry.
        String cityName ="";
        
        // moveToFirst returns false for an empty result, so the do-while body never runs on an
        // empty table.
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
                	cityName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	cityNames.add(cityName);
            } while (cursor.moveToNext());
        }	
        
        // Closing the database here means the next call reopens it through getWritableDatabase.
        cursor.close();
        db.close();
        
        return cityNames;
	}
	
	/**
	 * Same loop as getCityNames, over state_master. Its NAME values are the row.state values
	 * insertRecord writes for that table.
	 */
	public ArrayList<String> getStateNames()
	{
		ArrayList<String> stateNames = new ArrayList<String> ();        
		stateNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM state_master";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String stateName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
                	stateName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	stateNames.add(stateName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return stateNames;
	}
	
	/**
	 * Lists the distinct branch_master names, which insertRecord fills from row.branch.
	 */
	public ArrayList<String> getBranchNames()
	{
		ArrayList<String> branchNames = new ArrayList<String> ();        
		branchNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM branch_master";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String branchName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
                	branchName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	branchNames.add(branchName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return branchNames;
	}
	
	/**
	 * Lists the distinct area_master names. insertRecord fills that column from row.zone, so these
	 * are the zone values stored there.
	 */
	public ArrayList<String> getAreaNames()
	{
		ArrayList<String> areaNames = new ArrayList<String> ();        
		areaNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM area_master";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String areaName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
            		areaName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	areaNames.add(areaName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return areaNames;
	}
	
	/**
	 * Lists the distinct dsrvisit_detail names, written by insertRecord from row.visitDetail.
	 */
	public ArrayList<String> getVisitNames()
	{
		ArrayList<String> visitNames = new ArrayList<String> ();        
		visitNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM dsrvisit_detail";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String visitName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
            		visitName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	visitNames.add(visitName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return visitNames;
	}
	
	/**
	 * Reads ACCTNAME rather than NAME. main_ledger here resolves to the MAIN_LEDGER table, because
	 * SQLite matches table names without regard to case.
	 */
	public ArrayList<String> getLedgerAccountNames()
	{
		ArrayList<String> ledgerAccountNames = new ArrayList<String> ();        
		ledgerAccountNames.clear();
        String selectQuery = "SELECT DISTINCT ACCTNAME FROM main_ledger";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String ledgerName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("ACCTNAME") != -1)
            		ledgerName = cursor.getString(cursor.getColumnIndex("ACCTNAME"));
                
            	ledgerAccountNames.add(ledgerName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return ledgerAccountNames;
	}
	
	
	/**
	 * Lists the distinct CODE values of dsr_division, not the division names. Two divisions that
	 * share a code appear once.
	 */
	public ArrayList<String> getDivisionCodes()
	{
		ArrayList<String> divisionCodes = new ArrayList<String> ();        
		divisionCodes.clear();
        String selectQuery = "SELECT DISTINCT CODE FROM dsr_division";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String divisionCode ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("CODE") != -1)
            		divisionCode = cursor.getString(cursor.getColumnIndex("CODE"));
                
            	divisionCodes.add(divisionCode);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return divisionCodes;
	}
	
	/**
	 * Lists the distinct enquiry_status_list names. insertRecord fills only NAME and ACTIVE in
	 * this table, so its CODE column stays NULL.
	 */
	public ArrayList<String> getEnquiryStatusNames()
	{
		ArrayList<String> enquiryStatusNames = new ArrayList<String> ();        
		enquiryStatusNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM enquiry_status_list";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String statusName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
            		statusName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	enquiryStatusNames.add(statusName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return enquiryStatusNames;
	}
	
	
	/**
	 * Lists the distinct enquiry_source names. As with the status list, insertRecord writes only
	 * NAME and ACTIVE here.
	 */
	public ArrayList<String> getEnquirySourceNames()
	{
		ArrayList<String> enquirySourceNames = new ArrayList<String> ();        
		enquirySourceNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM enquiry_source";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String sourceName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
            		sourceName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	enquirySourceNames.add(sourceName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return enquirySourceNames;
	}
	
	/**
	 * Returns HOD manager codes, not names. Rows inserted with the same code but different names
	 * therefore appear once.
	 */
	public ArrayList<String> getHodManagerCodes()
	{
		ArrayList<String> hodManagerCodes = new ArrayList<String> ();  
		hodManagerCodes.clear();		        
		
        String selectQuery = "SELECT DISTINCT CODE FROM hod_manager";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String code ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("CODE") != -1)
            		code = cursor.getString(cursor.getColumnIndex("CODE"));
                
            	hodManagerCodes.add(code);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return hodManagerCodes;
	}
	
	/**
	 * Reads NAME only. ACTIVE, which insertRecord writes for this table, is not used as a filter.
	 */
	public ArrayList<String> getLeadProgressNames()
	{
		ArrayList<String> leadProgressNames = new ArrayList<String> ();        
		leadProgressNames.clear();
        String selectQuery = "SELECT DISTINCT NAME FROM lead_progress_master";
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        String progressName ="";
        
        if (cursor.moveToFirst()) {
            do {
            	if (cursor.getColumnIndex("NAME") != -1)
            		progressName = cursor.getString(cursor.getColumnIndex("NAME"));
                
            	leadProgressNames.add(progressName);
            } while (cursor.moveToNext());
        }	
        
        cursor.close();
        db.close();
        
        return leadProgressNames;
	}
	
	/**
	 * Rebuilds one EnquiryItem per temp_enq_det row, in SQLite's row order, restoring the fields
	 * insertRecord wrote for that table. Numeric columns are read as strings and then parsed, and
	 * NULL or empty text turns into 0.
	 */
	public List<EnquiryItem> getTempEnquiryDetails()
	{
		List<EnquiryItem> tempEnqDet = new ArrayList<EnquiryItem>();		
		tempEnqDet.clear();		
        
		// The loop below looks each column up by name, not by position, so reordering this SELECT
		// list changes nothing.
		String sel = "SELECT it_code,it_name,it_id," +
				"qty,remark,next_f_date,expected_close_date,sno FROM temp_enq_det ";
        		
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sel, null);
        
        if (cursor.moveToFirst()) {
            do {            	
                EnquiryItem rec = new EnquiryItem();
                
                if(cursor.getColumnIndex("it_code") != -1)
                	rec.productCode = cursor.getString(cursor.getColumnIndex("it_code"));
                
                if(cursor.getColumnIndex("it_name") != -1)
                	rec.productName = cursor.getString(cursor.getColumnIndex("it_name"));
                
                // it_id and qty go through getString and then Integer.parseInt. A stored 12 comes
                // back as "12" and becomes 12, while NULL or an empty string becomes 0. Any other
                // non-numeric text makes parseInt throw NumberFormatException out of the method.
                if(cursor.getColumnIndex("it_id") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("it_id")) != null
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("it_id"))))
                	{
                		rec.productId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("it_id")));
                	}
                	else
                		rec.productId = 0;
                }
                
                if(cursor.getColumnIndex("qty") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("qty")) != null 
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("qty"))))
                	{
                		rec.itemQty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));	
                	}
                	else
                		rec.itemQty = 0;
                }
                
                if(cursor.getColumnIndex("remark") != -1)
                	rec.remarks = cursor.getString(cursor.getColumnIndex("remark"));
                
                if(cursor.getColumnIndex("next_f_date") != -1)
                	rec.nextFollowDate = cursor.getString(cursor.getColumnIndex("next_f_date"));
                
                // NULL in expected_close_date becomes an empty string. next_f_date above is copied
                // as it is and may stay null.
                if(cursor.getColumnIndex("expected_close_date") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("expected_close_date")) != null
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("expected_close_date"))))
                	{
                		rec.expectedClosingDate = cursor.getString(cursor.getColumnIndex("expected_close_date"));
                	}
                	else
                		rec.expectedClosingDate = "";
                }
                
                // SNO is the table's INTEGER PRIMARY KEY, so a stored row always has one. This
                // branch runs only when getColumnIndex finds the name SNO in the result.
                if(cursor.getColumnIndex("SNO") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("SNO")) != null
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("SNO"))))
                	{
                		rec.sno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("SNO")));	
                	}
                	else
                		rec.sno = 0;
                }                                				
                
                tempEnqDet.add(rec);
            } while (cursor.moveToNext());
        }	
        
        return tempEnqDet;
	}
	
	/**
	 * Fills sno and the same fields insertRecord writes for temp_table, so
	 * a round trip keeps each value in the same field. Only item_id and SNO are parsed, and NULL
	 * or empty becomes 0.
	 */
	public List<EnquiryItem> getTempItems()
	{
		List<EnquiryItem> tempItems = new ArrayList<EnquiryItem>();		
		tempItems.clear();		
        
		String sel = "SELECT item_code,item_id,item_name," +
				"item_un_sn,inst_date_det,serial_num_det,sno FROM temp_table ";
        		
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sel, null);
        
        if (cursor.moveToFirst()) {
            do {            	
                EnquiryItem rec = new EnquiryItem();
                
                if(cursor.getColumnIndex("item_code") != -1)
                	rec.itemCode = cursor.getString(cursor.getColumnIndex("item_code"));
                
                if(cursor.getColumnIndex("item_name") != -1)
                	rec.itemName = cursor.getString(cursor.getColumnIndex("item_name"));
                
                // item_id is an INTEGER column, so getString returns digits such as "7", which
                // parse to 7.
                if(cursor.getColumnIndex("item_id") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("item_id")) != null
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("item_id"))))
                	{
                		rec.itemId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("item_id")));
                	}
                	else
                		rec.itemId = 0;
                }
                
                if(cursor.getColumnIndex("item_un_sn") != -1)
                	rec.itemUnsn = cursor.getString(cursor.getColumnIndex("item_un_sn"));
                
                if(cursor.getColumnIndex("inst_date_det") != -1)
                	rec.installDate = cursor.getString(cursor.getColumnIndex("inst_date_det"));
                
                if(cursor.getColumnIndex("serial_num_det") != -1)
                	rec.serialNo = cursor.getString(cursor.getColumnIndex("serial_num_det"));
                
                if(cursor.getColumnIndex("SNO") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("SNO")) != null
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("SNO"))))
                	{
                		rec.sno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("SNO")));	
                	}
                	else
                		rec.sno = 0;                                                   
                }                                				
                
                tempItems.add(rec);
            } while (cursor.moveToNext());
        }	
        
        return tempItems;
	}
	
	/**
	 * Fills the fields insertRecord writes for temp_req_table. req_qty comes back as a string, and
	 * only SNO is parsed, into sno, with NULL or empty becoming 0.
	 */
	public List<EnquiryItem> getTempRequisitions()
	{
		List<EnquiryItem> tempRequisitions = new ArrayList<EnquiryItem>();		
		tempRequisitions.clear();		
        
		String sel = "SELECT req_main_item,req_part,req_main_item_id," +
				"req_part_id,req_qty,sno FROM temp_req_table ";
        		
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sel, null);
        
        if (cursor.moveToFirst()) {
            do {            	
                EnquiryItem rec = new EnquiryItem();
                
                if(cursor.getColumnIndex("req_main_item") != -1)
                	rec.mainItemName = cursor.getString(cursor.getColumnIndex("req_main_item"));
                
                if(cursor.getColumnIndex("req_part") != -1)
                	rec.partName = cursor.getString(cursor.getColumnIndex("req_part"));
                
                // mainItemId and partId come from TEXT columns and are kept as strings, matching
                // the way insertRecord wrote them.
                if(cursor.getColumnIndex("req_main_item_id") != -1)
                	rec.mainItemId = cursor.getString(cursor.getColumnIndex("req_main_item_id"));                
                
                if(cursor.getColumnIndex("req_part_id") != -1)
                	rec.partId = cursor.getString(cursor.getColumnIndex("req_part_id"));
                
                if(cursor.getColumnIndex("req_qty") != -1)
                	rec.quantity = cursor.getString(cursor.getColumnIndex("req_qty"));
                
                if(cursor.getColumnIndex("SNO") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("SNO")) != null
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("SNO"))))
                	{
                		rec.sno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("SNO")));	
                	}
                	else
                		rec.sno = 0;                                                   
                }                                				
                
                tempRequisitions.add(rec);
            } while (cursor.moveToNext());
        }	
        
        return tempRequisitions;
	}
	
	/**
	 * Reads temp_pay_table into the fields, plus sno, matching what
	 * insertRecord writes for that table. pay_part_cost comes back as a string.
	 */
	public List<EnquiryItem> getTempPayItems()
	{
		List<EnquiryItem> tempPayItems = new ArrayList<EnquiryItem>();		
		tempPayItems.clear();		
        
		String sel = "SELECT pay_main_item,pay_main_item_id,pay_part," +
				"pay_part_id,pay_part_cost,sno FROM temp_pay_table ";
        		
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sel, null);
        
        if (cursor.moveToFirst()) {
            do {            	
                EnquiryItem rec = new EnquiryItem();
                
                // Columns are looked up by name, so the SELECT order, with the main item id before
                // the part, need not match the table's column order.
                if(cursor.getColumnIndex("pay_main_item") != -1)
                	rec.mainItemName = cursor.getString(cursor.getColumnIndex("pay_main_item"));
                
                
                if(cursor.getColumnIndex("pay_main_item_id") != -1)
                	rec.mainItemId = cursor.getString(cursor.getColumnIndex("pay_main_item_id"));
                
                if(cursor.getColumnIndex("pay_part") != -1)
                	rec.partName = cursor.getString(cursor.getColumnIndex("pay_part"));
                
                if(cursor.getColumnIndex("pay_part_id") != -1)
                	rec.partId = cursor.getString(cursor.getColumnIndex("pay_part_id"));
                
                if(cursor.getColumnIndex("pay_part_cost") != -1)
                	rec.partCost = cursor.getString(cursor.getColumnIndex("pay_part_cost"));
                
                if(cursor.getColumnIndex("SNO") != -1)
                {
                	if(cursor.getString(cursor.getColumnIndex("SNO")) != null
                			&& !"".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("SNO"))))
                	{
                		rec.sno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("SNO")));	
                	}
                	else
                		rec.sno = 0;                                                   
                }                                				
                
                tempPayItems.add(rec);
            } while (cursor.moveToNext());
        }	
        
        return tempPayItems;
	}
	
	/**
	 * Counts the rows of tableName and reports whether there is at least one. The name is
	 * concatenated into the SQL, so it must be a plain name of an existing table. For a missing
	 * table rawQuery throws SQLiteException, and lastOpSucceeded stays false.
	 */
	public boolean hasRows(String tableName)
	{
		lastOpSucceeded = false;
		
		String query = "SELECT count(*) FROM " + tableName;
		
		// Uses the readable database, which SQLiteOpenHelper normally backs with the same
		// connection as the writable one.
		Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
		
		boolean exists = false;
		
		// Logs the result's column count under the tag cols; for count(*) this is 1.
		Log.i("cols", "" + cursor.getColumnCount());
		
			// count(*) without GROUP BY returns exactly one row, so moveToFirst succeeds even on
			// an empty table. getInt(0) is then the count, e.g. 0, which leaves exists false.
			cursor.moveToFirst();
			Integer resultValue = cursor.getInt(0);
			
			if(resultValue > 0)
				exists = true;
		
		// The flag mirrors the return value, so it is false both when the count is 0 and when the
		// query threw before reaching this line.
		lastOpSucceeded = exists;
		return exists;
	}
	
	/**
	 * Deletes rows from tableName, with whereCond appended as it is, so the caller supplies the
	 * leading space and the WHERE keyword. For example, temp_table with " WHERE SNO=3" gives
	 * DELETE FROM temp_table WHERE SNO=3. An empty whereCond deletes every row. Returns false if
	 * anything throws, such as a syntax error or a missing table. Unlike clearTable, it leaves
	 * sqlite_sequence alone, so later SNO values continue from the old highest.
	 */
	public boolean deleteWhere(String tableName,String whereCond)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "DELETE FROM " + tableName + whereCond;
			
			db.execSQL(query);
			db.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Empties tableName and resets its AUTOINCREMENT counter, so the next inserted row gets SNO 1
	 * instead of continuing from the old highest value. Success is reported only through
	 * lastOpSucceeded.
	 */
	public void clearTable(String tableName)
	{		
		lastOpSucceeded = false;
			
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "DELETE FROM " + tableName;
			
			// Reset the AUTOINCREMENT counter of the table
			String del = "DELETE FROM sqlite_sequence WHERE NAME=?";		
			
			// The row delete splices the name in, while the sequence delete binds it as a
			// parameter. sqlite_sequence keeps each name as it was created and = compares it
			// exactly, so the counter resets only when the name is passed in its created case,
			// e.g. MAIN_LEDGER.
			db.execSQL(query);		
			db.execSQL(del, new Object[] { tableName });
			
			// Reached only after both execSQL calls succeed; an exception from either one leaves
			// the flag false.
			lastOpSucceeded = true;				
		}
		catch(Exception e)
		{
			lastOpSucceeded = false;
		}		
	}
}
