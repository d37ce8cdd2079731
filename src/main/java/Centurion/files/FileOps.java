package Centurion.files;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Holds at most one open input file and one open output file. Opening another replaces these
 * fields without closing the old ones, so call the matching close method first.
 */
public final class FileOps {

	// FileConnection objects and streams of the currently opened input and output files
	// inputStream is used for reading, outputStream for writing.
	public static FileConnection inputConnection=null;
	public static InputStream inputStream=null;
	public static FileConnection outputConnection=null;
	public static OutputStream outputStream=null;

	/**
	 * Fills Config.rootNames. Afterwards rootCount is the index of the last root, not the count,
	 * so it is -1 when no root is found.
	 */
	public static final void listRoots() throws Exception {

		// retrieve list of drives ...
		Enumeration e = FileSystemRegistry.listRoots();
		Config.rootNames=new String[18];
		Config.rootCount=0;

		// add them all the string array
		while (e.hasMoreElements()) {
			Config.rootNames[Config.rootCount]=(String)e.nextElement();
			Config.rootCount++;
		}

		Config.rootCount--;
	}

	// list all directories of a folder
	public static final String[] listDirectories(String folder) throws Exception {
		String[] files=new String[400];
		Config.listCount=0;

		// open connection to a folder...
		FileConnection fc=(FileConnection)Connector.open("file:///"+folder);
		// return a list of all entries, including hidden ones
		Enumeration e = fc.list("*",true);

		fc.close();

		while (e.hasMoreElements()) {
			// add a file to the result array...
			String fileName=new String((String)e.nextElement());
			if (fileName.endsWith("/")) {
				files=room(files,Config.listCount);
				files[Config.listCount]=fileName;
				Config.listCount++;
			}
		}
		Config.listCount--;

		return files;
	}


	// list all files of a folder
	public static final String[] listFiles(String folder) throws Exception {

		String[] files=new String[400];
		Config.listCount=0;

		// open connection to a folder...
		FileConnection fc=(FileConnection)Connector.open("file:///"+folder);
		// return a list of all entries, including hidden ones
		Enumeration e = fc.list("*",true);

		fc.close();

		while (e.hasMoreElements()) {
			// add a file to the result array...
			String fileName=new String((String)e.nextElement());
			if (!fileName.endsWith("/")) {
				files=room(files,Config.listCount);
				files[Config.listCount]=fileName;
				Config.listCount++;
			}
		}
		Config.listCount--;

		return files;
	}

	// the list, twice as long when all its n places are taken
	private static final String[] room(String[] list,int n) {
		if (n<list.length) return list;
		String[] more=new String[n*2];
		System.arraycopy(list,0,more,0,n);
		return more;
	}

	// merge the result of directories+files into a list of files
	public static final void buildFileList(String folder) throws Exception {
		Config.fileList=new String[800];
		Config.fileCount=0;

		Config.fileList[Config.fileCount]="[..]";
		Config.fileCount++;

		// retrieve file+dir lists and merge them in the order DIRS first, then FILES
		String[] dirs=listDirectories(folder);

		if (Config.listCount>-1) {
			for (int i=0;i<=Config.listCount;i++) {
				Config.fileList=room(Config.fileList,Config.fileCount);
				Config.fileList[Config.fileCount]=dirs[i];
				Config.fileCount++;
			}
		}

		String[] files=listFiles(folder);
		if (Config.listCount>-1) {
			for (int i=0;i<=Config.listCount;i++) {
				Config.fileList=room(Config.fileList,Config.fileCount);
				Config.fileList[Config.fileCount]=files[i];
				Config.fileCount++;
			}
		}

		Config.fileCount--;
		Config.listCount=0;
	}

	public static final boolean deleteFile(String fileName) {
		// delete a file or folder

		try {
			FileConnection fc=(FileConnection)Connector.open("file:///"+fileName);
			fc.delete();

			return true;
		}
		catch (Exception e) {
		}

		return false;
	}

	/**
	 * Returns -1 when the file can't be opened or measured.
	 */
	public static final int getFileSize(String fileName) {
		long size=-1;

		// return the size of a file, given it's FQFN
		try {
			FileConnection fc=(FileConnection)Connector.open("file:///"+fileName);
			size=fc.fileSize();

			return (int)size;
		}
		catch (Exception e) {
		}

		return (int)size;
	}

	public static final int getDirectorySize(String dirName,boolean includeSubDirs) {
		long size=-1;

		// return the size of a directory, given it's FQFN
		try {
			FileConnection fc=(FileConnection)Connector.open("file:///"+dirName);
			size=fc.directorySize(includeSubDirs);

			return (int)size;
		}
		catch (Exception e) {
		}

		return (int)size;
	}

