/*
 * Wraps the app's SQLite wallpaper database and serves counts, paged lists, keyword searches and
 * favourite flags to the rest of the app. On first run readDBFile copies a prebuilt database from
 * the app's assets into the databases directory. Every other method follows one pattern: lock on
 * the shared MySQLiteHelper, reopen mDB if an earlier call closed it, run one statement and close
 * mDB in a finally block. Read queries are narrowed by the global MyDatas.myDoneFolder and
 * QUERY_DB_BY_ICHECK settings through an extra condition on the icheck column. "All" category
 * queries also read ActivityCategories.categoryTitles.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyDatabase {
    public static final int DATABASE_VERSION = 3;
    /**
     * Used twice: as the name of the bundled asset and as the file name created under the app's
     * databases directory.
     */
    public static final String DB_FILENAME="wp.mp3";
    public static final String TABLE_NAME="wps";
    public static final String TABLE_FEATURE_NAME="feature";
    
    /**
     * Column names of the wps and feature tables. The list queries select the literal columns
     * filename and favorite, and they read them back through getColumnIndex with ROW_FILENAME and
     * ROW_FAVORITE, so those two values must keep matching those literals.
     */
    public static final String ROW_ID="_id";
    public static final String ROW_FILENAME = "filename";
    public static final String ROW_TITLE = "title";
    public static final String ROW_DOWNLOADS = "downloads";
    public static final String ROW_RATINGS = "ratings";
    public static final String ROW_CATEGORY = "category";
    public static final String ROW_ICHECK = "icheck";
    public static final String ROW_FAVORITE = "favorite";
    
    Context mContext;
    MySQLiteHelper mSQLiteHelper;
    /**
     * Shared handle reused by every method. Each method closes it when done, so it is reopened
     * through the helper at the start of the next call whenever isOpen() is false.
     */
    SQLiteDatabase mDB;
    
    /**
     * Opens a writable database at construction. The handle only stays open until the first query
     * method closes it.
     */
    public MyDatabase(Context pContext) {
        mContext=pContext;
        mSQLiteHelper=MySQLiteHelper.getInstance(mContext);
		mDB = mSQLiteHelper.getWritableDatabase();
    }
    
    /**
     * Does nothing. Each query method already closes mDB in its own finally block.
     */
    public void close(){
    }
    
    /**
     * Copies the prebuilt database out of the assets if no file exists yet. If a file exists but
     * getCounts finds no rows and oneTime is true, it deletes the file and recopies it. The
     * recursive call passes false, so at most one recopy happens per call. Every exception is
     * printed and swallowed, so callers get no signal of failure.
     */
    public void readDBFile(boolean oneTime)
    {
        try
        {
            // The path is built by hand from the package name as /data/data/<package>/databases/
            // rather than asked of the Context.
            String dbFilePathStr="/data/data/"+mContext.getPackageName()+"/databases/";
            File dbFilePath=new File(dbFilePathStr);
            if(!dbFilePath.exists())
            {
                // mkdir creates only this last directory level. Its boolean result is not checked.
                dbFilePath.mkdir();
            }
            
            String dbFileStr=dbFilePathStr+DB_FILENAME;
            File dbFile=new File(dbFileStr);
            if(!dbFile.exists())
            {
                try
                {
                    // The empty file is created before the asset is opened. If the copy then
                    // fails, an empty file is left behind, and the next call with oneTime true
                    // finds zero rows and deletes it and copies again.
                    dbFile.createNewFile();
                    
                    // Opens the asset with the same name as the target file and streams it in
                    // 1024-byte chunks until read returns -1.
                    InputStream is = mContext.getAssets().open(DB_FILENAME);
                    if(is!=null)
                    {
                        FileOutputStream fos = new FileOutputStream(dbFile);
                        // pick some reasonable size for your purpose
                        byte[] buffer = new byte[1024]; 
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                        is.close();
                        fos.close();
                    }
                    
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // The emptiness check goes through getCounts, so it is subject to the icheck
                // filter. A file whose rows all fall outside the current folder filter also counts
                // as empty and triggers the recopy.
                boolean hasAnyDatas=hasAnyDatas();
                if(hasAnyDatas==false&&oneTime==true)
                {
                    dbFile.delete();
                    readDBFile(false);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * True only when getCounts returns a positive number. A query failure gives 0 and therefore
     * false.
     */
    public boolean hasAnyDatas()
    {
        int counts=getCounts();
        if(counts>0) return true;
        
        return false;
    }
    
    /**
     * Counts rows in the wps table, filtered only by the icheck condition for the pre and 4us
     * folders. Returns 0 when the query fails.
     */
    public int getCounts() {
        int counts=0;
        // Every method locks the same helper object, so calls made through that helper never
        // overlap on mDB. One call cannot close the handle while another is using it.
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                String sql="SELECT COUNT(*) FROM "+TABLE_NAME;
                // With QUERY_DB_BY_ICHECK off, or with a folder other than the two tested here,
                // the count covers the whole table.
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " WHERE "+ROW_ICHECK+" = 1;";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        sql += " WHERE "+ROW_ICHECK+" > 0;";
                    }
                }
                
                sql += " ;";
                Cursor cursor = mDB.rawQuery(sql, new String[] {  });
                
                // COUNT(*) always yields one row. The loop reads that row and breaks, so counts
                // stays 0 only when an exception occurred.
                while (cursor.moveToNext()) {
                    counts = cursor.getInt(0);
                    break;
                }
                cursor.close();
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {  
                // Closed on every path, success or exception. This is why the next call must
                // reopen it.
                mDB.close();
			}
        }
        
        return counts;
    }
    
    /**
     * Counts distinct filenames in one category, or across all categories for "All". The icheck
     * filter depends on the folder and on isRatingBonus. This count must use the same filters as
     * getWpssByCategory so that page counts agree with the listed rows.
     */
    public int getCountsByCategory(String category, boolean isRatingBonus) {
        int counts=0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                ArrayList<String> args = new ArrayList<String>();
                // String.valueOf turns a null category into the text "null", so a null category
                // matches rows whose category is literally "null" instead of failing.
                args.add(String.valueOf(category));
                String sql="SELECT COUNT(DISTINCT filename) FROM "+TABLE_NAME+" WHERE "+ROW_CATEGORY+" = ?";
                
                // "All" drops the single-category bind. For folders other than DONE_FOLDER it
                // restricts to the known category titles instead. For example, titles
                // {"All","A","B"} build "WHERE 1 AND category in(?,?)" with args ["A","B"].
                if (category!=null&& category.equals("All")) {
                    sql="SELECT COUNT(DISTINCT filename) FROM "+TABLE_NAME+" WHERE 1";
                    args.clear();
                    if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        if (ActivityCategories.categoryTitles!=null) {
                            if (ActivityCategories.categoryTitles.length>0) {
                                String inStr="";
                                int pIndex=0;
                                // pIndex counts the placeholders already added, so a comma goes
                                // before every "?" except the first. "All" entries are skipped
                                // wherever they appear in the array.
                                for(int i=0;i<ActivityCategories.categoryTitles.length;i++){
                                    if (!"All".equals(ActivityCategories.categoryTitles[i])) {
                                        if (pIndex!=0) {
                                            inStr += ",";
                                        }
                                        pIndex++;
                                        inStr += "?";
                                        args.add(String.valueOf(ActivityCategories.categoryTitles[i]));
                                    }
                                }
                                
                                // If every title was "All", or the array is empty, no IN clause is
                                // added and the count covers every category.
                                if (inStr.length()>0) {
                                    sql += " AND " + ROW_CATEGORY + " in(" + inStr + ")";
                                }
                            }
                        }
                    }
                    
                }

                // icheck values select which set of rows is visible. The pre folder shows only 1.
                // The 4us folder shows positive values, or exactly -1 for rating-bonus rows.
                // DONE_FOLDER shows non-negative values, or for rating bonus either exactly -1 or
                // any negative value.
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        if(isRatingBonus){
                            sql += " AND "+ROW_ICHECK+" = -1";
                        }else{
                            sql += " AND "+ROW_ICHECK+" > 0";
                        }
                        
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        if(isRatingBonus){
                            // Both flags must be true to narrow the bonus rows from all negative
                            // icheck values down to -1 alone.
                            if(MyDatas.isBonusTooOver&&MyDatas.in4usCountry){
                                sql += " AND "+ROW_ICHECK+" = -1";
                            }else{
                                sql += " AND "+ROW_ICHECK+" < 0";
                            }
                        }else{
                            sql += " AND "+ROW_ICHECK+" >= 0";
                        }
                    }
                }
                sql += " ;";
                Debug.v("getCountsByCategory SQL:::"+sql);
                // The placeholders and args were added in the same order, one arg per "?" in the
                // IN list or the single category bind, which rawQuery needs to bind them.
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                
                
                while (cursor.moveToNext()) {
                    counts = cursor.getInt(0);
                    break;
                }
                cursor.close();
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
			}
        }
        
        return counts;
    }
    
    /**
     * Counts distinct filenames in the feature table. It uses the same "All" expansion as
     * getCountsByCategory but has no rating-bonus variant.
     */
    public int getCountsByCategoryFromFeatureTABLE(String category) {
        int counts=0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                ArrayList<String> args = new ArrayList<String>();
                args.add(String.valueOf(category));
                String sql = "SELECT COUNT(DISTINCT filename) FROM " + TABLE_FEATURE_NAME + " WHERE " + ROW_CATEGORY + " = ?";
                
                if (category!=null&& category.equals("All")) {
                    sql="SELECT COUNT(DISTINCT filename) FROM "+TABLE_FEATURE_NAME+" WHERE 1";
                    args.clear();
                    if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        if (ActivityCategories.categoryTitles!=null) {
                            if (ActivityCategories.categoryTitles.length>0) {
                                String inStr="";
                                int pIndex=0;
                                for(int i=0;i<ActivityCategories.categoryTitles.length;i++){
                                    if (!"All".equals(ActivityCategories.categoryTitles[i])) {
                                        if (pIndex!=0) {
                                            inStr += ",";
                                        }
                                        pIndex++;
                                        inStr += "?";
                                        args.add(String.valueOf(ActivityCategories.categoryTitles[i]));
                                    }
                                }
                                
                                if (inStr.length()>0) {
                                    sql += " AND " + ROW_CATEGORY + " in(" + inStr + ")";
                                }
                            }
                        }
                    }
                    
                }

                // Without isRatingBonus, each folder maps to one fixed condition: 1 for pre,
                // positive for 4us and non-negative for DONE_FOLDER.
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" > 0";
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" >= 0";
                    }
                }
                sql += " ;";
                Debug.v("getCountsByCategory SQL:::"+sql);
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                
                while (cursor.moveToNext()) {
                    counts = cursor.getInt(0);
                    break;
                }
                cursor.close();
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
			}
        }
        
        return counts;
    }
    
    /**
     * Counts distinct filenames flagged as favourites, meaning favorite equal to the text '1' as
     * written by setFavorite. It adds the same folder-based icheck condition as the lists.
     */
    public int getCountsFavorite() {
        int counts=0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                String sql="SELECT COUNT(DISTINCT filename) FROM "+TABLE_NAME+" WHERE "+ROW_FAVORITE+" = "+"'1'";
                
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" > 0";
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" >= 0";
                    }
                }
                
                sql += " ;";
                Cursor cursor = mDB.rawQuery(sql, new String[] {  });
                
                while (cursor.moveToNext()) {
                    counts = cursor.getInt(0);
                    break;
                }
                cursor.close();
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
			}
        }
        
        return counts;
    }
    
    /**
     * Returns the largest _id below 10000, or 0 when there is none or the query fails. SQLite
     * returns NULL for MAX over no rows, and getInt reads that NULL as 0.
     */
    public int getTopID() {
        int topID=0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                String sql = "SELECT MAX(" + ROW_ID + ") FROM " + TABLE_NAME + " WHERE " + ROW_ID + " <'10000' ;";
                
                Cursor cursor = mDB.rawQuery(sql,null);
                
                while (cursor.moveToNext()) {
                    topID = cursor.getInt(0);
                    break;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
			}
        }
        
        return topID;
    }
    
    /**
     * Inserts one row built from the id, filename, title, downloads, ratings and category of wps.
     * favorite and icheck are not written.
     */
    public void addWps(MyWP wps) {
        synchronized (mSQLiteHelper) {
    		if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
    		
    		mDB.beginTransaction();
    		try{
    		    ContentValues cv = new ContentValues();
                
                cv.put(ROW_ID, wps._id);
                cv.put(ROW_FILENAME, wps.filename);
                cv.put(ROW_TITLE, wps.title);
                cv.put(ROW_DOWNLOADS, wps.downloads);
                cv.put(ROW_RATINGS, wps.ratings);
                cv.put(ROW_CATEGORY, wps.category);
                
                // SQLiteDatabase.insert reports a failure such as a duplicate _id by returning -1
                // rather than throwing. The transaction is still marked successful, and the method
                // returns nothing either way.
                mDB.insert(TABLE_NAME, null, cv);
    	        
                mDB.setTransactionSuccessful();
			}catch(Exception e) {
			    e.printStackTrace();
			} finally {
			    mDB.endTransaction();
                mDB.close();
			}
        }
    }
    
    /**
     * Sets the favourite flag on every wps row with this filename and mirrors the new value into
     * wps.favorite, so the caller's object matches the database.
     */
    public void setFavorite(MyWP wps, boolean isFavorite) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
			
            mDB.beginTransaction();
            try {
                if (isFavorite) {
                    // "1" is the only value that the favourite queries match. Clearing writes an
                    // empty string instead of NULL.
                    wps.favorite = "1";
                } else {
                    wps.favorite = "";
                }
                
                ContentValues cv = new ContentValues();
                cv.put(ROW_FAVORITE, wps.favorite);
                
                // Matching by filename rather than _id updates every duplicate row sharing the
                // filename, which keeps them consistent for the DISTINCT filename,favorite lists.
                mDB.update(TABLE_NAME, cv, ROW_FILENAME +" = ?", new String[] {wps.filename});

                mDB.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                mDB.endTransaction();
                mDB.close();
            }
        }
    }
    
    /**
     * Writes aFavorite verbatim to every row with the filename, without a transaction. Only the
     * value "1" makes the rows appear in the favourite queries.
     */
    public void setFavoriteByFileName(String aFilename, String aFavorite) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
			
            try {
                ContentValues cv = new ContentValues();
                cv.put(ROW_FAVORITE, aFavorite);
                
                mDB.update(TABLE_NAME, cv, ROW_FILENAME +" = ?", new String[] {aFilename});
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
            }
        }
    }
    
    /**
     * Returns one page of distinct filename/favorite pairs for a category or "All". It uses the
     * same category and icheck rules as getCountsByCategory. It returns null if the query throws.
     */
    public ArrayList<MyWP> getWpssByCategory(String category, boolean isRatingBonus, String orderBy, String orderRule, int beginIndex, int totalNums) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                // A random order ignores the requested page size and always returns
                // MyDatas.PERPAGE_SHOW_NUM rows.
                if ("RANDOM()".equals(orderBy)) {
                    totalNums=MyDatas.PERPAGE_SHOW_NUM;
                }
                ArrayList<String> args = new ArrayList<String>();
                args.add(String.valueOf(category));
                String sql="SELECT DISTINCT filename,favorite FROM "+TABLE_NAME+" WHERE "+ROW_CATEGORY+"=?";
                
                // Builds the same "All" IN list as the count methods. Here the IN clause is
                // appended whenever the titles array is non-empty.
                if (category!=null&& category.equals("All")) {
                    sql="SELECT DISTINCT filename,favorite FROM "+TABLE_NAME+" WHERE 1";
                    args.clear();
                    if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        if (ActivityCategories.categoryTitles!=null) {
                            if (ActivityCategories.categoryTitles.length>0) {
                                String inStr="";
                                int pIndex=0;
                                for(int i=0;i<ActivityCategories.categoryTitles.length;i++){
                                    if (!"All".equals(ActivityCategories.categoryTitles[i])) {
                                        if (pIndex!=0) {
                                            inStr += ",";
                                        }
                                        pIndex++;
                                        inStr += "?";
                                        args.add(String.valueOf(ActivityCategories.categoryTitles[i]));
                                    }
                                }
                                
                                sql += " AND "+ROW_CATEGORY+" in("+inStr+") ";
                            }
                        }
                    }
                    
                }

                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    Debug.v("***FOLDER:"+MyDatas.myDoneFolder);
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        if(isRatingBonus){
                            sql += " AND "+ROW_ICHECK+" = -1";
                        }else{
                            sql += " AND "+ROW_ICHECK+" > 0";
                        }
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        if(isRatingBonus){
                            if(MyDatas.isBonusTooOver&&MyDatas.in4usCountry){
                                sql += " AND "+ROW_ICHECK+" = -1";
                            }else{
                                sql += " AND "+ROW_ICHECK+" < 0";
                            }
                        }else{
                            sql += " AND "+ROW_ICHECK+" >= 0";
                        }
                    }
                }
                // orderBy and orderRule are pasted into the SQL, so they must be column names or
                // expressions and ASC/DESC. LIMIT a,b is SQLite's offset,count form: beginIndex 20
                // with totalNums 10 returns rows 21 to 30 of the ordered result.
                sql += " ORDER BY "+orderBy+" "+orderRule+" LIMIT "+beginIndex+","+totalNums+";";
                Debug.v("getWpssByCategory::::"+sql);
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                
                ArrayList<MyWP> wpss = new ArrayList<MyWP>();
                MyWP wps;
                while (cursor.moveToNext()) {
                    wps = new MyWP();
                    // Only filename and favorite are filled in. Every other MyWP field keeps its
                    // default.
                    wps.filename=cursor.getString(cursor.getColumnIndex(ROW_FILENAME));
                    wps.favorite=cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                    wpss.add(wps);
                }
                cursor.close();
                // Returning from inside try still runs the finally block, so mDB is closed before
                // the list reaches the caller.
                return wpss;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {  
                mDB.close();
			}
        }
        
        // Reached only after an exception. Callers must expect null as well as an empty list.
        return null;
    }
    
    /**
     * Paged list from the feature table. It mirrors getWpssByCategory without the rating-bonus
     * branch or the RANDOM() page-size override.
     */
    public ArrayList<MyWP> getWpssByCategoryFromFeatureTABLE(String category, String orderBy, String orderRule, int beginIndex, int totalNums) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                ArrayList<String> args = new ArrayList<String>();
                args.add(String.valueOf(category));
                String sql = "SELECT DISTINCT filename,favorite FROM "+TABLE_FEATURE_NAME+" WHERE "+ROW_CATEGORY+"=?";
                
                if (category!=null&& category.equals("All")) {
                    sql="SELECT DISTINCT filename,favorite FROM "+TABLE_FEATURE_NAME+" WHERE 1";
                    args.clear();
                    if (!MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        if (ActivityCategories.categoryTitles!=null) {
                            if (ActivityCategories.categoryTitles.length>0) {
                                String inStr="";
                                int pIndex=0;
                                for(int i=0;i<ActivityCategories.categoryTitles.length;i++){
                                    if (!"All".equals(ActivityCategories.categoryTitles[i])) {
                                        if (pIndex!=0) {
                                            inStr += ",";
                                        }
                                        pIndex++;
                                        inStr += "?";
                                        args.add(String.valueOf(ActivityCategories.categoryTitles[i]));
                                    }
                                }
                                
                                sql += " AND "+ROW_CATEGORY+" in("+inStr+") ";
                            }
                        }
                    }
                    
                }
                
                // Uses the same per-folder icheck conditions as
                // getCountsByCategoryFromFeatureTABLE, so counts and pages agree.
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" > 0";
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" >= 0";
                    }
                }
                
                sql += " ORDER BY "+orderBy+" "+orderRule+" LIMIT "+beginIndex+","+totalNums+";";
                Debug.v("getWpssByCategory::::"+sql);
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                
                ArrayList<MyWP> wpss = new ArrayList<MyWP>();
                MyWP wps;
                while (cursor.moveToNext()) {
                    wps = new MyWP();
                    wps.filename=cursor.getString(cursor.getColumnIndex(ROW_FILENAME));
                    wps.favorite=cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                    wpss.add(wps);
                }
                cursor.close();
                return wpss;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {  
                mDB.close();
			}
        }
        
        return null;
    }
    
    /**
     * Counts distinct filenames whose title matches any of up to five keywords, under the folder's
     * icheck condition. An empty keyword list returns 0 without querying. The finally block still
     * closes mDB.
     */
    public int getSearchResultCounts(ArrayList<String> keywordsArray) {
        int counts=0;
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                
                // A null list throws here. The exception is caught and the count stays 0.
                int S_MAX=keywordsArray.size();
                if (S_MAX<=0) {
                    return 0;
                }
                String keyword;
                ArrayList<String> args = new ArrayList<String>();
                
                String sql="SELECT COUNT(DISTINCT filename) FROM "+TABLE_NAME+" WHERE ";
                // only the first 5 keywords are searched
                for(int i=0;i<S_MAX&&i<5;i++)
                {
                    keyword=keywordsArray.get(i);
                    if(i==0)
                    {
                        // All keyword conditions are ORed inside a single pair of parentheses,
                        // which the closing ")" after the loop ends. The icheck AND therefore
                        // applies to the whole group and not just to the last keyword.
                        sql=sql+ "(" + ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ?";
                    }
                    else
                    {
                        sql=sql+ " OR " + ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ?";
                    }
                    // In LIKE, "_" matches exactly one character. For the keyword "cat", the three
                    // patterns are "%_cat_%" (cat with at least one character on each side),
                    // "cat_%" (starts with cat followed by more) and "%_cat" (ends with cat after
                    // at least one character). A title that is exactly "cat" matches none of the
                    // three. Each keyword adds three args, for at most 15.
                    args.add("%_"+keyword+"_%");
                    args.add(keyword+"_%");
                    args.add("%_"+keyword);
                }
                sql=sql+ ")";
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" > 0";
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" >= 0";
                    }
                }
                sql += ";";
                Debug.v("SEARCH COUNTS SQL:"+sql);
                
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                
                // A COUNT query returns one row, so only the first row is read.
                while (cursor != null && cursor.moveToNext()) {
                    counts = cursor.getInt(0);
                    break;
                }
                cursor.close();
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
			}
        }
        
        return counts;
    }
    
    /**
     * Paged search results built with the same keyword patterns and filters as
     * getSearchResultCounts. Returns null for an empty keyword list or on an exception, and an
     * empty list when nothing matches.
     */
    public ArrayList<MyWP> getWpssBySearch(ArrayList<String> keywordsArray, String orderBy, String orderRule, int beginIndex, int totalNums) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                
                int S_MAX=keywordsArray.size();
                // Unlike the count method, which returns 0 here, this returns null, so callers
                // must check for null.
                if (S_MAX<=0) {
                    return null;
                }
                String keyword;
                ArrayList<String> args = new ArrayList<String>();
                
                String sql="SELECT DISTINCT filename,favorite FROM "+TABLE_NAME+" WHERE ";
                // only the first 5 keywords are searched
                for(int i=0;i<S_MAX&&i<5;i++)
                {
                    keyword=keywordsArray.get(i);
                    if(i==0)
                    {
                        sql=sql+ "(" + ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ?";
                    }
                    else
                    {
                        sql=sql+ " OR " + ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ? OR "+ROW_TITLE + " LIKE ?";
                    }
                    args.add("%_"+keyword+"_%");
                    args.add(keyword+"_%");
                    args.add("%_"+keyword);
                }
                sql=sql+ ")";
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" > 0";
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" >= 0";
                    }
                }
                // Paging and ordering are appended exactly as in getWpssByCategory, with offset
                // beginIndex and count totalNums.
                sql += " ORDER BY "+orderBy+" "+orderRule+" LIMIT "+beginIndex+","+totalNums+";";
                Debug.v("SEARCH SQL:"+sql);
                Cursor cursor = mDB.rawQuery(sql, args.toArray(new String[0]));
                
                ArrayList<MyWP> wpss = new ArrayList<MyWP>();
                MyWP wps;
                while (cursor.moveToNext()) {
                    wps = new MyWP();
                    wps.filename=cursor.getString(cursor.getColumnIndex(ROW_FILENAME));
                    wps.favorite=cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                    wpss.add(wps);
                }
                cursor.close();
                return wpss;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
			}
        }
        
        return null;
    }
    
    /**
     * Pages through rows whose favorite is '1', under the folder's icheck condition. The SQL has
     * no placeholders, so null is passed as the bind array.
     */
    public ArrayList<MyWP> getWpssByFavorite(String orderBy, String orderRule, int beginIndex, int totalNums) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
            
            try {
                // Must use the same '1' literal as setFavorite and getCountsFavorite, or the
                // favourite list and its count drift apart.
                String sql="SELECT DISTINCT filename,favorite FROM "+TABLE_NAME+" WHERE "+ROW_FAVORITE+" = "+"'1'";
                
                if (MyDatas.QUERY_DB_BY_ICHECK) {
                    if (MyDatas.myDoneFolder.equals(MyDatas.DONE_PRE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" = 1";
                    } else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_4US_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" > 0";
                    }else if (MyDatas.myDoneFolder.equals(MyDatas.DONE_FOLDER)) {
                        sql += " AND "+ROW_ICHECK+" >= 0";
                    }
                }
                
                sql += " ORDER BY "+orderBy+" "+orderRule+" LIMIT "+beginIndex+","+totalNums+";";
                Cursor cursor = mDB.rawQuery(sql,null);
                
                ArrayList<MyWP> wpss = new ArrayList<MyWP>();
                MyWP wps;
                while (cursor.moveToNext()) {
                    wps = new MyWP();
                    wps.filename=cursor.getString(cursor.getColumnIndex(ROW_FILENAME));
                    wps.favorite=cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                    wpss.add(wps);
                }
                cursor.close();
                return wpss;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.close();
			}
        }
        
        return null;
    }
    
    /**
     * Writes wps.downloads to every row with the matching filename. Both values are bound as text
     * through String.valueOf, so a null filename binds the string "null" and updates nothing
     * unless such a row exists.
     */
    public void updateAwpsDownloads(MyWP wps) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
    		
    		mDB.beginTransaction();
    		try{
                String sql="UPDATE " + TABLE_NAME 
                        + " SET "+ROW_DOWNLOADS+" =?"
                        + " WHERE "+ROW_FILENAME+"=?";
                
                mDB.execSQL(sql, new Object[] {String.valueOf(wps.downloads), String.valueOf(wps.filename)});
                
                mDB.setTransactionSuccessful();
			}catch(Exception e) {
			    e.printStackTrace();
			} finally {
			    mDB.endTransaction();
                mDB.close();
			}
        }
    }
    
    /**
     * Same pattern as updateAwpsDownloads, for the ratings column of every row with the filename.
     */
    public void updateAwpsRatings(MyWP wps) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
    			mDB = mSQLiteHelper.getWritableDatabase();
    		}
    		
    		mDB.beginTransaction();
    		try{
                String sql="UPDATE " + TABLE_NAME 
                        + " SET "+ROW_RATINGS+" =?"
                        + " WHERE "+ROW_FILENAME+"=?";
                
                mDB.execSQL(sql, new Object[] {String.valueOf(wps.ratings), String.valueOf(wps.filename)});
                
                mDB.setTransactionSuccessful();
			}catch(Exception e) {
			    e.printStackTrace();
			} finally {
			    mDB.endTransaction();
                mDB.close();
			}
        }
    }
    
    /**
     * Replaces the whole apps table with the given list in one transaction. If any insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back both the delete and the
     * inserts, leaving the old rows in place.
     */
    public void syncAllApps(List<AppUnit> appUnits) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            
            mDB.beginTransaction();
            try {
                // Clearing first makes the list the full new contents. An empty list leaves the
                // table empty once committed.
                mDB.execSQL("DELETE FROM apps");
                for (AppUnit app : appUnits) {
                    mDB.execSQL("INSERT INTO apps (pkg,name,icon,rank,installed) VALUES (?,?,?,?,?)",
                            new Object[] {app.appPKGName, app.appName, app.appIconURL, app.rank, app.installed});
                }
                
                mDB.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                mDB.endTransaction();
                mDB.close();
            }
        }
    }
    
    /**
     * Returns the favourite value for a filename: "" when no row matches or on an exception, and
     * null when the matching row's column is NULL. When several rows share the filename, the loop
     * keeps the last one read.
     */
    public String getIsFavoriteByFilename(String aFilename) {
        synchronized (mSQLiteHelper) {
            if (!mDB.isOpen()) {
                mDB = mSQLiteHelper.getWritableDatabase();
            }
            
            // The read runs inside a transaction that is committed before the return. The finally
            // block ends the transaction and closes mDB even though the value is returned from
            // within try.
            mDB.beginTransaction();
            try {
                String sql="SELECT " + ROW_FAVORITE + " FROM " + TABLE_NAME 
                        + " WHERE "+ROW_FILENAME+" = ?";
                
                Cursor cursor = mDB.rawQuery(sql, new String[] {String.valueOf(aFilename)});
                
                String favorite="";
                while (cursor.moveToNext()) {
                    favorite = cursor.getString(cursor.getColumnIndex(ROW_FAVORITE));
                }
                cursor.close();
                
                mDB.setTransactionSuccessful();
                
                return favorite;
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                mDB.endTransaction();
                mDB.close();
            }
        }
        
        return "";
    }
    
}
