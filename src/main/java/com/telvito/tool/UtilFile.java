/*
 * File helpers for copying a file or a directory tree, checking whether a path exists, and writing
 * or reading text. Copying recurses through directories and lets IOException propagate. The text
 * helpers print exceptions instead of throwing them.
 */
package com.telvito.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class UtilFile {
	
	  
		/**
		 * A directory gets its target created if missing, and then each child is copied under the
		 * same name, so old/a/b.txt lands at new/a/b.txt. A plain file is copied in 1024-byte
		 * chunks, replacing the target's contents.
		 */
		public static void copyFolder(File oldFolder, File newFolder) throws IOException {
			if (!oldFolder.isDirectory()) {
				try (InputStream inStream = new FileInputStream(oldFolder);
						OutputStream outStream = new FileOutputStream(newFolder)) {
					byte[] buffer = new byte[1024];
					int length;
					while ((length = inStream.read(buffer)) > 0){
						outStream.write(buffer, 0, length);
					}
				}
			} else {
				if (!newFolder.exists()) {
					newFolder.mkdir();
				}
				String[] childs = oldFolder.list();
				for (String chlid : childs) {
					copyFolder(new File(oldFolder, chlid), new File(newFolder, chlid));
				}
			}
		}

	public static boolean isExitFile(String filepath){
		File file = new File(filepath);
		if(file.exists()){
			return true;
		} else return false;
	}
	
	
	/**
	 * Copies in 5 KB chunks until read returns -1; neither stream is closed here.
	 */
	private static void streamWrite(InputStream ins, OutputStream outs) throws IOException {
        int len;
        byte[] buffer = new byte[5*1024];
        while ((len = ins.read(buffer)) != -1) {
            outs.write(buffer, 0, len);
        }
    }
	



	@SuppressWarnings("resource")
	public static void saveStrToFile(String str ,String filePath ){

		// Deleting and recreating means the file holds only the new text afterwards.
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(filePath);
			if(null != outputStream){
				// PrintWriter buffers, so the flush is needed before the stream is closed in
				// finally; the text is encoded with the platform default charset.
				PrintWriter write = new PrintWriter(outputStream);
				write.write(str);
				write.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Returns the first line without its terminator, or null when the file is missing, empty or
	 * unreadable.
	 */
	public static String readLineFromFile(String filePath){
		String line = null;
		if(!new File(filePath).exists()){
			return null;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filePath));
			if(reader != null){
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return line;
	}
}