	public static final long getTotalSize(String rootName) {
		long size=-1;

		try {
			FileConnection fc=(FileConnection)Connector.open("file:///"+rootName);
			size=fc.totalSize();

			return size;
		}
		catch (Exception e) {
		}

		return size;
	}

	public static final long getAvailableSize(String rootName) {
		long size=-1;

		try {
			FileConnection fc=(FileConnection)Connector.open("file:///"+rootName);
			size=fc.availableSize();

			return size;
		}
		catch (Exception e) {
		}

		return size;
	}

	public static final boolean fileExists(String fileName) {
		FileConnection fc=null;

		try {
			fc=(FileConnection)Connector.open("file:///"+fileName);
			return fc.exists();
		}
		catch (Exception e) {
		}

		return false;
	}

	public static final boolean canWrite(String fileName) {
		FileConnection fc=null;

		try {
			fc=(FileConnection)Connector.open("file:///"+fileName);
			return fc.canWrite();
		}
		catch (Exception e) {
		}

		return false;
	}

	public static final boolean makeDirectory(String dirName) {
		FileConnection fc=null;

		try {
			fc=(FileConnection)Connector.open("file:///"+dirName);
			fc.mkdir();

			return true;
		}
		catch (Exception e) {
		}

		return false;
	}

	public static final boolean createFile(String fileName) {
		// create a new file
		FileConnection fc=null;

		try {
			fc=(FileConnection)Connector.open("file:///"+fileName);
			fc.create();

			return true;
		}
		catch (Exception e) {
		}

		return false;
	}

	public static final boolean renameFile(String oldName,String newName) {
		FileConnection fc=null;

		try {
			fc=(FileConnection)Connector.open("file:///"+oldName);
			fc.rename(newName);

			return true;
		}
		catch (Exception e) {
		}

		return false;
	}

	// used to write data to a file, replacing an existing one
	public static final void writeFile(byte[] bytes, String fileName) throws Exception,OutOfMemoryError {
		// create() fails on an existing file, so any old file is deleted first.
		FileConnection fc=(FileConnection)Connector.open("file:///"+fileName);

		if (fc.exists()) {
			fc.delete();
		}
		fc.create();

		OutputStream out=fc.openOutputStream();

		out.write(bytes);
		out.flush();
		out.close();
		fc.close();
	}

	// used to write data to a file, replacing an existing one; returns false on failure
	public static final boolean tryWriteFile(byte[] bytes, String fileName) {
		try {
			FileConnection fc=(FileConnection)Connector.open("file:///"+fileName);

			if (fc.exists()) {
				fc.delete();
			}
			fc.create();

			OutputStream out=fc.openOutputStream();

			out.write(bytes);
			out.flush();
			out.close();
			fc.close();
			return true;
		}
		catch (Exception e) {
		}
		catch (OutOfMemoryError e) {
		}

		return false;
	}

	// opens a file for reading, return InputStream pointer
	public static final InputStream openForRead(String fileName) {
		try {
			inputConnection=(FileConnection)Connector.open("file:///"+fileName);
			if (inputConnection.fileSize()==0) {
				throw (new Exception());
			}
			inputStream=inputConnection.openInputStream();

			return inputStream;
		}
		catch (Exception e) {
			closeInputStreams();
			return null;
		}
	}

	/**
	 * Unlike openForRead, this accepts empty files.
	 */
	public static final boolean tryOpenForRead(String fileName) {
		try {
			inputConnection=(FileConnection)Connector.open("file:///"+fileName);
			inputStream=inputConnection.openInputStream();

			return true;
		}
		catch (Exception e) {
			closeInputStreams();
			return false;
		}
	}

	// closes InputStream+Connection objects
	public static final void closeInputStreams() {
		try {
			if (inputStream!=null) inputStream.close();
			if (inputConnection!=null) inputConnection.close();
			inputStream=null;
			inputConnection=null;
		}
		catch (Exception e) {
		}
	}

