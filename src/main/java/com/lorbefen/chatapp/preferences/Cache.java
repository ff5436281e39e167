/*
 * Keeps one string per named file in the app's private storage, and subclasses turn it into
 * objects in save and load. writeCache overwrites the file, openCache reads the whole file back or
 * gives null on any failure, and delete removes it, all using the constructor's context and
 * filename.
 */
package com.lorbefen.chatapp.preferences;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public abstract class Cache {
	private String filename;
	private Context context;
	
	public Cache(Context context, String filename) {
		this.setContext(context);
		this.setFilename(filename);
	}
	
	/**
	 * 
	 * @param writeStr json
	 * @return if write ok true otherwise false
	 */
	public boolean writeCache(String writeStr) {
		FileOutputStream fos;
		BufferedWriter out;
		boolean writeRet = false;
		try {
			
			// MODE_PRIVATE overwrites rather than appends, so the file holds only the last string
			// written.
			fos = getContext().openFileOutput(getFilename(), Context.MODE_PRIVATE);
			out = new BufferedWriter(new PrintWriter(fos));
			out.write(writeStr);
			out.close();
			writeRet = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return writeRet;
	}
	
	/**
	 * 
	 * @return json string
	 */
	public String openCache() {
		String openStr;
		
		try {
			FileInputStream fis = getContext().openFileInput(getFilename());
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            openStr = "";
            // Each line is prefixed with \r\n, so lines a and b give \r\na\r\nb, and an empty file
            // gives an empty string.
            while ((line = reader.readLine()) != null) {
                openStr += "\r\n" + line;
            }
            reader.close();
		}
		catch (Exception e) {
			// A missing file, as before the first write, ends here with null.
			openStr = null;
			e.printStackTrace();
		}
		
		return openStr;
	}
	
	public void delete() {
		getContext().deleteFile(getFilename());
	}

	public abstract void save();
	public abstract void load();

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
