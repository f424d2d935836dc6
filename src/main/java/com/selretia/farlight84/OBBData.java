/*
 * Lists the expansion files the app expects, each with whether it is the main file, its version
 * string and its size.
 */
package com.selretia.farlight84;

public class OBBData {

	public static class XAPKFile {
		public final boolean mIsMain;
		public final String mFileVersion;
		public final long mFileSize;


		XAPKFile(boolean isMain, String fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

    /**
     * Holds a single entry, the main file.
     */
    public static final XAPKFile[] xAPKS = {
		new XAPKFile(
			true, 
			"3", 
			828319799L 
        )
    };

	public static final String AppType = "";
}