	// creates an output file below a root, including its folders, and opens it for writing
	public static final boolean createOutputFile(String rootName,String fileName) {
		try {

			// hack to create folders automatically if out.file contains a folder...
			// create dirs first, if any exist...

			String folders = "";
			// For "a/b/c.txt", rest is "a/b/": the first pass makes "a/", the second makes "a/b/",
			// then rest is empty. With no "/", rest is "" and no folder is made.
			String rest = fileName.substring(0,fileName.lastIndexOf('/')+1);

			if (rest.endsWith("/")) {

				do {
					try {
						folders = folders + rest.substring( 0,rest.indexOf('/')+1);
						rest = rest.substring(rest.indexOf('/')+1,rest.lastIndexOf('/')+1);

						// try to create directory...
						outputConnection = (FileConnection) Connector.open("file:///"+rootName+folders);
						outputConnection.mkdir();
					}
					catch (Exception e) {
					}
				} while (rest.length()!=0);
			}

			// create directories + out.file
			outputConnection = (FileConnection) Connector.open("file:///"+rootName+fileName);
			if (outputConnection.exists()) { outputConnection.delete(); }

			outputConnection.create();

			outputStream = outputConnection.openOutputStream();

			return true;

		}
		catch (Exception e) {

			closeOutputStreams();
			return false;
		}
	}

	// creates an output file, replacing an existing one, and opens it for writing
	public static final void openFileForWrite(String fileName) throws Exception {
		outputConnection = (FileConnection) Connector.open("file:///"+fileName);

		if (outputConnection.exists()) { outputConnection.delete(); }

		outputConnection.create();

		outputStream = outputConnection.openOutputStream();
	}

	// closes OutputStream+Connection objects
	public static final void closeOutputStreams() {
		try {
			// closes it all
			if (outputStream!=null) outputStream.close();
			if (outputConnection!=null) outputConnection.close();

			outputStream=null;
			outputConnection=null;
		}
		catch (Exception e) {
		}
	}

	/**
	 * Fails when half of free memory is under 1024 bytes. create() fails on an existing
	 * destination, so that also returns false.
	 */
	public static final boolean copyFile(String fromFile,String toFile) {
		// copy file using source and destination paths (FQFN!)... uses half of the free memory as buffer

		System.gc();
		int freeMem=Config.freeMemory();
		freeMem=freeMem/2;
		if (freeMem<1024) return false;

		try {
			InputStream in;
			OutputStream out;
			FileConnection fin = (FileConnection) Connector.open("file:///"+fromFile);
			in = fin.openInputStream();

			// create out.file on the new destination
			FileConnection fout = (FileConnection) Connector.open("file:///"+toFile);
			fout.create();

			out = fout.openOutputStream();

			// copy data from src to dest

			int fileSize=(int)fin.fileSize();
			if (fileSize<=freeMem) {
				byte[] fileBytes = new byte[fileSize];
				new DataInputStream(in).readFully(fileBytes);
				out.write(fileBytes);
			}
			else {
				byte[] fileBytes = new byte[freeMem];
				int remainder=IntMath.remainder(fileSize,freeMem);

				for (int i=1;i<=fileSize/freeMem;i++) {

					new DataInputStream(in).readFully(fileBytes);
					out.write(fileBytes);
				}

				// process remainder...
				if (remainder!=0) {
					fileBytes = new byte[remainder];
					new DataInputStream(in).readFully(fileBytes);
					out.write(fileBytes);
				}
			}

			in.close();
			out.flush();
			out.close();
			fin.close();
			fout.close();

			System.gc();

			return true;
		}
		catch (Exception e) {
		}

		return false;
	}

	/**
	 * Existing folders and an existing file are kept as they are. Only IOException is turned into
	 * false; other exceptions reach the caller.
	 */
	public static final boolean createFileWithParents(String rootPath,String fileName) {

		// creates a new file INCLUDING potentially missing parent directories
		// root paths needn't be included in the fileName!!

		FileConnection connection=null;
		int i=0;

		try {
			do {
				// i moves past each "/" in turn. For "a/b/c.txt", it makes "a/" and then "a/b/",
				// and ends when no "/" is left (i becomes 0).
				i=fileName.indexOf('/',i)+1;

				if (i>0) {
					connection = (FileConnection) Connector.open("file:///"+rootPath+fileName.substring(0,i));
					if (!connection.exists()) { connection.mkdir(); }
					connection.close();
				}

			} while (i>0);

			connection = (FileConnection) Connector.open("file:///"+rootPath+fileName);
			if (!connection.exists()) { connection.create(); }
			connection.close();

			return true;
		}
		catch (IOException e) {
		}

		return false;
	}

	public static final int[] readIntArrayFromFile(String file) throws Exception {

		FileConnection fc = (FileConnection) Connector.open("file:///"+file);
		InputStream in=fc.openInputStream();
		int[] scheme = Startup.parseColorScheme(in);
		in.close();
		fc.close();

		return scheme;
	}
}
